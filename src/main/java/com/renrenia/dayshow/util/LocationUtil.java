/*
 * Wraps the AMap location client in static state: initAMAP creates and configures the client,
 * startLocation registers a target TextView and starts locating, and the listener handles the
 * results. On the first successful fix, the city is trimmed, stored in the public city field and
 * shown in the registered view. The client is then stopped and destroyed. A failed fix is only
 * logged, and locating continues at the configured interval. startLocation and stopLocation do
 * nothing until initAMAP has run.
 */
package com.renrenia.dayshow.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.lang.ref.WeakReference;

/**
 * 高德地图通用类
 */

public class LocationUtil {
    private static AMapLocationClient mLocationClient = null;

    //高德地图返回的城市
    public static String city;
    /**
     * Starts empty, so updateLocation has no view to write to before startLocation.
     */
    private static WeakReference<TextView> textView = new WeakReference<>(null);
    public static void initAMAP(Context context) {
        mLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Locates continuously every 2000 ms; the listener ends this itself after the first
        // success.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(mLocationListener);
    }

    public static void startLocation(TextView view) {
        // Replaces any previously registered view; this view receives the city. It is held weakly,
        // so a closed screen is not kept alive.
        textView = new WeakReference<>(view);
        if (null != mLocationClient) {
            if (!mLocationClient.isStarted()) {
                mLocationClient.startLocation();
            }
        }
    }

    public static void stopLocation() {
        if (null != mLocationClient) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stopLocation();
            }
        }
    }

    public static void destroyAMAP() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    private static AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                    updateLocation(location.getCity());
                    stopLocation();
                    destroyAMAP();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };

    /**
     * 更新用户的地址信息
     */
    public static void updateLocation(String newCity) {
        city = newCity;
        // Cuts a suffix off the end by its length, checked in this order: "北京市" becomes "北京", a
        // name containing "地区" loses two characters, and "香港特别行政区" becomes "香港". A null city would
        // throw here.
        if (city.contains("市") || city.contains("省")) {
            city = city.substring(0, city.length() - 1);
        } else if (city.contains("地区")) {
            city = city.substring(0, city.length() - 2);
        } else if (city.contains("特别行政区")) {
            city = city.substring(0, city.length() - 5);
        }

        TextView textView = LocationUtil.textView.get();
        // The view may already be gone; in that case only the static city field is updated.
        if(textView!=null){
            textView.setText(city);
            if(textView.getVisibility()!=View.VISIBLE){
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
