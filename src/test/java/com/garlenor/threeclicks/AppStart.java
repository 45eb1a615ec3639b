package com.garlenor.threeclicks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a copy of its sample data, then the app as a device would, from the manifest's launcher intent, then does the host's part
 * for 20 seconds: it runs the main looper, brings each started activity to the front, prints it and
 * saves a PNG of it under target/screens/. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(18765, BackendServer.copyData());
        new File("target/screens").mkdirs();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        int screen = 0;
        // 40 rounds of 500 ms on the fake clock make up the 20 seconds; the 50 ms real sleep per
        // round adds about 2 s of wall time.
        for (int tick = 0; tick < 40; tick++) {
            if (next != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // This lets the work the new activity posted during setup run before it is printed
                // and drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                System.out.println("front: " + activity.getClass().getSimpleName());
                save(activity, new File("target/screens", ++screen + "-" + activity.getClass().getSimpleName() + ".png"));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // idleFor only moves the fake clock, so this real pause is what gives the backend and
            // other threads time to answer.
            Thread.sleep(50);
            // This takes one started activity per round; null leaves the current one in front.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        server.stop();
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so the decor view must already have been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
