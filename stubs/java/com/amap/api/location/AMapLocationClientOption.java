// Stand-in for AMap location's client options.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /**
     * Mode, Wi-Fi scan and mock settings are stored but never read, unlike AMap, where they steer
     * locating.
     */
    private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    private boolean mNeedAddress = true;
    private boolean mOnceLocation;
    private boolean mWifiActiveScan = true;
    private boolean mMockEnable;
    private long mInterval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return mNeedAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
    }

    public boolean isOnceLocation() {
        return mOnceLocation;
    }

    public void setWifiActiveScan(boolean activeScan) {
        mWifiActiveScan = activeScan;
    }

    public void setMockEnable(boolean mockEnable) {
        mMockEnable = mockEnable;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public long getInterval() {
        return mInterval;
    }
}
