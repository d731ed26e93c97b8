/*
 * Lets the user pick a share template and post it to a social platform. onCreate shows a progress
 * dialog and posts the user id; the reply list feeds both a two-column grid adapter and the list
 * field. A share button works only once the adapter reports a selected index: the chosen
 * template's name, image path and link go to ShareUtil.share, then the shared controller posts to
 * SINA or WEIXIN_CIRCLE and toasts the outcome.
 */
package com.renrenia.dayshow.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.Moudle;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.test.adapter.RvAdapter;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.ShareUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;
import com.renrenia.dayshow.view.MyGridLayoutManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAdviceActivity extends BaseActivity {
    private TextView tv_sina, tv_friend, tv_cancle;
    private RecyclerView rv;

    private RvAdapter adapter;
    /**
     * Replaced by the reply list in OnSuccessData; clicks index into it with the adapter's
     * selection, so both must hold the same list.
     */
    private List<Moudle> list = new ArrayList<>();

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ShareAdviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_share_advice);
        initTitleBarWithBack("测试建议");
        initView();
        getTemplates();
    }

    private void initView() {
        tv_sina = (TextView) findViewById(R.id.tv_sina);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        rv = (RecyclerView) findViewById(R.id.rv);
        tv_sina.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    private void getTemplates() {
        // Only OnSuccessData below cancels this dialog.
        DialogUtil.showDlg(this);
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        doPost(Moudle.class, params, Urls.SHARE_LIST, 0);
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        // A reply without data throws here before the dialog is cancelled.
        list = apiResponse.data.list;
        adapter = new RvAdapter(this, list);
        // Two columns; the custom manager is also given the adapter.
        MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        myGridLayoutManager.setAdapter(adapter);
        rv.setLayoutManager(myGridLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        DialogUtil.cancelDlg();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_sina:
                // Before the reply arrives the adapter is null, and isCheck() returns −1 when
                // nothing is picked; either case shows the choose-template toast.
                if (adapter != null && adapter.isCheck() != -1) {
                    ShareUtil.share(this, list.get(adapter.isCheck()).name, list.get(adapter.isCheck()).image.path,
                            list.get(adapter.isCheck()).linkUrl);
                    // ShareUtil.share runs first so the chosen content is in place before the
                    // platform post.
                    shareByMyButton(SHARE_MEDIA.SINA);
                } else {
                    ToastUtil.showToast(this, "请选择模板", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_friend:
                if (adapter != null && adapter.isCheck() != -1) {
                    ShareUtil.share(this, list.get(adapter.isCheck()).name, list.get(adapter.isCheck()).image.path,
                            list.get(adapter.isCheck()).linkUrl);
                    shareByMyButton(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    ToastUtil.showToast(this, "请选择模板", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void shareByMyButton(SHARE_MEDIA snsPlatform) {
        DSApplication.shareController.postShare(ShareAdviceActivity.this, snsPlatform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(ShareAdviceActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Code 200 means success; −101 adds a specific reason, and any other code shows
                // only the number.
                if (eCode == 200) {
                    Toast.makeText(ShareAdviceActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(ShareAdviceActivity.this, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
