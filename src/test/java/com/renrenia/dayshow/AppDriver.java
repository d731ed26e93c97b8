package com.renrenia.dayshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric as a user would: the manifest's launcher, taps and typing on views found by
 * their id names, the activities the app starts and finishes, and the server replacement it talks to.
 */
public class AppDriver {

    /** The server the app talks to: -Ddayshow.baseUrl, or the replacement started in this JVM. */
    public static final String BASE_URL = server();

    private static final long FRAME = 16;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Bitmap frame;
    /** Intents of started activities that are not the app's own (Bluetooth enable, camera, ...). */
    public final List<Intent> external = new ArrayList<>();

    private static String server() {
        String url = System.getProperty("dayshow.baseUrl");
        if (url == null) {
            try {
                url = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("dayshow.baseUrl", url);
        }
        return url;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity launch() {
        // the phone has Bluetooth LE
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        open(intent);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets time pass: the main looper runs, requests in flight end, started activities open, finished ones close. */
    public void settle() {
        waitFor(1000);
    }

    public void waitFor(long millis) {
        for (long t = 0; t < millis; t += FRAME) {
            step(FRAME);
        }
    }

    /** Lets time pass until the condition holds; false when it does not within ten seconds of real time. */
    public boolean waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) return false;
                step(FRAME);
                Thread.sleep(5);
            }
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        long end = System.currentTimeMillis() + 10000;
        while (requestInFlight() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                open(next);
            } else {
                external.add(next);
            }
        }
        if (!stack.isEmpty()) drawFrame();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                if (i == stack.size()) {
                    c.pause().stop().destroy();
                    if (i > 0) stack.get(i - 1).restart().resume().windowFocusChanged(true);
                } else {
                    c.destroy();
                }
            }
        }
    }

    /** Opens an activity of the app on top, as the system does: the one below is paused and stopped. */
    private void open(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.windowFocusChanged(false).pause();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.stop();
    }

    /** Retrofit names its worker thread after the request while it runs. */
    private static boolean requestInFlight() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")) return true;
        }
        return false;
    }

    /** The view with this id name in the topmost window that has it: a popup, a dialog, then the activity. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) id = app().getResources().getIdentifier(idName, "id", "android");
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        return null;
    }

    /** The window roots above the current activity's stack: its decor view, then dialogs and popups opened since. */
    private List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> all = new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"));
        View decor = current().getWindow().getDecorView();
        int from = all.indexOf(decor);
        List<View> roots = new ArrayList<>();
        roots.add(decor);
        for (int i = from + 1; i < all.size(); i++) {
            if (all.get(i).isShown()) roots.add(all.get(i));
        }
        return roots;
    }

    /** A finger's tap in the middle of the view. */
    public void tap(String idName) {
        View v = view(idName);
        if (v == null) throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        settle();
    }

    /** Types into a text field; picks a tab of a tab host, a page of a pager, an item of a list. */
    public void type(String idName, String text) {
        View v = view(idName);
        if (v == null) throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
        if (v instanceof TabHost) {
            ((TabHost) v).setCurrentTabByTag(text);
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(Integer.parseInt(text));
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            int position = Integer.parseInt(text);
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        } else {
            ((TextView) v).setText(text);
        }
        settle();
    }

    /** Answers the newest request to another app (Bluetooth enable, camera, album, crop) as that app would. */
    public void answer(int resultCode, Intent data) {
        Intent request = external.remove(external.size() - 1);
        shadowOf(current()).receiveResult(request, resultCode, data);
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    public String text(String idName) {
        TextView v = view(idName);
        return v == null ? null : v.getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the screen once, as the display does every frame: views that animate in draw() move on. */
    private void drawFrame() {
        View decor = current().getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        if (frame == null) frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (View root : windows()) {
            root.draw(canvas);
        }
    }

    /** Writes a picture of what the screen shows (the activity, then its dialogs and popups) as a PNG. */
    public void shoot(File png) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            canvas.save();
            if (root != decor) {
                canvas.drawColor(Color.argb(96, 0, 0, 0));
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                if ((lp.gravity & Gravity.CENTER) == Gravity.CENTER) {
                    at[0] = (decor.getWidth() - root.getWidth()) / 2;
                    at[1] = (decor.getHeight() - root.getHeight()) / 2;
                }
                canvas.translate(at[0], at[1]);
            }
            root.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
