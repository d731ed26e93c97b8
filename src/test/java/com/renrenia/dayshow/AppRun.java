package com.renrenia.dayshow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): runs the manifest's launcher activity, then the steps of -Dsteps, and writes a picture of
 * the screen after each into target/screen-NN.png (the build directory). A step is `id` (tap), `id=text` (type, or pick a tab, page or
 * list item), `back`, `answer=resultCode` (another app's answer to
 * the newest request, e.g. -1 for yes to the Bluetooth request) or `wait=millis`; steps are separated by `;`.
 */
@RunWith(RobolectricTestRunner.class)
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
                    app.answer(Integer.parseInt(step.substring(7)), null);
                } else if (step.startsWith("wait=")) {
                    app.waitFor(Long.parseLong(step.substring(5)));
                } else if (eq > 0) {
                    app.type(step.substring(0, eq), step.substring(eq + 1));
                } else {
                    app.tap(step);
                }
            }
            File png = new File(System.getProperty("buildDirectory", "target"), String.format("screen-%02d.png", n));
            app.shoot(png);
            System.out.println(String.format("%02d %s -> %s, toast: %s, picture: %s", n, n == 0 ? "start" : list[n - 1].trim(),
                    app.current().getClass().getSimpleName(), AppDriver.toast(), png));
        }
    }
}
