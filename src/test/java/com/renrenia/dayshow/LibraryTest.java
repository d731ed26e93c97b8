/*
 * Exercises app helpers and small views one at a time inside a bare Activity. It covers the praise
 * slide animators, ScrollGroup's damped drag, DataUtil's day and epoch conversions, ErrorUtils'
 * messages, APIUtil's level check and DSApplication.finishActivity. Each test instance builds its
 * own AppDriver and plain Activity in its field initializers, and show puts a view on that
 * activity at a fixed 300×300 before app.settle runs.
 */
package com.renrenia.dayshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.sliders.PraiseAnimator;
import com.daimajia.androidanimations.library.sliders.PraiseLeftAnimator;
import com.daimajia.androidanimations.library.sliders.PraiseRightAnimator;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.util.APIUtil;
import com.renrenia.dayshow.util.DataUtil;
import com.renrenia.dayshow.util.ErrorUtils;
import com.renrenia.dayshow.view.ScrollGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class LibraryTest {

    /**
     * JUnit makes a new instance per test method, so every test gets a fresh driver and activity;
     * activity relies on app being initialised first, which the declaration order gives.
     */
    private final AppDriver app = new AppDriver();
    private final Activity activity = app.start(new Intent(app.app(), Activity.class));

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        app.settle();
    }

    /** Plays the animator on a fresh view until it has ended; returns {alpha, translationX, translationY, rotation}. */
    private float[] played(BaseViewAnimator animator) {
        View view = new View(activity);
        show(view);
        // The second settle lets the 500 ms animation reach its end before the four values are
        // read; a new view per animator keeps earlier end states out.
        YoYo.with(animator).duration(500).playOn(view);
        app.settle();
        return new float[]{view.getAlpha(), view.getTranslationX(), view.getTranslationY(), view.getRotation()};
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the pooled event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void praiseAnimatorsEndFadedOutMovedAndTurned() {
        assertEquals("[0.0, 0.0, -200.0, 0.0]", Arrays.toString(played(new PraiseAnimator())));
        assertEquals("[0.0, -20.0, 120.0, -15.0]", Arrays.toString(played(new PraiseLeftAnimator())));
        assertEquals("[0.0, 20.0, 120.0, 15.0]", Arrays.toString(played(new PraiseRightAnimator())));
    }

    @Test
    public void scrollGroupDragsItsFirstChildVerticallyDampedAndSettlesHome() {
        final View child = new View(activity);
        ScrollGroup group = new ScrollGroup(activity) {
            {
                // as the layout inflater does: children first, then onFinishInflate
                addView(child, new LayoutParams(100, 100));
                onFinishInflate();
            }
        };
        show(group);
        touch(group, MotionEvent.ACTION_DOWN, 50, 50);
        // The finger moves 40 right and 200 down, but the group is expected to follow only the
        // vertical part, so the child's left stays 0.
        touch(group, MotionEvent.ACTION_MOVE, 90, 250);
        assertEquals(0, child.getLeft());
        // 200 down: a third of 300 freely, the other 100 at 0.9
        assertEquals(190, child.getTop());
        touch(group, MotionEvent.ACTION_UP, 90, 250);
        app.settle();
        assertEquals(0, child.getTop());
    }

    @Test
    public void dataTurnsADayIntoEpochSecondsAndTimesMillisIntoADay() {
        TimeZone zone = TimeZone.getDefault();
        // DataUtil works in the default zone, so it is pinned to UTC+8 and restored in finally.
        // Midnight 2017-05-01 there is 1493596800 − 28800 = 1493568000 s, and 1990-01-01 gives
        // 631152000 − 28800 = 631123200.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("1493568000", DataUtil.data("2017年05月01日"));
            assertEquals("631123200", DataUtil.data("1990年01月01日"));
            assertNull(DataUtil.data("2017-05-01"));
            assertEquals("2017-05-01", DataUtil.times("1493568000000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void errorCodesOneToElevenEachShowTheirOwnMessage() {
        Set<String> messages = new HashSet<>();
        // Codes x_1 to x_11 must each toast a distinct, non-empty text, which the set's size
        // checks.
        for (int code = 1; code <= 11; code++) {
            ErrorUtils.showErrorMsg(activity, "x_" + code);
            messages.add(AppDriver.toast());
            if (code == 5) assertEquals("手机号重复", AppDriver.toast());
        }
        assertEquals(11, messages.size());
        assertFalse(messages.contains(""));
        ErrorUtils.showErrorMsg(activity, "x_12");
        assertEquals("", AppDriver.toast());
    }

    @Test
    public void apiLevelIsSupportedUpToTheRunningOne() {
        // isSupport(n) is expected to hold up to the running SDK level and fail one above it.
        assertTrue(APIUtil.isSupport(Build.VERSION.SDK_INT));
        assertFalse(APIUtil.isSupport(Build.VERSION.SDK_INT + 1));
    }

    @Test
    public void finishActivityFinishesTheOpenPages() {
        // launch returns the launcher activity, which the application singleton's finishActivity
        // must finish.
        Activity login = app.launch();
        DSApplication.getInstance().finishActivity();
        assertTrue(login.isFinishing());
    }
}
