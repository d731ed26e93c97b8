/*
 * Shows today's skin summary for the face, neck and hand cards. Each time the fragment becomes
 * visible to the user it posts a MEASURE_LIST request of type TODAY, and the response fills each
 * card's state, moisture average and comparison texts by the record's part code. Tapping a card
 * opens RecordDetailActivity in day mode for that body part, using the same "0" neck, "1" hand and
 * "2" face codes.
 */
package com.renrenia.dayshow.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseFragment;
import com.renrenia.dayshow.bean.Record;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayRecordFragment extends BaseFragment implements APICallback.OnResponseListener {

    /**
     * The inflated layout is kept across view re-creation so its widgets and the text already
     * filled in survive.
     */
    private View view;
    private CardView cv_face;
    private CardView cv_neck;
    private CardView cv_hand;
    private TextView tv_face_skin;
    private TextView tv_face_water;
    private TextView tv_face_compare;
    private TextView tv_neck_skin;
    private TextView tv_neck_water;
    private TextView tv_neck_compare;
    private TextView tv_hand_skin;
    private TextView tv_hand_water;
    private TextView tv_hand_compare;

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
        if (view != null) {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // initView runs only on the first inflation, because the cached view already holds its
            // bound widgets.
            view = inflater.inflate(R.layout.fragment_record_today, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        cv_face = (CardView) view.findViewById(R.id.cv_face);
        cv_face.setOnClickListener(this);
        cv_neck = (CardView) view.findViewById(R.id.cv_neck);
        cv_neck.setOnClickListener(this);
        cv_hand = (CardView) view.findViewById(R.id.cv_hand);
        cv_hand.setOnClickListener(this);
        tv_face_skin = (TextView) view.findViewById(R.id.tv_face_skin);
        tv_face_water = (TextView) view.findViewById(R.id.tv_face_water);
        tv_face_compare = (TextView) view.findViewById(R.id.tv_face_compare);
        tv_neck_skin = (TextView) view.findViewById(R.id.tv_neck_skin);
        tv_neck_water = (TextView) view.findViewById(R.id.tv_neck_water);
        tv_neck_compare = (TextView) view.findViewById(R.id.tv_neck_compare);
        tv_hand_skin = (TextView) view.findViewById(R.id.tv_hand_skin);
        tv_hand_water = (TextView) view.findViewById(R.id.tv_hand_water);
        tv_hand_compare = (TextView) view.findViewById(R.id.tv_hand_compare);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fragment refetches each time it becomes visible to the user, not only once.
        if (isVisibleToUser) {
            getData();
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        params.put("type", Constant.TODAY);
        APIClient.getInstance().getAPIService(Record.class).PostAPI(Urls.MEASURE_LIST,
                params,
                new APICallback(this, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The period extras are fixed to today, and only the body code depends on which card was
        // tapped.
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtra("timeType", Constant.TODAY_TYPE);
        intent.putExtra("dateType", Constant.TODAY);
        switch (v.getId()) {
            case R.id.cv_face:
                intent.putExtra("bodyType", "2");
                break;
            case R.id.cv_neck:
                intent.putExtra("bodyType", "0");
                break;
            case R.id.cv_hand:
                intent.putExtra("bodyType", "1");
                break;
        }
        startActivity(intent);
    }

    @Override
    public void OnFailureData(String code, Integer tag) {
        // Both failure paths only close the loading dialog and show a toast. OnFailureData shows a
        // fixed network message, and OnErrorData shows the text it receives.
        DialogUtil.cancelDlg();
        ToastUtil.showToast(getActivity(), "网络错误,请确认您的网络", Toast.LENGTH_SHORT);
    }

    @Override
    public void OnSuccessData(APIResponse data, Integer tag) {
        DialogUtil.cancelDlg();
        // With a null list nothing is changed and the cards keep their previous text.
        if (data.data.list != null) {
            List<Record> list = data.data.list;
            for (Record record : list) {
                //设置不同的值
                switch (record.part) {
                    case "0"://颈部
                        tv_neck_skin.setText(getSkinState(record.result));
                        tv_neck_water.setText(getWaterAvg(record.measureMoistureAve));
                        tv_neck_compare.setText(getWaterCompare(record.result2));
                        break;
                    case "1"://手部
                        tv_hand_skin.setText(getSkinState(record.result));
                        tv_hand_water.setText(getWaterAvg(record.measureMoistureAve));
                        tv_hand_compare.setText(getWaterCompare(record.result2));
                        break;
                    case "2"://脸部
                        tv_face_skin.setText(getSkinState(record.result));
                        tv_face_water.setText(getWaterAvg(record.measureMoistureAve));
                        tv_face_compare.setText(getWaterCompare(record.result2));
                        break;
                }
            }
        }
    }

    private String getWaterCompare(String result2) {
        String str = null;
        // A negative value already carries its sign, so only non-negative values get "+".
        // Float.valueOf normalises the digits: "5" gives "+5.0%" and "-3.2" gives "-3.2%". A
        // non-numeric string throws NumberFormatException.
        if (result2.contains("-")) {
            str = Float.valueOf(result2) + "%";
        } else {
            str = "+" + Float.valueOf(result2) + "%";
        }
        return str;
    }

    private String getWaterAvg(String measureMoistureAve) {
        return measureMoistureAve + "%";
    }

    private String getSkinState(String result) {
        String str = "";
        // "-99" is the no-data label, "-1" dry and "0" normal. Every other value, including null,
        // shows the moist label.
        if (TextUtils.equals(result, "-99")) {
            str = "无数据";
        } else if (TextUtils.equals(result, "-1")) {
            str = "干燥";
        } else if (TextUtils.equals(result, "0")) {
            str = "正常";
        } else {
            str = "湿润";
        }
        return str;
    }


    @Override
    public void OnErrorData(String error, Integer tag) {
        DialogUtil.cancelDlg();
        ToastUtil.showToast(getActivity(), error, Toast.LENGTH_SHORT);
    }
}
