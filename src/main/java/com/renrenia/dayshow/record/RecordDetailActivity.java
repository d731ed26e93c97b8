/*
 * Shows seven consecutive days, weeks or months of skin records for one body part as pager tabs,
 * oldest on the left, with the current period selected. onCreate reads the body part and period
 * kind from the intent and posts a detail request. Either response callback sets currentTime to a
 * yyyy-MM-dd date, from the server or from the device clock on failure, and then runs initData,
 * initView and initPopupWindow in that order. initData fills the shared titles and fragments lists
 * with one DayRecordFragment per period, each bounded by local-midnight millisecond values. The
 * title-bar popup switches the body part in place by retargeting and reloading every fragment.
 */
package com.renrenia.dayshow.record;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.MeasureDetail;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.main.FragmentAdapter;
import com.renrenia.dayshow.util.DensityUtil;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDetailActivity extends BaseActivity {

    private ViewPager view_pager;
    private TabLayout tab_layout;
    /**
     * Parallel to fragments: the tab title at index i labels the fragment at index i, so both
     * lists must be inserted into at the same positions.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentAdapter adapter;
    private String timeType;//记录的时间段
    private String bodyType;//记录的身体部位
    private String currentTime;//数据里面获取的当前的记录时间
    /**
     * Set only by a successful detail response; it stays null on the failure path.
     */
    private MeasureDetail measureDetail;
    /**
     * Built only after a detail response arrives, so it is null until one of the response
     * callbacks has run.
     */
    private PopupWindow popupWindow;
    /**
     * Selects day, week or month paging in initData and is passed on to every fragment.
     */
    private String dateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_record_detail);
        DSApplication.getInstance().addActivity(this);
        // This loading dialog stays up until initPopupWindow cancels it at the end of either
        // response path.
        DialogUtil.showDlg(this);
        Intent intent = getIntent();
        timeType = intent.getStringExtra("timeType");
        bodyType = intent.getStringExtra("bodyType");
        dateType = intent.getStringExtra("dateType");
        //先确定一个当前的时间（yyyy-MM-dd）
        getCurrentData();
    }

    private void getCurrentData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        params.put("part", bodyType);
        params.put("type", dateType);
        doPost(MeasureDetail.class, params, Urls.MEASURE_DETAIL, 0);
    }

    @Override
    public void OnFailureData(String message, Integer tag) {
        super.OnFailureData(message, tag);
        // This pattern adds a time after a space. The later "yyyy-MM-dd" parse reads only the
        // leading date and ignores the rest, so this fallback yields today's midnight.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        currentTime = f.format(c.getTime());
        initData();
        initView();
        initPopupWindow();
    }

    @Override
    public void OnSuccessData(APIResponse data, Integer tag) {
        if (data != null) {
            measureDetail = data.data.measureDetail;
            // Keeps the text before the first space. The server value must contain a space,
            // because indexOf returns -1 otherwise and substring(0, -1) throws.
            currentTime = measureDetail.currentTime.substring(0, measureDetail.currentTime.indexOf(" "));
            initData();
            initView();
            initPopupWindow();
        }
    }

    /**
     * Each builder inserts at index 0 while stepping backwards, so the lists end up oldest first
     * and the current period is at the last index.
     */
    private void initData() {
        //然后根据获取的当前的时间是当前的第几天进行数据的添加
        if (TextUtils.equals(dateType, Constant.TODAY)) {//今天
            getDayData();
        } else if (TextUtils.equals(dateType, Constant.WEEK)) {//本周
            getWeekData();
        } else {//本月
            getMonthData();
        }
    }

    private void getMonthData() {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = f.parse(currentTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            // Each pass produces one month and steps the calendar one month back, so seven passes
            // cover the current month and the six before it.
            for (int i = 0; i < 7; i++) {
                //当前时间的第一天
                DayRecordFragment fragment = new DayRecordFragment();
                // Because currentTime was parsed as a bare date, the time is 00:00 and timeDown is
                // the first instant of the month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                fragment.setTimeDown(String.valueOf(calendar.getTimeInMillis()));
                calendar.add(Calendar.MONTH, 1);
                // timeUp is 00:00 on the 1st of the next month, so the last day counts. Back one
                // day then lands on the last day of this month.
                fragment.setTimeUp(String.valueOf(calendar.getTimeInMillis()));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                fragment.setDateType(dateType);
                fragment.setBodyType(bodyType);
                titles.add(0, (calendar.get(Calendar.MONTH) + 1) + "月");
                // Subtracting a month from a last day can clamp, for example from the 31st to the
                // 30th. That is harmless because the next pass resets the day to 1.
                calendar.add(Calendar.MONTH, -1);
                fragments.add(0, fragment);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void getWeekData() {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = f.parse(currentTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            // Calendar numbers Sunday 1 through Saturday 7, with Monday as 2. For a Thursday (5)
            // the offset is -3, which lands on Monday.
            int offset = Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK);
            //获取当前周的周一
            if (calendar.get(Calendar.DAY_OF_WEEK) > Calendar.MONDAY) {
                calendar.add(Calendar.DATE, offset);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {

            } else {
                // Sunday (1) is treated as the end of the week, so the calendar goes back six days
                // to that week's Monday.
                offset = -6;
                calendar.add(Calendar.DATE, offset);
            }
            StringBuilder time = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                // The builder is reused, so it is cleared before each title.
                time.setLength(0);
                DayRecordFragment fragment = new DayRecordFragment();
                fragment.setTimeDown(String.valueOf(calendar.getTimeInMillis()));
                time.append((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + "-");
                // Monday + 7 is the next Monday at 00:00, used as timeUp so Sunday counts; Sunday
                // ends the title.
                calendar.add(Calendar.DATE, 7);
                fragment.setTimeUp(String.valueOf(calendar.getTimeInMillis()));
                calendar.add(Calendar.DATE, -1);
                time.append((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日");
                // The calendar is on Sunday, which is Monday plus 6. Going back 13 days gives 6 -
                // 13 = -7, the previous week's Monday.
                calendar.add(Calendar.DATE, -13);
                titles.add(0, time.toString());
                fragment.setDateType(dateType);
                fragment.setBodyType(bodyType);
                fragments.add(0, fragment);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void getDayData() {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = f.parse(currentTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            for (int i = 0; i < 7; i++) {
                //当前时间的第一天
                DayRecordFragment fragment = new DayRecordFragment();
                //向viewpager中填充
                titles.add(0, (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                //数据请求时间也需要更改
                fragment.setTimeDown(String.valueOf(calendar.getTimeInMillis()));
                // The next midnight becomes timeUp, so each fragment covers exactly one calendar
                // day.
                calendar.add(Calendar.DATE, 1);
                fragment.setTimeUp(String.valueOf(calendar.getTimeInMillis()));
                // Going back two days from the next day lands on the day before, so the seven
                // passes cover today and the six preceding days.
                calendar.add(Calendar.DAY_OF_MONTH, -2);
                fragment.setDateType(dateType);
                fragment.setBodyType(bodyType);
                fragments.add(0, fragment);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        String title = "";
        // The codes match TodayRecordFragment and the popup mapping: "0" neck, "1" hand, "2" face.
        // Any other code leaves the title empty.
        switch (bodyType) {
            case "0":
                title = "颈部记录";
                break;
            case "1":
                title = "手部记录";
                break;
            case "2":
                title = "脸部记录";
                break;
        }
        initTitleBar(title, true, true);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // With seven pages, a limit of 6 keeps every page alive, so swiping never destroys and
        // recreates a fragment.
        view_pager.setOffscreenPageLimit(6);
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        view_pager.setAdapter(adapter);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        //为tablayout填充标题
        for (int i = 0; i < titles.size(); i++) {
            tab_layout.addTab(tab_layout.newTab().setText(titles.get(i)));
        }
        tab_layout.setTabTextColors(getResources().getColor(R.color.text_hint_blue), getResources().getColor(R.color.white));
        tab_layout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        tab_layout.setupWithViewPager(view_pager);
        tab_layout.setTabsFromPagerAdapter(adapter);
        // The last index holds the current period because of the index-0 insertion in the
        // builders.
        view_pager.setCurrentItem(titles.size() - 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_right_menu:
                // popupWindow exists only once a detail response has run initPopupWindow.
                popupWindow.showAsDropDown(v);
                break;
        }

    }

    private void initPopupWindow() {
        //更改标题栏菜单的点击弹出效果
        View contentView = View.inflate(this, R.layout.window_spinner, null);
        if (popupWindow == null) {
            // The width is 120dp converted to pixels. The popup is created only once, even though
            // the content view is inflated on every call.
            popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(this, 120.0), WindowManager.LayoutParams.WRAP_CONTENT, true);
        }
        final List<String> ITEM = new ArrayList<>();
        ITEM.add(getResources().getString(R.string.face_record));
        ITEM.add(getResources().getString(R.string.hand_record));
        ITEM.add(getResources().getString(R.string.neck_record));
        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, ITEM);
        popupWindow.setFocusable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ListView lv_spinner = (ListView) contentView.findViewById(R.id.lv_spinner);
        lv_spinner.setAdapter(spinnerAdapter);
        lv_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String bodyType;
                // The body code is chosen by comparing the displayed text with the same labels
                // initView uses. Any text that matches neither face nor hand maps to "0" (neck).
                if (ITEM.get(position).equals("脸部记录")) {
                    bodyType = "2";
                } else if (ITEM.get(position).equals("手部记录")) {
                    bodyType = "1";
                } else {
                    bodyType = "0";
                }
                //不一样了，再进行操作
                if (!TextUtils.equals(RecordDetailActivity.this.bodyType, bodyType)) {
                    RecordDetailActivity.this.bodyType = bodyType;
                    initTitleBar(ITEM.get(position), true, true);
                    //将所有的本类的fragment的记录的bodytype改成即可
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (fragment instanceof DayRecordFragment) {
                            ((DayRecordFragment) fragment).setBodyType(RecordDetailActivity.this.bodyType);
                            ((DayRecordFragment) fragment).getData();
                        }
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // Cancelling here closes the dialog shown in onCreate, because this method runs last on
        // both response paths.
        DialogUtil.cancelDlg();
    }

    /**
     * 获得本周星期一的日期
     */
    public static String getMondayOfThisWeek() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        Calendar calendar = Calendar.getInstance();
        // Remaps Calendar's Sunday 1 through Saturday 7 to Monday 1 through Sunday 7. A Wednesday
        // (4) becomes 3, and adding -3 + 1 = -2 days reaches Monday.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0)
            dayOfWeek = 7;
        calendar.add(Calendar.DATE, -dayOfWeek + 1);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 获得本周星期日的日期
     */
    public static String getSundayOfThisWeek() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0)
            dayOfWeek = 7;
        // After the same remapping, adding 7 - dayOfWeek days reaches Sunday. A Wednesday (3)
        // moves forward 4 days, and a Sunday (7) stays put.
        calendar.add(Calendar.DATE, -dayOfWeek + 7);
        return dateFormat.format(calendar.getTime());
    }
}
