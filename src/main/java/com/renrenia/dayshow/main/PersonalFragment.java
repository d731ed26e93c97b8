/*
 * Builds the personal tab: its menu opens other screens from ripple and click events, and sign-out
 * is passed to the host activity through SignOutListener. The inflated view is stored in a field
 * and reused. When the fragment's view is recreated, onCreateView detaches the stored view from
 * its old parent instead of inflating again, so initView runs once per fragment instance. The
 * nickname and avatar are read from SharedPreferencesUtils at creation and again in onResume, so
 * edits made in other screens show on return. The update item sets the update agent up for a
 * manual check and reports the result with toasts.
 */
package com.renrenia.dayshow.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseFragment;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.personal.BindActivity;
import com.renrenia.dayshow.personal.FeedBackActivity;
import com.renrenia.dayshow.personal.PersonalActivity;
import com.renrenia.dayshow.personal.PersonalNormalInfoActivity;
import com.renrenia.dayshow.user.AgreementActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Ripple items report through onComplete after their animation. Plain views are handled in
 * onClick, which overrides BaseFragment's listener method.
 */
public class PersonalFragment extends BaseFragment implements RippleView.OnRippleCompleteListener {

    /**
     * Root view kept across view recreation, so onCreateView can return it instead of inflating a
     * new one.
     */
    private View view;

    /**
     * 个人信息
     */
    private RippleView rv_personal_info;
    /**
     * 设备绑定
     */
    private RippleView rv_personal_bind;
    /**
     * 意见反馈
     */
    private RippleView rv_personal_feedback;
    /**
     * 关于我们
     */
    private RippleView rv_personal_about;
    /**
     * 检查更新
     */
    private RippleView rv_personal_update;
    /**
     * 帮助中心
     */
    private RippleView rv_personal_help;

    /**
     * menu背景
     */
    private ImageView iv_menu_bg;

    /**
     * 用户头像
     */
    private ImageView iv_head;
    /**
     * 编辑按钮
     */
    private ImageView iv_edit;

    /**
     * 昵称
     */
    private TextView tv_nick;

    /**
     * 头像
     */
    private SimpleDraweeView sdv_user;
    /**
     * 退出登录
     */
    private TextView tv_cancle;

    //退出登录
    private SignOutListener mcallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SignOutListener)
            mcallback = (SignOutListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The stored view may still be attached to its former container. It must be removed before
        // returning, or adding it to the new container throws.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_personal, container, false);
            initView();
        }

        return view;
    }

    private void initView() {
        // Ripple items send their clicks to onComplete. The head, edit, nickname and sign-out
        // views use onClick.
        rv_personal_info = (RippleView) view.findViewById(R.id.rv_personal_info);
        rv_personal_info.setOnRippleCompleteListener(this);
        rv_personal_bind = (RippleView) view.findViewById(R.id.rv_personal_bind);
        rv_personal_bind.setOnRippleCompleteListener(this);
        rv_personal_feedback = (RippleView) view.findViewById(R.id.rv_personal_feedback);
        rv_personal_feedback.setOnRippleCompleteListener(this);
        rv_personal_about = (RippleView) view.findViewById(R.id.rv_personal_about);
        rv_personal_about.setOnRippleCompleteListener(this);
        rv_personal_update = (RippleView) view.findViewById(R.id.rv_personal_update);
        rv_personal_update.setOnRippleCompleteListener(this);
        rv_personal_help = (RippleView) view.findViewById(R.id.rv_personal_help);
        rv_personal_help.setOnRippleCompleteListener(this);
        iv_menu_bg = (ImageView) view.findViewById(R.id.iv_menu_bg);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setOnClickListener(this);
        iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(this);
        tv_nick = (TextView) view.findViewById(R.id.tv_nick);
        tv_nick.setOnClickListener(this);
        tv_nick.setText(SharedPreferencesUtils.getInstance().getString(Constant.USER_NICK_NAME));
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        sdv_user = (SimpleDraweeView) view.findViewById(R.id.sdv_user);
        // The stored avatar string is parsed into a Uri, and the drawee loads it through Fresco,
        // which DSApplication.onCreate initializes.
        sdv_user.setImageURI(Uri.parse(SharedPreferencesUtils.getInstance().getString(Constant.USER_AVATER)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Each ripple item opens one screen. The about and help items both use AgreementActivity,
        // with "1" and "2" as the argument.
        switch (rippleView.getId()) {
            case R.id.rv_personal_info:
                PersonalActivity.actionStart(getActivity(),SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
                break;
            case R.id.rv_personal_bind:
                startActivity(new Intent(getActivity(), BindActivity.class));
                break;
            case R.id.rv_personal_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.rv_personal_about:
                AgreementActivity.actionStart(getActivity(), "1");
                break;
            case R.id.rv_personal_update:
                // Clears any download listener, allows checks on mobile data and turns off the
                // automatic popup, so the listener below decides what to show.
                UmengUpdateAgent.setDownloadListener(null);
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Any other status falls through and shows no message.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // has no update
                                ToastUtil.showToast(getActivity(), "当前版本已为最新", Toast.LENGTH_LONG);
                                break;
                            case 2: // none wifi
                                ToastUtil.showToast(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_LONG);
                                break;
                            case 3: // time out
                                ToastUtil.showToast(getActivity(), "连接超时,请检查网络状态", Toast.LENGTH_LONG);
                                break;
                        }
                    }
                });
                // update starts the check, and its result goes to the listener set above, which is
                // why the listener is set first.
                UmengUpdateAgent.update(getActivity());
                break;
            case R.id.rv_personal_help:
                AgreementActivity.actionStart(getActivity(), "2");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes the menu background visible every time the tab resumes.
        if (iv_menu_bg.getVisibility() != View.VISIBLE) {
            iv_menu_bg.setVisibility(View.VISIBLE);
        }
        // Read again on every resume so that a changed nickname or avatar appears after returning
        // from the edit screens.
        tv_nick.setText(SharedPreferencesUtils.getInstance().getString(Constant.USER_NICK_NAME));
        sdv_user.setImageURI(Uri.parse(SharedPreferencesUtils.getInstance().getString(Constant.USER_AVATER)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, then the cases here. The nickname, head and edit views all
        // open the same info screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_nick:
                startActivity(new Intent(getActivity(), PersonalNormalInfoActivity.class));
                break;
            case R.id.tv_cancle:
                if (mcallback != null) {
                    mcallback.onSignOut();
                }
                break;
            case R.id.iv_head:
                startActivity(new Intent(getActivity(), PersonalNormalInfoActivity.class));
                break;
            case R.id.iv_edit:
                startActivity(new Intent(getActivity(), PersonalNormalInfoActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * MainActivity implements this, and its onSignOut returns to the login screen.
     */
    public interface SignOutListener {
        void onSignOut();
    }

}
