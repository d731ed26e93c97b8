/*
 * Initializes image loading, a private preferences store and map location when the app starts, and
 * keeps a static list of activities so they can be finished together. addActivity and
 * removeActivity maintain that list. finishActivity finishes every listed activity not already
 * finishing, while exit finishes them all and then ends the process. getInstance returns the
 * instance that the constructor records.
 */
package com.renrenia.dayshow.main;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.renrenia.dayshow.util.LocationUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.LinkedList;
import java.util.List;

public class DSApplication extends Application {

    SharedPreferences preferences;

    public static IWXAPI api;//微信
    /**
     * Shared by every activity. addActivity skips duplicates, so each activity is finished at
     * most once per sweep.
     */
    private static List<Activity> acys = new LinkedList<Activity>();

    static DSApplication instance;

    public static final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.login");
    public final static UMSocialService shareController = UMServiceFactory
            .getUMSocialService("com.umeng.share");


    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        preferences = getSharedPreferences("aiaole", MODE_PRIVATE);
        initGDMAP();
    }


    /** 地图定位初始化 */
    private void initGDMAP() {
        LocationUtil.initAMAP(getApplicationContext());
    }

    /**
     * The framework creates the application once, and the constructor stores that object so
     * getInstance can return it without needing a Context.
     */
    public DSApplication() {
        instance = this;
    }

    public static synchronized DSApplication getInstance() {
        if (null == instance) {
            instance = new DSApplication();
        }
        return instance;
    }


    public void addActivity(Activity acy) {
        if (!acys.contains(acy)) {
            acys.add(acy);
        }
    }

    public void removeActivity(Activity acy) {
        if (acys.contains(acy)) {
            acys.remove(acy);
        }
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        for (Activity ac : acys) {
            ac.finish();
        }
        // Every listed activity gets a finish call before System.exit ends the process.
        System.exit(0);
    }

    /**
     * 关闭所有页
     */
    public void finishActivity() {
        for (Activity ac : acys) {
            // Skipping activities that are already finishing avoids a second finish request for
            // the same activity.
            if (!ac.isFinishing()) {
                ac.finish();
            }
        }
    }

}
