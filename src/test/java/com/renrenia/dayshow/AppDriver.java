package com.renrenia.dayshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.renrenia.dayshow.main.RBLService;
import com.renrenia.dayshow.util.LocationUtil;
import com.renrenia.dayshow.util.Md5Util;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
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
    /** Intents of started activities that are not the app's own (Bluetooth enable, camera, ...). */
    public final List<Intent> external = new ArrayList<>();
    private Meter meter;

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

    /** Posts a form to the server as the app does, e.g. post("common/sendCode", "mobile", "13800001111"); gives its answer. */
    public static String post(String action, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers the phone on the server with this password and profile (key, value, ...); gives the user's id. */
    public static String register(String mobile, String password, String... profile) throws IOException {
        post("common/sendCode", "mobile", mobile);
        List<String> form = new ArrayList<>(Arrays.asList("mobile", mobile, "code", StubServer.sentCode(mobile), "password", Md5Util.md5(password)));
        form.addAll(Arrays.asList(profile));
        return id(post("common/register", form.toArray(new String[0])));
    }

    /** Frees the stand-in platform account from whichever user holds it, so that its next login is a first one. */
    public static void free(String openId, String platform) throws IOException {
        post("common/unbind", "userId", id(post("common/login", "openId", openId, "platform", platform)), "platform", platform);
    }

    private static String id(String answer) {
        return answer.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity launch() {
        // the phone has Bluetooth LE
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // it has a card, and a media store
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // bindService creates the manifest's service and hands over its onBind binder, unbinding destroys it
        System.setProperty("robolectric.bindRealServices", "true");
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        open(intent);
        settle();
        return current();
    }

    /** Opens one of the app's own activities as the system would, e.g. start("personal.BindInfoActivity"). */
    public Activity start(String className) {
        return start(new Intent().setClassName(app(), app().getPackageName() + "." + className));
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
        if (meter != null) meter.advertise();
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
            View v = inSight(roots.get(i), id);
            if (v == null) v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        return null;
    }

    /** Of the views with this id (e.g. one on each page of a pager), the first within the screen's width. */
    private View inSight(View v, int id) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (v.getId() == id && v.isShown() && at[0] + v.getWidth() > 0 && at[0] < app().getResources().getDisplayMetrics().widthPixels) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = inSight(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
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
        if (v instanceof StickyListHeadersListView) v = ((StickyListHeadersListView) v).getWrappedList();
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

    /** A finger drags the view this many pixels sideways, slowly, and lets go. */
    public void drag(String idName, float dx) {
        View v = view(idName);
        if (v == null) throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y, 0));
        waitFor(400);
    }

    /** Another app's answer that hands over a plain picture of this colour: as the "data" extra (camera, crop) and by its address (album). */
    public static Intent picture(int colour) {
        Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return new Intent().putExtra("data", b).setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, colour & 0xFFFFFF));
    }

    /** Answers the newest request to another app (Bluetooth enable, camera, album, crop) as that app would. */
    public void answer(int resultCode, Intent data) {
        Intent request = external.remove(external.size() - 1);
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction()) && resultCode == Activity.RESULT_OK) bluetooth(true);
        shadowOf(current()).receiveResult(request, resultCode, data);
        settle();
    }

    /** Switches the phone's Bluetooth on or off. */
    public void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** A meter named "MyService" in range: a scan finds it; connected, it answers reads with these readings in turn, one a second. */
    public void device(int... readings) {
        meter = new Meter(readings);
    }

    /** The meter goes out of range: the open connection to it drops. */
    public void deviceGone() {
        List<BluetoothGatt> gatts = shadowOf(meter.device).getBluetoothGatts();
        shadowOf(gatts.get(gatts.size() - 1)).notifyDisconnection(meter.device.getAddress());
        meter = null;
        settle();
    }

    /** The phone's last known position, and the city its geocoder gives for it. */
    public void location(double latitude, double longitude, String city) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(city);
        // the AMap stand-in asks its own Geocoder, made when the app starts
        Object client = ReflectionHelpers.getStaticField(LocationUtil.class, "mLocationClient");
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "mGeocoder")).setFromLocation(Collections.singletonList(address));
    }

    /** The meter's RX characteristic: Robolectric's GATT checks its properties at the start of every read, and the meter answers then. */
    private static class Meter extends BluetoothGattCharacteristic {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("20:16:05:12:00:01");
        final int[] readings;
        int next;
        long since;

        Meter(int[] readings) {
            super(RBLService.UUID_BLE_SHIELD_RX, PROPERTY_READ, PERMISSION_READ);
            this.readings = readings;
            final BluetoothGattService service = new BluetoothGattService(RBLService.UUID_BLE_SHIELD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(this);
            shadowOf(device).setName("MyService");
            shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                @Override
                public void onNewGattConnection(final BluetoothGatt gatt) {
                    shadowOf(gatt).addDiscoverableService(service);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start();
                            shadowOf(gatt).notifyConnection(device.getAddress());
                        }
                    }, 500);
                }
            });
        }

        /** Each connection measures anew: the first reading comes a second after it. */
        synchronized void start() {
            next = 0;
            mValue = null;
            since = SystemClock.uptimeMillis();
        }

        /** While the phone scans, the meter's advertisement reaches it. */
        void advertise() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) return;
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, new byte[0]);
            }
        }

        @Override
        public int getProperties() {
            try {
                Thread.sleep(10); // a read over the air
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            synchronized (this) {
                if (next < readings.length && SystemClock.uptimeMillis() >= since + 1000) {
                    mValue = ByteBuffer.allocate(4).putInt(readings[next++]).array();
                    since = SystemClock.uptimeMillis();
                }
            }
            return super.getProperties();
        }
    }

    /** The phone's media store, as far as the camera request needs it: it files the picture to be taken. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    public String text(String idName) {
        TextView v = view(idName);
        return v == null ? null : v.getText().toString();
    }

    /** Whether any line of the device log holds this text. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the screen once, as the display does every frame: views that animate in draw() move on. */
    private void drawFrame() {
        View decor = current().getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        // a new bitmap each frame: Robolectric's LEGACY canvas adds every bitmap drawn to its target's description
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (View root : windows()) {
            frameTime(root);
            root.draw(canvas);
        }
        frame.recycle();
    }

    /** The frame's time, which ViewRootImpl gives a window before drawing it: view animations are drawn as of it. */
    private static void frameTime(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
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
            frameTime(root);
            root.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
