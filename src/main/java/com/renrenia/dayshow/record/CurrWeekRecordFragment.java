/*
 * Shows this week's skin measurements for neck, hand and face on three cards, using the same
 * layout as the month page. Whenever the fragment becomes visible to the user, getData posts the
 * user id and the week type to the measure-list endpoint; OnSuccessData matches each returned
 * record to a card by its part and writes the skin state, average moisture and comparison through
 * three formatting helpers. Tapping a card opens RecordDetailActivity with the week time and date
 * types and that card's body part. The root view is inflated once and reused, so initView binds
 * the widget fields a single time.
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
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当周记录的Fragment
 */
public class CurrWeekRecordFragment extends BaseFragment implements APICallback.OnResponseListener{

    /**
     * Root view cached across onCreateView calls; it lives as long as the fragment instance, so
     * the cards keep their last text when the view is shown again.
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

    public CurrWeekRecordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because a View may belong to only one parent, a reused view is first removed from its
        // old container; initView runs only after the first inflate, when the widgets still need
        // binding.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_record_today, container, false);
            }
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

    /**
     * Each time this page becomes visible the data is requested again, so the cards are refreshed
     * on every return to it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getData();
        }
    }

    private void getData() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        param.put("type", Constant.WEEK);
        // Tag 0 and this fragment as listener mean the reply is delivered to the
        // OnResponseListener methods below.
        APIClient.getInstance().getAPIService(Record.class).PostAPI(Urls.MEASURE_LIST, param, new APICallback(this, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtra("timeType", Constant.WEEK_TYPE);
        intent.putExtra("dateType", Constant.WEEK);
        // The tapped card picks bodyType: neck "0", hand "1", face "2", as in RecordDetailActivity.
        switch (view.getId()){
            case R.id.cv_face:
                intent.putExtra("bodyType", "2");
                break;
            case R.id.cv_neck:
                intent.putExtra("bodyType", "0");
                break;
            case R.id.cv_hand:
                intent.putExtra("bodyType", "1");
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        ToastUtil.showToast(getActivity(),"网络错误,请确认您的网络", Toast.LENGTH_SHORT);
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // When the list is null nothing changes on screen. Each record goes to the card named by
        // its part, neck "0", hand "1", face "2"; unknown parts are ignored, and a later record
        // for the same part overwrites an earlier one.
        if (apiResponse.data.list != null) {
            List<Record> list = apiResponse.data.list;
            for (Record record :
                    list) {
                switch (record.part) {
                    case "0":
                        tv_neck_skin.setText(getSkinState(record.result));
                        tv_neck_water.setText(getWaterAvg(record.measureMoistureAve));
                        tv_neck_compare.setText(getWaterCompare(record.result2));
                        break;
                    case "1":
                        tv_hand_skin.setText(getSkinState(record.result));
                        tv_hand_water.setText(getWaterAvg(record.measureMoistureAve));
                        tv_hand_compare.setText(getWaterCompare(record.result2));
                        break;
                    case "2":
                        tv_face_skin.setText(getSkinState(record.result));
                        tv_face_water.setText(getWaterAvg(record.measureMoistureAve));
                        tv_face_compare.setText(getWaterCompare(record.result2));
                        break;
                }
            }
        }
    }

    /**
     * The value is parsed with Float.valueOf, so its text is normalised, then "%" is added, with a
     * leading "+" only when no minus sign is present. For example "7" gives "+7.0%" and "-1.5"
     * gives "-1.5%".
     */
    private String getWaterCompare(String result2) {
        String compare ;
        if (result2.contains("-"))
            compare = (Float.valueOf(result2)) + "%";
        else
            compare = "+" + (Float.valueOf(result2)) + "%";
        return compare;
    }

    /**
     * The moisture average is not parsed, only suffixed: "38" becomes "38%".
     */
    private String getWaterAvg(String measureMoistureAve) {
        return measureMoistureAve + "%";
    }

    /**
     * Turns the result code into a label: "-99" no data, "-1" dry, "0" normal; anything else, null
     * included, is shown as moist.
     */
    private String getSkinState(String result) {
        String skin;
        if (TextUtils.equals(result, "-99"))
            skin = "无数据";
        else if (TextUtils.equals(result, "-1"))
            skin = "干燥";
        else if (TextUtils.equals(result, "0"))
            skin = "正常";
        else
            skin = "湿润";
        return skin;
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        ToastUtil.showToast(getActivity(),code, Toast.LENGTH_SHORT);
    }
}
