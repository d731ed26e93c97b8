// Stand-in for AMap location's client: the device's last known location (LocationManager) with its city (Geocoder).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NETWORK = 4;
    private static final int ERROR_NO_ADDRESS = 5;
    private static final int ERROR_NO_LOCATION = 6;

    private final LocationManager mLocationManager;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;
    private boolean mDestroyed;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (mOption.isOnceLocation()) {
                mStarted = false;
            }
            AMapLocation location = locate();
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
            if (mStarted) {
                mHandler.postDelayed(this, mOption.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(context);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        if (!mStarted && !mDestroyed) {
            mStarted = true;
            mHandler.post(mLocate);
        }
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void onDestroy() {
        stopLocation();
        mDestroyed = true;
    }

    /**
     * Returns the newest cached fix of the GPS, network and passive providers and never requests a
     * new one, unlike AMap's client, which computes a fresh position.
     */
    private AMapLocation locate() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best == null) {
            return error(new AMapLocation("lbs"), ERROR_NO_LOCATION, "no last known location");
        }
        AMapLocation location = new AMapLocation(best);
        if (!mOption.isNeedAddress()) {
            return location;
        }
        if (!Geocoder.isPresent()) {
            return error(location, ERROR_NO_ADDRESS, "no geocoder on this device");
        }
        try {
            List<Address> addresses = mGeocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
            }
        } catch (IOException e) {
            return error(location, ERROR_NETWORK, "geocoder failed: " + e.getMessage());
        }
        if (location.getCity() == null) {
            return error(location, ERROR_NO_ADDRESS, "no address for this location");
        }
        return location;
    }

    private static AMapLocation error(AMapLocation location, int code, String info) {
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
