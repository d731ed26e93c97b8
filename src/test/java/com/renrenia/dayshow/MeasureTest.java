/*
 * Drives the skin-measuring tab end to end. A phone is registered on the stub server and its login
 * written to preferences so the app opens on MainActivity. AppDriver then plays Bluetooth, the
 * meter's readings, the position and other apps' answers, while the tests read views, toasts and
 * the server's stored measures. register sets userId, which ties each test to its own rows in
 * StubServer's static measures list. states, shows, scanning and reading observe the state line,
 * LE scan callbacks and the meter-reading thread.
 */
package com.renrenia.dayshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.test.AdviceActivity;
import com.renrenia.dayshow.test.PreviewActivity;
import com.renrenia.dayshow.test.ShareAdviceActivity;
import com.renrenia.dayshow.test.TestHelpActivity;
import com.renrenia.dayshow.test.adapter.RvAdapter;
import com.renrenia.dayshow.user.SelectCityActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.view.CircleDialView;
import com.renrenia.dayshow.view.DigitTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeasureTest {

    /**
     * Static and shared by every test instance in the JVM, so each register call gets a new
     * 11-digit number, the first being 13755550001, and no two tests sign up the same phone.
     */
    private static final AtomicInteger phones = new AtomicInteger(55550000);

    private final AppDriver app = new AppDriver();
    private String userId;

    /** Registers a phone (male, born 1990, skin score 12) on the server and returns its number. */
    private String register() throws Exception {
        String mobile = "137" + phones.incrementAndGet();
        userId = AppDriver.register(mobile, "secret1", "gender", "1", "year", "1990", "weight", "60", "height", "170", "skin", "12");
        return mobile;
    }

    /** A registered user whose login the phone keeps (as LoginActivity stores it): the app opens on the main screen. */
    private void loggedIn() throws Exception {
        register();
        // Key/value pairs are read two at a time; gender, birth year and skin score match what
        // register sent.
        String[] kept = {"user_id", userId, "user_gender", "1", "user_year", "1990", "user_skin", "12"};
        for (int i = 0; i < kept.length; i += 2) SharedPreferencesUtils.getInstance().putString(kept[i], kept[i + 1]);
        SharedPreferencesUtils.getInstance().putBoolean("is_login", true);
        assertTrue(app.launch() instanceof MainActivity);
    }

    private void onTestTab() throws Exception {
        loggedIn();
        app.type("tabhost", "test");
    }

    /** The readings the server keeps for the user: "part moisture grease address". */
    private String saved() {
        List<String> found = new ArrayList<>();
        // The walk holds StubServer's class monitor and reads the list and each entry's fields by
        // reflection. The runner keeps stubserver out of the sandbox, so this is the same server
        // the app talks to.
        synchronized (StubServer.class) {
            for (Object m : (List<?>) ReflectionHelpers.getStaticField(StubServer.class, "measures")) {
                if (userId.equals(getField(m, "userId"))) {
                    found.add(getField(m, "part") + " " + getField(m, "moisture") + " " + getField(m, "grease") + " " + getField(m, "address"));
                }
            }
        }
        return found.toString();
    }

    /** Every text the measuring page's state line shows from now on, repeats left out. */
    private List<String> states() {
        final List<String> shown = new ArrayList<>();
        ((TextView) app.view("tv_type")).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A text equal to the last one recorded is skipped. Texts shown before the watcher
                // was attached are never seen, and the returned list keeps filling as the test
                // goes on.
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(s.toString())) shown.add(s.toString());
            }
        });
        return shown;
    }

    /** Lets up to 15 s of the phone's time pass until the state line shows this (after the end, the upload). */
    private void shows(String state) {
        // At most 60 waits of 250 ms, which is 15 s of phone time; the assertion that follows
        // reports the last text if the state never came.
        for (int i = 0; i < 60 && !state.equals(app.text("tv_type")); i++) {
            app.waitFor(250);
        }
        assertEquals(state, app.text("tv_type"));
        app.settle();
    }

    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /** Whether a loop reading the meter still runs. */
    private static boolean reading() {
        // Searches every live thread's stack for a run frame in a nested or anonymous class of
        // MainActivity, whose names start with MainActivity$.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(MainActivity.class.getName() + "$") && e.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }

    private String gauges() {
        return ((CircleDialView) app.view("circleDialView")).getPercent() + " " + ((DigitTextView) app.view("tv_digit")).getPercent();
    }

    private String texts(String... idNames) {
        String s = "";
        for (String id : idNames) s += (s.isEmpty() ? "" : " ") + app.text(id);
        return s;
    }

    private void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the view's centre, 50 ms apart, dispatched straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        app.settle();
    }

    /** The sliding label names the part and has moved from the neck tab onto its tab. */
    private void labelOn(String tab, String part) {
        Transformation t = new Transformation();
        // The label moves by an animation, so its offset comes from the transformation at the
        // current animation time. Its X translation must equal the tab's distance from the neck
        // tab within half a pixel.
        app.view("tv_scoll").getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(app.view(tab).getLeft() - app.view("tv_neck").getLeft(), m[Matrix.MTRANS_X], 0.5f);
        assertEquals(part, app.text("tv_scoll"));
        assertFalse(app.view(tab).isEnabled());
    }

    @Test
    public void partTabsAndSwipesMoveTheLabelAndThePage() throws Exception {
        onTestTab();
        ViewPager pager = app.view("view_pager");
        // Pages map as neck 0, hand 1, face 2; tapping a tab and swiping the pager must each move
        // both the label and the page.
        app.tap("tv_hand");
        labelOn("tv_hand", "手部");
        assertEquals(1, pager.getCurrentItem());
        app.type("view_pager", "2");
        labelOn("tv_face", "脸部");
        app.tap("tv_neck");
        labelOn("tv_neck", "颈部");
        assertEquals(0, pager.getCurrentItem());
        app.type("view_pager", "1");
        labelOn("tv_hand", "手部");
    }

    @Test
    public void aMeasurementAsksForBluetoothThenShowsAndUploadsTheReading() throws Exception {
        onTestTab();
        app.tap("tv_hand");
        List<String> states = states();
        app.bluetooth(false);
        // The meter answers 2, then 35800. The expected gauges fit moisture = reading / 1000
        // rounded down and oil = 0.8 times that, rounded down: 35800 gives 35 and 28, and 41000
        // later gives 41 and 32.
        app.device(2, 35800);
        app.tap("circleDialView");
        // With Bluetooth off, the tap sends the enable request to another app, the first entry in
        // app.external. The dial stays disabled until that request is answered.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, app.external.get(0).getAction());
        assertFalse(app.view("circleDialView").isEnabled());
        app.answer(Activity.RESULT_OK, null);
        shows("测试完毕");
        assertEquals("[搜索中, 已连接, 检测中, 测试完毕]", states.toString());
        assertEquals("35 28", gauges());
        assertTrue(app.view("tv_see_result").isShown());
        // Part 1 is the hand tab, and the address may be any non-blank word; saved() is the
        // failure message, so a mismatch prints the stored rows.
        assertTrue(saved(), saved().matches("\\[1 35.0 28.0 \\S+]"));
    }

    @Test
    public void codesTwoThreeFourAndOnlyTheFirstReadingInRangeCount() throws Exception {
        onTestTab();
        app.type("view_pager", "2");
        List<String> states = states();
        app.bluetooth(true);
        // 2 sweeps, 3 (too short) and 4 (unstable) fail, 19999 and 61000 are out of range, 60000 is the reading
        app.device(2, 3, 2, 4, 19999, 61000, 60000, 20000);
        app.tap("circleDialView");
        assertTrue(app.external.isEmpty());
        shows("测试完毕");
        assertEquals("[搜索中, 已连接, 检测中, 失败, 检测中, 失败, 测试完毕]", states.toString());
        assertEquals("60 48", gauges());
        assertTrue(saved(), saved().matches("\\[2 60.0 48.0 \\S+]"));
    }

    @Test
    public void refusedBluetoothAndALostMeterGiveTheDialBack() throws Exception {
        onTestTab();
        app.bluetooth(false);
        app.tap("circleDialView");
        // A cancelled request must toast the failure, re-enable the dial and leave no scan
        // running.
        app.answer(Activity.RESULT_CANCELED, null);
        assertEquals("蓝牙开启失败,请重试", AppDriver.toast());
        assertTrue(app.view("circleDialView").isEnabled() && !scanning());

        app.bluetooth(true);
        app.device(2);
        app.tap("circleDialView");
        shows("检测中");
        // The meter leaves mid-reading; the toast and the state line are checked together, and no
        // reading thread may remain.
        app.deviceGone();
        assertEquals("连接失败 点击连接设备", AppDriver.toast() + " " + app.text("tv_type"));
        assertTrue(app.view("circleDialView").isEnabled() && !reading());
        app.device(2, 41000);
        app.tap("circleDialView");
        shows("测试完毕");
        assertEquals("41 32", gauges());
    }

    @Test
    public void aPhoneWithoutBluetoothLeNeverScans() throws Exception {
        String mobile = register();
        app.launch();
        // The LE feature is withdrawn after launch but before login, where the refusal toast is
        // expected.
        shadowOf(app.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        app.type("et_account", mobile);
        app.type("et_pass", "secret1");
        app.tap("rv_login");
        assertTrue(ShadowToast.showedToast("您的设备不支持蓝牙，无法进行测试"));
        app.type("tabhost", "test");
        app.bluetooth(true);
        app.device(2, 35800);
        app.tap("circleDialView");
        // Even with Bluetooth on and a meter in range, the tap must neither ask another app nor
        // scan.
        assertTrue(app.external.isEmpty() && !scanning());
        assertEquals("点击连接设备", app.text("tv_type"));
    }

    @Test
    public void theResultLinkShowsTheAdviceOrTheSampleWithoutTheServer() throws Exception {
        onTestTab();
        // An hour-old hand measure of 41 and 32 gives the advice page a previous reading to
        // compare with.
        StubServer.addMeasure(userId, "1", 41, 32, "武汉", new Date(System.currentTimeMillis() - 3600000));
        app.tap("tv_hand");
        app.bluetooth(true);
        app.device(2, 35800);
        app.tap("circleDialView");
        shows("测试完毕");
        app.tap("tv_see_result");
        app.waitFor(1000);
        assertTrue(app.current() instanceof AdviceActivity);
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals("手部 男 " + age + " 偏中性", texts("tv_position", "tv_sex", "tv_age", "tv_skin"));
        // The new reading is 35 and 28; the averages are (35 + 41) / 2 = 38 and (28 + 32) / 2 =
        // 30.
        assertEquals("35% 28% 35% 28% 平均水分：38 平均油分：30", texts("tv_frame_water", "tv_frame_oil", "tv_cv_water", "tv_cv_oil",
                "tv_averag_water", "tv_averag_oil"));
        // both changes are negative: the arrows turn down and the sign is dropped
        assertEquals("↓ 6% ↓ 4%", texts("tv_water_arrow", "tv_water_compare", "tv_oil_arrow", "tv_oil_compare"));
        // the marker of 35 lies between the marks 33 and 46
        float marker = app.view("tv_frame_water").getX() + app.view("tv_frame_water").getWidth() / 2f;
        assertTrue(marker > app.view("tv_33").getX() && marker < app.view("tv_46").getX() + app.view("tv_46").getWidth());
        // the rings have drawn their sweep and rest
        assertFalse(app.view("cv_warter").isDirty() || app.view("cv_oil").isDirty());

        app.back();
        // the server can't be reached: every connection goes through a proxy nobody listens on
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            app.tap("iv_disc");
            app.settle();
        } finally {
            // The default selector is swapped only around the tap and always restored, so later
            // requests reach the server again.
            ProxySelector.setDefault(direct);
        }
        assertTrue(app.current() instanceof AdviceActivity);
        // None of these values is this user's reading or average, so the page is filled without
        // the server's data.
        assertEquals("32% 26% 平均水分：36 平均油分：27 ↑ 12.9% ↓ 2.75%", texts("tv_frame_water", "tv_frame_oil", "tv_averag_water",
                "tv_averag_oil", "tv_water_arrow", "tv_water_compare", "tv_oil_arrow", "tv_oil_compare"));
    }

    @Test
    public void skinScoresFallIntoTheirTypes() throws Exception {
        onTestTab();
        // Scores and expected labels pair by index, with neighbours either side of a band edge,
        // such as 10 and 11 or 30 and 31.
        int[] scores = {0, 5, 11, 10, 16, 20, 31, 30, 36, 40};
        String[] types = {"敏感性", "偏敏感", "偏中性", "中  性", "偏油性", "油  性", "偏干性", "干  性", "偏混合性", "混合性"};
        for (int i = 0; i < scores.length; i++) {
            SharedPreferencesUtils.getInstance().putString("user_skin", String.valueOf(scores[i]));
            app.tap("iv_disc");
            assertEquals(scores[i] + " " + types[i], scores[i] + " " + app.text("tv_skin"));
            // onBackPressed and a short wait close the advice page before the next score is stored
            // and the page reopened.
            app.current().onBackPressed();
            app.waitFor(100);
        }
    }

    @Test
    public void sharingATemplateNeedsOneSelected() throws Exception {
        onTestTab();
        app.tap("iv_disc");
        app.tap("iv_right_menu");
        assertTrue(app.current() instanceof ShareAdviceActivity);
        RecyclerView rv = app.view("rv");
        assertEquals("4 2", rv.getAdapter().getItemCount() + " " + ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        app.tap("tv_sina");
        assertEquals("请选择模板", AppDriver.toast());
        touch(rv.getChildAt(0).findViewById(R.id.iv_check));
        touch(rv.getChildAt(1).findViewById(R.id.iv_check));
        // Checking the second template after the first leaves only index 1 checked.
        assertEquals(1, ((RvAdapter) rv.getAdapter()).isCheck());
        for (String platform : new String[]{"tv_sina", "tv_friend"}) {
            app.tap(platform);
            assertEquals("分享成功.", AppDriver.toast());
        }
        // The second template's eye opens its preview, whose URL ends in 2, one more than its
        // index.
        touch(rv.getChildAt(1).findViewById(R.id.iv_eye));
        assertTrue(app.current() instanceof PreviewActivity);
        assertEquals(Urls.PREVIEW + "2", shadowOf((WebView) app.view("web_view")).getLastLoadedUrl());
        app.back();
        app.tap("tv_cancle");
        assertTrue(app.current() instanceof AdviceActivity);
    }

    @Test
    public void theInfoIconOpensTheTestHelp() throws Exception {
        onTestTab();
        app.tap("iv_i");
        assertTrue(app.current() instanceof TestHelpActivity);
        assertEquals(4, ((ListView) app.view("lv")).getCount());
        assertEquals("0.this is question", app.text("tv_question"));
    }

    @Test
    public void theLocatedOrChosenCityIsShownAndSent() throws Exception {
        loggedIn();
        // The position is set before the test tab opens; the site label is expected to drop the
        // trailing 市 of the city name.
        app.location(30.59, 114.30, "武汉市");
        app.type("tabhost", "test");
        assertEquals("武汉", app.text("tv_site"));
        app.tap("tv_site");
        assertTrue(app.current() instanceof SelectCityActivity);
        // Row 3 of the city list replaces the located city, and the chosen city is stored with the
        // measure; part 0 is the neck, since no tab was tapped.
        app.type("lv_city", "3");
        assertEquals("长沙", app.text("tv_site"));
        app.bluetooth(true);
        app.device(2, 35800);
        app.tap("circleDialView");
        shows("测试完毕");
        assertEquals("[0 35.0 28.0 长沙]", saved());
    }
}
