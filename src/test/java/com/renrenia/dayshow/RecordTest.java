/*
 * Drives the app's record screens against a stub server and checks what the cards, tabs and charts
 * show. Each test registers a new user and posts moisture readings with chosen times through
 * add(), which also keeps those times in readings. It then logs in and launches, so readings
 * should be posted before a page loads them. start(), title() and count() rebuild, from the same
 * clock, the tab titles and reading counts the detail screen should show, and card() and chart()
 * read the shown values back.
 */
package com.renrenia.dayshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.renrenia.dayshow.record.RecordDetailActivity;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class RecordTest {

    private static final String NECK = "0", HAND = "1", FACE = "2";
    private final AppDriver app = new AppDriver();
    private final LocalDate today = LocalDate.now();
    private String user;
    private final Map<String, List<LocalDateTime>> readings = new HashMap<>();

    {
        // Every part gets a list here, so add() and count() never meet a missing key; JUnit builds
        // a new instance for each test, so the lists start empty.
        for (String part : new String[]{NECK, HAND, FACE}) readings.put(part, new ArrayList<LocalDateTime>());
    }

    @Test
    public void todayWeekAndMonthPagesFillTheCardsWhenShown() throws IOException {
        register();
        add(NECK, 20, LocalDateTime.now());
        add(NECK, 30, LocalDateTime.now());
        add(HAND, 40, LocalDateTime.now());
        logIn();
        // Neck averages its two readings, (20 + 30) / 2 = 25; face has none and shows 0%, and with
        // no earlier readings each comparison is +0.0%.
        assertEquals("干燥 25% +0.0%", card("neck"));
        assertEquals("正常 40% +0.0%", card("hand"));
        assertEquals("无数据 0% +0.0%", card("face"));
        // Posted after launch, so the face card shows it only once a page loads again; stepping to
        // the week page, the month page and back to today checks that each page refetches when
        // shown.
        add(FACE, 60, LocalDateTime.now());
        for (String page : new String[]{"1", "2", "0"}) {
            app.type("view_pager", page);
            assertEquals("湿润 60% +0.0%", card("face"));
            assertEquals("干燥 25% +0.0%", card("neck"));
        }
    }

    @Test
    public void eachPageComparesWithItsOwnPreviousPeriod() throws IOException {
        register();
        for (String part : new String[]{NECK, HAND, FACE}) {
            add(part, 40, LocalDateTime.now());
        }
        // Each older reading falls only in the period that one page compares with: yesterday for
        // the day page, seven days back (always the previous Monday-based week) for the week page,
        // and the first of last month for the month page.
        add(NECK, 30, today.minusDays(1).atTime(12, 0));
        add(HAND, 50, today.minusDays(7).atTime(12, 0));
        add(FACE, 20, today.withDayOfMonth(1).minusMonths(1).atTime(12, 0));
        logIn();
        // Comparisons are differences in percentage points: neck 40 - 30 = +10.0%, while hand and
        // face have nothing yesterday, which gives +0.0% rather than +40.0%.
        assertEquals("正常 40% +10.0%", card("neck"));
        assertEquals("正常 40% +0.0%", card("hand"));
        assertEquals("正常 40% +0.0%", card("face"));
        app.type("view_pager", "1");
        assertEquals("正常 40% -10.0%", card("hand"));
        assertEquals("正常 40% +0.0%", card("face"));
        app.type("view_pager", "2");
        assertEquals("正常 40% +20.0%", card("face"));
    }

    @Test
    public void aCardOpensSevenDaysOfItsPartAndTheMenuSwitchesThePart() throws IOException {
        register();
        add(FACE, 30, LocalDateTime.now());
        add(FACE, 50, LocalDateTime.now());
        add(NECK, 60, today.minusDays(1).atTime(12, 0));
        logIn();
        app.tap("cv_face");
        assertTrue(app.current() instanceof RecordDetailActivity);
        assertEquals("脸部记录", app.text("tv_title"));
        assertEquals("2次测试", app.text("tv_times"));
        // The average of 30 and 50; the oil value 32% is 0.8 × 40, the oil that add() posts.
        assertEquals("40", app.text("tv_water"));
        assertEquals("40% 32%", app.text("tv_cv_water") + " " + app.text("tv_cv_oil"));
        assertEquals("正常", app.text("tv_result2"));
        // The two readings padded with a zero at each end; the single neck reading below gives
        // three points.
        assertEquals("[0.0, 30.0, 50.0, 0.0]", chart().toString());
        // Page 5 is yesterday, which has no face reading, so the water value is hidden by alpha 0
        // and the chart has no data.
        app.type("view_pager", "5");
        assertEquals("0次测试", app.text("tv_times"));
        assertEquals(0f, app.view("tv_water").getAlpha(), 0f);
        assertNull(chart());

        // The menu switches the part but keeps the page: neck's only reading is yesterday's, and
        // page 5 shows it.
        app.tap("iv_right_menu");
        app.type("lv_spinner", "2");
        assertEquals("颈部记录", app.text("tv_title"));
        assertEquals("颈部滋润程度 1次测试 滋润", app.text("tv_type1") + " " + app.text("tv_times") + " " + app.text("tv_result2"));
        assertEquals("[0.0, 60.0, 0.0]", chart().toString());
        app.type("view_pager", "6");
        assertEquals("0次测试 0% 0%", app.text("tv_times") + " " + app.text("tv_cv_water") + " " + app.text("tv_cv_oil"));
        assertNull(chart());
    }

    @Test
    public void everyPeriodsCardsOpenTheirPartWithSevenPagesEndingNow() throws IOException {
        register();
        LocalDate monday = today.with(DayOfWeek.MONDAY), first = today.withDayOfMonth(1);
        // readings at the edges of the day (neck), week (hand) and month (face) spans
        add(NECK, 40, today.atStartOfDay());
        // One second before midnight lands on the previous page, since count() uses half-open
        // spans; neck counts 1 on page 6 and 1 on page 5, and hand and face count 2 and 1.
        add(NECK, 40, today.atStartOfDay().minusSeconds(1));
        add(HAND, 40, monday.atStartOfDay());
        add(HAND, 40, monday.plusDays(6).atTime(23, 0));
        add(HAND, 40, monday.atStartOfDay().minusSeconds(1));
        add(FACE, 40, first.atStartOfDay());
        add(FACE, 40, first.plusMonths(1).minusDays(1).atTime(23, 0));
        add(FACE, 40, first.atStartOfDay().minusSeconds(1));
        logIn();
        // cards, parts and titles match by index; edges names the part whose readings sit on the
        // boundary of period 0, 1 or 2.
        String[] cards = {"cv_face", "cv_neck", "cv_hand"}, parts = {FACE, NECK, HAND}, titles = {"脸部记录", "颈部记录", "手部记录"};
        String[] edges = {NECK, HAND, FACE};
        for (int period = 0; period < 3; period++) {
            app.type("view_pager", String.valueOf(period));
            List<String> expected = new ArrayList<>();
            // All three cards of a period must show the same seven tab titles, ending with the
            // current span.
            for (int page = 0; page < 7; page++) expected.add(title(period, start(period, page)));
            for (int c = 0; c < 3; c++) {
                app.tap(cards[c]);
                assertEquals(titles[c], app.text("tv_title"));
                TabLayout tabs = app.view("tab_layout");
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < tabs.getTabCount(); i++) shown.add(tabs.getTabAt(i).getText().toString());
                assertEquals(expected, shown);
                assertEquals(6, ((ViewPager) app.view("view_pager")).getCurrentItem());
                if (parts[c].equals(edges[period])) {
                    assertEquals(count(parts[c], period, 6) + "次测试", app.text("tv_times"));
                    app.type("view_pager", "5");
                    assertEquals(count(parts[c], period, 5) + "次测试", app.text("tv_times"));
                }
                app.back();
            }
        }
    }

    /** The first day of page 0..6 (6: the newest) of the day, week or month pages. */
    private LocalDate start(int period, int page) {
        // with(DayOfWeek.MONDAY) stays in the same Monday-to-Sunday week, so on a Sunday it goes
        // back six days; week page 4 starts two Mondays before this week's.
        int back = 6 - page;
        return period == 0 ? today.minusDays(back) : period == 1 ? today.with(DayOfWeek.MONDAY).minusWeeks(back)
                : today.withDayOfMonth(1).minusMonths(back);
    }

    /**
     * Day pages show month and day, week pages their Monday and the Sunday six days later, which
     * may fall in the next month, and month pages the month alone.
     */
    private static String title(int period, LocalDate start) {
        String day = start.getMonthValue() + "月" + start.getDayOfMonth() + "日";
        LocalDate sunday = start.plusDays(6);
        return period == 0 ? day : period == 1 ? day + "-" + sunday.getMonthValue() + "月" + sunday.getDayOfMonth() + "日"
                : start.getMonthValue() + "月";
    }

    /**
     * Counts the part's readings in the span from the page's first day up to one period later: a
     * reading exactly at the start counts, and one at the next span's start does not.
     */
    private int count(String part, int period, int page) {
        LocalDateTime from = start(period, page).atStartOfDay();
        LocalDateTime to = period == 0 ? from.plusDays(1) : period == 1 ? from.plusWeeks(1) : from.plusMonths(1);
        int n = 0;
        for (LocalDateTime t : readings.get(part)) {
            if (!t.isBefore(from) && t.isBefore(to)) n++;
        }
        return n;
    }

    private void register() throws IOException {
        // Eight digits from the microsecond clock, taken modulo 10^8, vary the mobile number from
        // test to test.
        String mobile = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        user = AppDriver.register(mobile, "x", "year", "1990", "weight", "50", "height", "160", "gender", "0", "skin", "1");
    }

    private void add(String part, double moisture, LocalDateTime at) {
        // Kept locally for count(); the local time goes through the system zone to make the Date
        // that is posted.
        readings.get(part).add(at);
        StubServer.addMeasure(user, part, moisture, moisture * 0.8, "北京", Date.from(at.atZone(ZoneId.systemDefault()).toInstant()));
    }

    /** Logs in as LoginActivity does and opens the app on the record tab (today's page). */
    private void logIn() {
        // These must be stored before launch(), since the launcher reads them to choose between
        // login and the main screen.
        SharedPreferencesUtils.getInstance().putString("user_id", user);
        SharedPreferencesUtils.getInstance().putBoolean("is_login", true);
        app.launch();
    }

    private String card(String part) {
        return app.text("tv_" + part + "_skin") + " " + app.text("tv_" + part + "_water") + " " + app.text("tv_" + part + "_compare");
    }

    /** The moisture line of the page's chart, or null when the chart has no data. */
    private List<Float> chart() {
        LineChart chart = app.view("chart");
        if (chart.getLineData() == null) return null;
        List<Float> values = new ArrayList<>();
        for (Entry e : chart.getLineData().getDataSets().get(0).getYVals()) values.add(e.getVal());
        return values;
    }
}
