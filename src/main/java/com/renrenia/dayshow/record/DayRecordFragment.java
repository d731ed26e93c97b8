/*
 * Shows a measurement summary for one body part and time range: two circle gauges, two labels that
 * slide over two bars, and a filled line chart with one series from measureMoisture and one from
 * measureGrease for each test. Callers store the part, range and date type through the setters,
 * and getData posts them together with the stored user id. The reply comes back through
 * OnSuccessData, OnFailureData or OnErrorData. The success and failure paths fill the labels and
 * gauges from the averages and then pass the list to initChart, which configures the chart and
 * calls setData only when the list has entries. The inflated root is kept in a field and reused
 * each time the fragment's view is recreated.
 */
package com.renrenia.dayshow.record;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.google.gson.Gson;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseFragment;
import com.renrenia.dayshow.bean.MeasureDetail;
import com.renrenia.dayshow.bean.MeasureDetailContent;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;
import com.renrenia.dayshow.view.MyCircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayRecordFragment extends BaseFragment implements APICallback.OnResponseListener {
    /**
     * Circle gauges. Their centre and radius are set only after the first layout pass, and their
     * progress is set from the averages on each reply.
     */
    private MyCircleView cv_water, cv_oil;
    private TextView tv_water,tv_result2,tv_times;
    private LineChart mChart;
    /**
     * Request parameters, stored by the setters and read only in getData. All four are sent as
     * given, so each should be set before the first onCreateView.
     */
    private String timeDown,timeUp,dateType,bodyType;
    /**
     * Cached root view. It outlives onDestroyView, so the views found in initView stay valid when
     * the fragment returns from the back stack.
     */
    private View view;

    public DayRecordFragment() {
        // Required empty public constructor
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
        // Inflate the layout for this fragment
        if(view!=null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent!=null){
                parent.removeView(view);
            }
        }else{
            // First creation only: views are bound and the first request is sent. initView must
            // run before getData because getData writes to tv_type1 and tv_type2.
            view=inflater.inflate(R.layout.fragment_day_record, container, false);
            initView();
            initCircleView();
            getData();
        }

        return view;
    }

    private void initView() {
        tv_water = (TextView) view.findViewById(R.id.tv_water);
        tv_result2=(TextView) view.findViewById(R.id.tv_result2);
        tv_times=(TextView) view.findViewById(R.id.tv_times);
        tv_type1= (TextView) view.findViewById(R.id.tv_type1);
        tv_type2= (TextView) view.findViewById(R.id.tv_type2);
    }
    public void getData() {
        String type="";
        // Set on every load, so the labels follow a part switch. bodyType must be set through
        // setBodyType before the view is created, because a switch on a null String throws
        // NullPointerException. Codes other than "0", "1" and "2" leave type
        // empty, so the labels show only their suffix.
        switch (bodyType) {
            case "0":
                type="颈部";
                break;
            case "1":
                type="手部";
                break;
            case "2":
                type="脸部";
                break;
        }
        tv_type1.setText(type+"滋润程度");
        tv_type2.setText(type+"老化角质");
       // The request is tagged 0. Its result arrives later through one of the On*Data callbacks,
       // which dismiss the progress dialog through DialogUtil.cancelDlg.
       Map<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        param.put("part", bodyType);
        param.put("type", dateType);
        param.put("timeDown", timeDown);
        param.put("timeUp", timeUp);
        Log.e(getClass().getSimpleName(),new Gson().toJson(param));
        APIClient.getInstance().getAPIService(MeasureDetail.class).PostAPI(Urls.MEASURE_DETAIL, param, new APICallback(this, 0));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initCircleView() {
        cv_water = (MyCircleView) view.findViewById(R.id.cv_warter);
        cv_water.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.green_circle));
        cv_oil = (MyCircleView) view.findViewById(R.id.cv_oil);
        cv_oil.setEndColor(getResources().getColor(R.color.yellow_oil));
        cv_oil.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.yellow_circle));
        // Width and height are zero until layout, so the centre is set in a one-shot global layout
        // listener that removes itself after the first call. For a 200 px wide gauge the centre x
        // is 100, and the 4 dp ring width comes from Dp2Px.
        cv_water.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cv_water.setCircleView(cv_water.getWidth() / 2, cv_water.getHeight() / 2, Dp2Px(getActivity(), 4));
                cv_water.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        cv_oil.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cv_oil.setCircleView(cv_oil.getWidth() / 2, cv_oil.getHeight() / 2, Dp2Px(getActivity(), 4));
                cv_oil.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 4 dp at
     * density 2.75 gives 11.0 + 0.5 = 11.5, which truncates to 11, and at density 3.0 it gives
     * 12.5, which truncates to 12.
     */
    private int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the gauges to redraw with their current progress when the fragment comes back to
        // the foreground.
        cv_water.invalidate();
        cv_oil.invalidate();
    }

    /**
     * Runs on every reply, so the chart setup is applied again on each load. Left and bottom
     * padding are 16 dp and 8 dp in pixels, and all touch, drag and zoom are turned off, so the
     * chart only displays.
     */
    private void initChart(List<MeasureDetailContent> list) {
        mChart = (LineChart) view.findViewById(R.id.chart);

        mChart.setViewPortOffsets(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()),
                0,
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        mChart.setBackgroundColor(Color.parseColor("#055eab"));

        mChart.setDescription("");
        mChart.setNoDataText("您在这段时间里没有测过肌肤哦");
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        //不绘制X轴画格子
        mChart.setDrawGridBackground(false);

        XAxis x = mChart.getXAxis();
        x.setEnabled(false);

        YAxis y = mChart.getAxisLeft();
        // Six labels on a 0 to 90 scale. Values above 90 fall outside the visible range.
        y.setLabelCount(6, false);
        y.setStartAtZero(true);
        y.setTextColor(Color.WHITE);
        y.setTextSize(8f);
        y.setAxisMaxValue(90f);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //不绘制Y轴
        y.setDrawAxisLine(false);
        //不绘制Y轴上格子
        y.setDrawGridLines(false);

        mChart.getAxisRight().setEnabled(false);
        // An empty list clears what an earlier load (another part) set, so the no-data text shows.
        if (list.size() > 0)
            setData(list);
        else
            mChart.clear();
        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Both axes animate over 2000 ms, so the chart is drawn again on each load.
        mChart.animateXY(2000, 2000);
    }

    /**
     * Wraps the data in zero points at both ends so each filled curve rises from and falls back to
     * the baseline. With three tests the x labels are "99", "100", "101", "102", "103", giving
     * five slots, and the entries use x indexes 0 to 4, with indexes 1 to 3 holding the tests.
     */
    private void setData(List<MeasureDetailContent> list) {

        ArrayList<String> xVals = new ArrayList<>();

        xVals.add("99");

        for (int i = 0; i < list.size(); i++) {
            xVals.add("" + (i + 100));
        }
        xVals.add("" + (list.size() + 100));

        ArrayList<Entry> vals1 = new ArrayList<>();
        ArrayList<Entry> vals2 = new ArrayList<>();
        MeasureDetailContent measureDetailContent;
        float val;

        // 0点
        vals1.add(new Entry(0, 0));
        //数据
        for (int i = 0; i < list.size(); i++) {
            measureDetailContent = list.get(i);
            // The value must parse as a float. Float.parseFloat throws NumberFormatException
            // otherwise, and nothing here catches it.
            val = Float.parseFloat(measureDetailContent.measureMoisture);
            // Entry takes the value first and the x index second. Index i + 1 leaves slot 0 for
            // the leading zero point.
            vals1.add(new Entry(val, i + 1));

        }
        //        最后一点
        vals1.add(new Entry(0, list.size() + 1));

        // 0点
        vals2.add(new Entry(0, 0));
        //数据
        for (int i = 0; i < list.size(); i++) {
            measureDetailContent = list.get(i);
            val = Float.parseFloat(measureDetailContent.measureGrease);
            vals2.add(new Entry(val, i + 1));

        }
        //        最后一点
        vals2.add(new Entry(0, list.size() + 1));

        // set1 (blue fill) is added before set2 (yellow fill), so set2 is drawn on top where the
        // two areas overlap.
        List<LineDataSet > dataSets=new ArrayList<>();
        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");

        // Cubic lines with zero width and no circles show only the filled area under a smoothed
        // curve.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(0f);
        set1.setFillColor(getResources().getColor(R.color.blue_oval));
        set1.setFillAlpha(500);
        set1.setDrawHorizontalHighlightIndicator(false);
        // The fill is drawn down to -20, below the axis start of zero, so the area reaches the
        // bottom of the plot area.
        set1.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider) {
                return -20f;
            }
        });

        LineDataSet set2 = new LineDataSet(vals2, "DataSet 2");
        set2.setDrawCubic(true);
        set2.setCubicIntensity(0.2f);
        set2.setDrawFilled(true);
        set2.setDrawCircles(false);
        set2.setLineWidth(0f);
        set2.setFillColor(getResources().getColor(R.color.yellow_bg));
        set2.setFillAlpha(470);
        set2.setDrawHorizontalHighlightIndicator(false);
        set2.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider) {
                return -20f;
            }
        });

        dataSets.add(set1);
        dataSets.add(set2);
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextSize(9f);
        data.setDrawValues(false);
        mChart.setData(data);
    }

    /**
     * These setters only store values. They are read by getData, at first view creation and when
     * RecordDetailActivity reloads the page, so a call alone does not trigger a new request.
     */
    public void setTimeUp(String timeUp) {
        this.timeUp = timeUp;
    }

    public void setTimeDown(String timeDown) {
        this.timeDown = timeDown;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    /**
     * Dismisses the dialog and shows a network-error toast, then runs the same label, gauge and
     * chart steps as OnSuccessData with fixed values built here.
     */
    @Override
    public void OnFailureData(String errormessage, Integer tag) {
        DialogUtil.cancelDlg();
        ToastUtil.showToast(getActivity(),"网络错误,请检查您的网络",Toast.LENGTH_SHORT);
        // 网络连接失败时用假数据展示效果
        TextView tv_zero = (TextView) view.findViewById(R.id.tv_zero);
        TextView tv_hundred = (TextView) view.findViewById(R.id.tv_hundred);
        TextView tv_less = (TextView) view.findViewById(R.id.tv_less);
        TextView tv_more = (TextView) view.findViewById(R.id.tv_more);
        TextView tv_cv_water = (TextView) view.findViewById(R.id.tv_cv_water);
        TextView tv_cv_oil = (TextView) view.findViewById(R.id.tv_cv_oil);
        MeasureDetail measureDetail = new MeasureDetail();

        // With these values both gauges show 42, the text reads "42%", and result2 "0" picks the
        // middle label at position 50.
        measureDetail.measureMoistureAve = "42";
        measureDetail.measureGreaseAve = "42";
        measureDetail.result2 = "0";

        tv_water.setText(String.valueOf(Float.valueOf(measureDetail.measureMoistureAve).intValue()));
        tv_cv_oil.setText(Float.valueOf(measureDetail.measureGreaseAve).intValue() + "%");
        tv_cv_water.setText(tv_water.getText().toString() + "%");

        float  position2;
        if (TextUtils.equals(measureDetail.result2, "-1")) {
            tv_result2.setText("缺油");
            position2=25;
        } else if (TextUtils.equals(measureDetail.result2, "0")) {
            tv_result2.setText("正常");
            position2=50;
        } else {
            tv_result2.setText("滋润");
            position2=75;
        }

        ImageView iv_water = (ImageView) view.findViewById(R.id.iv_water);
        ImageView iv_oil = (ImageView) view.findViewById(R.id.iv_oil);
        // The 0 and 100 labels and the less/more labels fade in. tv_zero and tv_less fade in
        // place, while tv_hundred and tv_more also slide from those labels' x to their own.
        startAnimation(tv_zero, 1, tv_zero.getX(), tv_zero.getX());
        startAnimation(tv_hundred, 1, tv_zero.getX(), tv_hundred.getX());
        startAnimation(tv_less, 1, tv_less.getX(), tv_less.getX());
        startAnimation(tv_more, 1, tv_less.getX(), tv_more.getX());
        startAnimation(tv_water, 1, iv_water.getX(), (((float)Float.valueOf(measureDetail.measureMoistureAve).intValue()) / 100) * iv_water.getWidth() - tv_water.getWidth() / 2 + iv_water.getX());
        startAnimation(tv_result2, 1, iv_oil.getX(), (position2)/100 * iv_oil.getWidth() + iv_oil.getX() - tv_result2.getWidth() / 2);
        cv_water.setProgress(Float.valueOf(measureDetail.measureMoistureAve).intValue());
        cv_oil.setProgress(Float.valueOf(measureDetail.measureGreaseAve).intValue());
        cv_water.invalidate();
        cv_oil.invalidate();
        // Five entries, with measureMoisture rising from 30 to 50 and measureGrease falling from
        // 52 to 32 in steps of 5. tv_times then shows 5 tests.
        measureDetail.list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            MeasureDetailContent measureDetailContent = new MeasureDetailContent();
            measureDetailContent.measureMoisture = "" + (30 + i * 5);
            measureDetailContent.measureGrease = "" + (52 - i * 5);
            measureDetail.list.add(measureDetailContent);
        }
        tv_times.setText(measureDetail.list.size()+"次测试");

        initChart(measureDetail.list);
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        DialogUtil.cancelDlg();
        MeasureDetail measureDetail= apiResponse.data.measureDetail;
        // With an empty list the two labels fade out and the circle texts are reset (a part switch
        // reloads a page that may have shown data). The averages are still parsed for the circles
        // below, and an empty list still reaches initChart.
        if(measureDetail.list.size()<=0) {
            tv_water.animate().alpha(0);
            tv_result2.animate().alpha(0);
            ((TextView) view.findViewById(R.id.tv_cv_water)).setText("0%");
            ((TextView) view.findViewById(R.id.tv_cv_oil)).setText("0%");
        }else{
            TextView tv_zero = (TextView) view.findViewById(R.id.tv_zero);
            TextView tv_hundred = (TextView) view.findViewById(R.id.tv_hundred);
            TextView tv_less = (TextView) view.findViewById(R.id.tv_less);
            TextView tv_more = (TextView) view.findViewById(R.id.tv_more);
            TextView tv_cv_water = (TextView) view.findViewById(R.id.tv_cv_water);
            TextView tv_cv_oil = (TextView) view.findViewById(R.id.tv_cv_oil);
            tv_water.setText(String.valueOf(Float.valueOf(measureDetail.measureMoistureAve).intValue()));

            tv_cv_oil.setText(Float.valueOf(measureDetail.measureGreaseAve).intValue() + "%");
            tv_cv_water.setText(tv_water.getText().toString() + "%");
            float  position2;
            // result2 picks the label and its marker position on the second bar: "-1" gives 25,
            // "0" gives 50, and any other value, null included, gives 75.
            if (TextUtils.equals(measureDetail.result2, "-1")) {
                tv_result2.setText("缺油");
                position2=25;
            } else if (TextUtils.equals(measureDetail.result2, "0")) {
                tv_result2.setText("正常");
                position2=50;
            } else {
                tv_result2.setText("滋润");
                position2=75;
            }

            ImageView iv_water = (ImageView) view.findViewById(R.id.iv_water);
            ImageView iv_oil = (ImageView) view.findViewById(R.id.iv_oil);
            startAnimation(tv_zero, 1, tv_zero.getX(), tv_zero.getX());
            startAnimation(tv_hundred, 1, tv_zero.getX(), tv_hundred.getX());
            startAnimation(tv_less, 1, tv_less.getX(), tv_less.getX());
            startAnimation(tv_more, 1, tv_less.getX(), tv_more.getX());
            // Centres tv_water over the average's percentage of the iv_water bar. With an average
            // of 42, a bar 600 px wide at x 30, and a label 80 px wide, the target is 0.42 × 600 −
            // 40 + 30 = 242. tv_water.getWidth() / 2 uses integer division.
            startAnimation(tv_water, 1, iv_water.getX(),(((float)Float.valueOf(measureDetail.measureMoistureAve).intValue()) / 100) * iv_water.getWidth() - tv_water.getWidth() / 2 + iv_water.getX());
            // The same centring is used for the second bar. With position 50, a bar 600 px wide at
            // x 30, and a label 60 px wide, the target is 300 + 30 − 30 = 300.
            startAnimation(tv_result2, 1, iv_oil.getX(), (position2)/100 * iv_oil.getWidth() + iv_oil.getX() - tv_result2.getWidth() / 2);
        }

        cv_water.setProgress(Float.valueOf(measureDetail.measureMoistureAve).intValue());
        cv_oil.setProgress(Float.valueOf(measureDetail.measureGreaseAve).intValue());
        cv_water.invalidate();
        cv_oil.invalidate();
        // Shown for empty lists too, as a count of 0.
        tv_times.setText(measureDetail.list.size()+"次测试");
        initChart(measureDetail.list);
    }

    /**
     * Plays a fade from 0 to the given alpha and a move of x from position to position2 together
     * over 1000 ms. The duration set on the AnimatorSet applies to both animations, while the
     * decelerate interpolator applies only to the move. When position equals position2 the view
     * only fades.
     */
    private void startAnimation(View view, float alpha, float position, float position2) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(view, "alpha", 0f, alpha);
        ObjectAnimator positionAni = ObjectAnimator.ofFloat(view, "x", position, position2);
        positionAni.setInterpolator(new DecelerateInterpolator());
        set.setDuration(1000);
        set.play(alphaAni).with(positionAni);
        set.start();
    }
    @Override
    public void OnErrorData(String errorcode, Integer tag) {
        DialogUtil.cancelDlg();
        ToastUtil.showToast(getActivity(),errorcode, Toast.LENGTH_SHORT);
    }

    /**
     * Part labels whose prefix is set from bodyType in getData. They are bound in initView.
     */
    private TextView tv_type1;
    private TextView tv_type2;
}
