/*
 * Hosts three measurement pages (types 0, 1 and 2) in a ViewPager with three tab labels and a
 * sliding indicator label. The field current tracks the selected tab. A tab click, a page swipe or
 * view re-creation each disable the chosen tab, enable the other two and set the indicator text.
 * The indicator then slides with a TranslateAnimation to 0, one third or two thirds of widthpic.
 * widthpic is derived from the width of the switch background bitmap. The fragment also starts a
 * location lookup into the site label, opens city selection and an agreement page, and replaces
 * the pager's scroller through reflection.
 */
package com.renrenia.dayshow.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseFragment;
import com.renrenia.dayshow.user.AgreementActivity;
import com.renrenia.dayshow.user.SelectCityActivity;
import com.renrenia.dayshow.util.DensityUtil;
import com.renrenia.dayshow.util.LocationUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TestFragment extends BaseFragment {

    private View view;
    private TextView tvSite;
    private ImageView ivI;
    private RelativeLayout rlDial;
    private ViewPager viewPager;
    private List<TestContentFragment> list;
    private TextView tv_neck;
    private TextView tv_hand;
    private TextView tv_face;
    private TextView tv_scoll;
    private ImageView iv_menu_bg;
    /**
     * Selected tab, 1 to 3, always one more than the page index. Each animation reads it for its
     * start offset before it is updated.
     */
    private int current = 1;
    /**
     * Travel width of the indicator: bitmap width minus 20dp. For example, a 600px bitmap at
     * density 3 gives 600 - 60 = 540, so the stops are 0, 180 and 360.
     */
    private int widthpic = 0;
    /**
     * Decoded only to measure its width, and recycled in onDestroy.
     */
    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_test, container, false);
            assignViews();
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        // On re-creation the indicator is slid again from 0 to the saved tab's offset. Tab 1 needs
        // nothing because its offset is 0.
        if (current != 1) {
            switch (current) {
                case 2:
                    tv_hand.setEnabled(false);
                    tv_neck.setEnabled(true);
                    tv_face.setEnabled(true);
                    tv_scoll.setText(getResources().getString(R.string.tv_hand));
                    startAnim(0, widthpic / 3, 200);
                    current = 2;
                    break;
                case 3:
                    tv_face.setEnabled(false);
                    tv_neck.setEnabled(true);
                    tv_hand.setEnabled(true);
                    tv_scoll.setText(getResources().getString(R.string.tv_face));
                    startAnim(0, widthpic * 2 / 3, 200);
                    current = 3;
                    viewPager.setCurrentItem(2, true);
                    break;
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void assignViews() {
        tvSite = (TextView) view.findViewById(R.id.tv_site);
        ivI = (ImageView) view.findViewById(R.id.iv_i);
        rlDial = (RelativeLayout) view.findViewById(R.id.rl_dial);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        setUpViewPager();
        tv_scoll = (TextView) view.findViewById(R.id.tv_scoll);
        tv_neck = (TextView) view.findViewById(R.id.tv_neck);
        tv_hand = (TextView) view.findViewById(R.id.tv_hand);
        tv_face = (TextView) view.findViewById(R.id.tv_face);
        LocationUtil.startLocation(tvSite);
        ivI.setVisibility(View.VISIBLE);
        tvSite.setOnClickListener(this);
        ivI.setOnClickListener(this);
        tv_neck.setOnClickListener(this);
        tv_hand.setOnClickListener(this);
        tv_face.setOnClickListener(this);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_blue_switch);
            // Computed once, together with the decode, because later calls reuse the bitmap.
            widthpic = bitmap.getWidth() - DensityUtil.dip2px(getActivity(), 20);
        }
        iv_menu_bg = (ImageView) view.findViewById(R.id.iv_menu_bg);
    }

    /**
     * Creates pages with types 0, 1 and 2. MainActivity.list is set only when it is still null, so
     * the activity keeps the first set created.
     */
    private void setUpViewPager() {
        list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TestContentFragment fragment = new TestContentFragment();
            fragment.setType(i);
            list.add(fragment);
        }
        if (((MainActivity) getActivity()).list == null) {
            ((MainActivity) getActivity()).list = list;
        }
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 around any selected page covers all three, so no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page index to current = position + 1, choosing the indicator's start
                // offset from the previous current.
                switch (position) {
                    case 0:
                        if (current != 1) {
                            tv_neck.setEnabled(false);
                            tv_hand.setEnabled(true);
                            tv_face.setEnabled(true);
                            tv_scoll.setText(getResources().getString(R.string.tv_neck));
                            if (current == 2) {
                                startAnim(widthpic / 3, 0, 200);
                            } else {
                                startAnim(widthpic * 2 / 3, 0, 200);
                            }
                            current = 1;
                        }
                        break;

                    case 1:
                        if (current != 2) {
                            tv_hand.setEnabled(false);
                            tv_neck.setEnabled(true);
                            tv_face.setEnabled(true);
                            tv_scoll.setText(getResources().getString(R.string.tv_hand));
                            if (current == 1) {
                                startAnim(0, widthpic / 3, 200);
                            } else {
                                startAnim(widthpic * 2 / 3, widthpic / 3, 200);
                            }
                            current = 2;
                        }
                        break;

                    case 2:
                        if (current != 3) {
                            tv_face.setEnabled(false);
                            tv_neck.setEnabled(true);
                            tv_hand.setEnabled(true);
                            tv_scoll.setText(getResources().getString(R.string.tv_face));
                            if (current == 1) {
                                startAnim(0, widthpic * 2 / 3, 200);
                            } else {
                                startAnim(widthpic / 3, widthpic * 2 / 3, 200);
                            }
                            current = 3;
                            viewPager.setCurrentItem(2, true);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swap the ViewPager's private scroller to control page switching speed
        try {
            // If the private field cannot be found or set, the exception is printed and the
            // default scroller stays in use.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the scroller installed into the ViewPager above.
     */
    private FixedSpeedScroller mScroller;

    @Override
    public void onDestroy() {
        super.onDestroy();
        bitmap.recycle();
    }

    /**
     * Tab clicks update current before setCurrentItem. The onPageSelected that follows then finds
     * current already equal to the new tab, and its guard skips a second animation.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_neck:
                tv_neck.setEnabled(false);
                tv_hand.setEnabled(true);
                tv_face.setEnabled(true);
                tv_scoll.setText(getResources().getString(R.string.tv_neck));
                // Slides back to 0 from one third when coming from tab 2, and from two thirds
                // otherwise.
                if (current == 2) {
                    startAnim(widthpic / 3, 0, 200);
                } else {
                    startAnim(widthpic * 2 / 3, 0, 200);
                }
                current = 1;
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_hand:
                tv_hand.setEnabled(false);
                tv_neck.setEnabled(true);
                tv_face.setEnabled(true);
                tv_scoll.setText(getResources().getString(R.string.tv_hand));
                if (current == 1) {
                    startAnim(0, widthpic / 3, 200);
                } else {
                    startAnim(widthpic * 2 / 3, widthpic / 3, 200);
                }
                current = 2;
                viewPager.setCurrentItem(1);
                break;

            case R.id.tv_face:
                tv_face.setEnabled(false);
                tv_neck.setEnabled(true);
                tv_hand.setEnabled(true);
                tv_scoll.setText(getResources().getString(R.string.tv_face));
                if (current == 1) {
                    startAnim(0, widthpic * 2 / 3, 200);
                } else {
                    startAnim(widthpic / 3, widthpic * 2 / 3, 200);
                }
                current = 3;
                viewPager.setCurrentItem(2);
                break;

            case R.id.tv_site:
                if (tvSite.getVisibility() == View.VISIBLE) {
                    Intent intentSelectCity = new Intent(getActivity(), SelectCityActivity.class);
                    getActivity().startActivity(intentSelectCity);
                }
                break;

            case R.id.iv_i:
                AgreementActivity.actionStart(getActivity(), "3");
                break;
        }
    }

    /**
     * TranslateAnimation offsets are pixels relative to the label's layout position. setFillAfter
     * keeps the label at the end offset, so each start value must equal the previous end, which is
     * why callers derive it from current.
     */
    private void startAnim(int start, int end, int time) {
        TranslateAnimation anim = new TranslateAnimation(start, end, 0, 0);
        anim.setDuration(time);
        anim.setFillAfter(true);
        tv_scoll.startAnimation(anim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the menu background each time the fragment resumes.
        iv_menu_bg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
