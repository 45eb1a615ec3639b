/*
 * Checks the app's first moments under Robolectric. The database session answers a query, and the
 * splash screen, started from the launcher intent, then starts the login screen once the main
 * looper has run.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.garlenor.threeclicks.activity.LoginActivity;
import com.garlenor.threeclicks.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appOpensItsDatabaseAndSplashHandsOffToLogin() {
        // Querying the note table shows that the application's DAO session exists before any
        // activity is built.
        assertNotNull(ThreeClicksApp.getDaoSession().getNoteDao().loadAll());

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garlenor.psoriasisbox");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // The splash's hand-off runs on the main looper; idling three seconds of fake time runs
        // whatever it posted within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
