package com.renrenia.dayshow;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): runs the manifest's launcher activity, then the steps of -Dsteps, and writes a picture of
 * the screen after each into target/screen-NN.png (the build directory). A step is `id` (tap), `id=text` (type, or pick a tab, page or
 * list item), `back`, `answer=resultCode[,#colour]` (another app's answer to
 * the newest request, e.g. -1 for yes to the Bluetooth request; with a colour it hands over a picture of it),
 * `drag=id,dx` (a finger drags that view dx pixels sideways), `open=class` (opens the app's activity
 * com.renrenia.dayshow.class as the system would), `wait=millis`, `bluetooth=on|off`,
 * `device=reading,...` (the meter in range, answering these readings), `device=off` (it goes out of range) or
 * `location=lat,lon,city` (the phone's position); steps are separated by `;`.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("server: " + AppDriver.BASE_URL);
        app.launch();
        String steps = System.getProperty("steps", "").trim();
        String[] list = steps.isEmpty() ? new String[0] : steps.split(";");
        for (int n = 0; n <= list.length; n++) {
            if (n > 0) {
                String step = list[n - 1].trim();
                int eq = step.indexOf('=');
                if (step.equals("back")) {
                    app.back();
                } else if (step.startsWith("answer=")) {
                    String[] answer = step.substring(7).split(",");
                    app.answer(Integer.parseInt(answer[0].trim()), answer.length > 1 ? AppDriver.picture(Color.parseColor(answer[1].trim())) : null);
                } else if (step.startsWith("drag=")) {
                    String[] drag = step.substring(5).split(",");
                    app.drag(drag[0].trim(), Float.parseFloat(drag[1].trim()));
                } else if (step.startsWith("open=")) {
                    app.start(step.substring(5).trim());
                } else if (step.startsWith("wait=")) {
                    app.waitFor(Long.parseLong(step.substring(5)));
                } else if (step.startsWith("bluetooth=")) {
                    app.bluetooth(step.equals("bluetooth=on"));
                } else if (step.equals("device=off")) {
                    app.deviceGone();
                } else if (step.startsWith("device=")) {
                    String[] readings = step.substring(7).split(",");
                    int[] values = new int[readings.length];
                    for (int i = 0; i < values.length; i++) values[i] = Integer.parseInt(readings[i].trim());
                    app.device(values);
                } else if (step.startsWith("location=")) {
                    String[] at = step.substring(9).split(",", 3);
                    app.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]), at[2]);
                } else if (eq > 0) {
                    app.type(step.substring(0, eq), step.substring(eq + 1));
                } else {
                    app.tap(step);
                }
            }
            if (app.current() == null) {
                System.out.println(String.format("%02d %s -> the app has closed", n, list[n - 1].trim()));
                break;
            }
            File png = new File(System.getProperty("buildDirectory", "target"), String.format("screen-%02d.png", n));
            app.shoot(png);
            System.out.println(String.format("%02d %s -> %s, toast: %s, picture: %s", n, n == 0 ? "start" : list[n - 1].trim(),
                    app.current().getClass().getSimpleName(), AppDriver.toast(), png));
        }
    }
}
