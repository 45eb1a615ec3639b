package com.garlenor.threeclicks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.garlenor.threeclicks.activity.NotepadsLibraryActivity;
import com.garlenor.threeclicks.daogenerator.model.Event;
import com.garlenor.threeclicks.sync.SyncService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendData;
import backend.BackendServer;

/**
 * Starts the backend stand-in on R.string.server's port, on its own copy of the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer server;
    protected BackendData data;
    /**
     * Runs this test's AsyncTasks one at a time, as AsyncTask's static serial executor would, but
     * on a thread of the test's own, so that no task of one test holds up the next one's.
     */
    private final ThreadPoolExecutor asyncTasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "test-async-task");
                // A daemon thread keeps a task still running after shutdownNow from holding the
                // JVM open.
                t.setDaemon(true);
                return t;
            }, new ThreadPoolExecutor.DiscardPolicy());

    @Before
    public void startServer() throws Exception {
        // This must happen before anything in the test starts an AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
        // FileProvider keeps the folders it found in its first use; each test has other folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        data = new BackendData(BackendServer.copyData());
        // The server starts only after prepare, so its first request already sees the edits.
        prepare(data);
        // This port must match the port in R.string.server.
        server = BackendServer.start(18765, data.dir());
    }

    /** Edits this test's copy of the data before the server starts. */
    protected void prepare(BackendData data) throws Exception {
    }

    @After
    public void stopServer() throws InterruptedException {
        // The tasks already queued (image downloads among them) end before the server stops; tasks
        // that they start from now on are dropped.
        asyncTasks.shutdown();
        // Queued tasks get up to 60 s; after that shutdownNow interrupts the running task and
        // drops the rest.
        asyncTasks.awaitTermination(60, TimeUnit.SECONDS);
        asyncTasks.shutdownNow();
        server.stop();
        // LocalBroadcastManager outlives the test's application: drop it, with this test's receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Logs in as jan@example.com and runs a full sync; as the host would, it creates SyncService
     * and hands its binder to the activities that bind it.
     */
    protected static void logInAndSync() {
        // commit writes at once, unlike apply, so the service reads the token when it starts.
        prefs().edit().putString("api_token", "jan-preset-token").commit();
        createSyncServiceForBind();
        // is_synced turns true at the end of the full sync.
        pumpUntil(() -> prefs().getBoolean("is_synced", false));
    }

    /** The host's part when a client binds SyncService while none is bound: a new service, bound (which syncs). */
    protected static SyncService createSyncServiceForBind() {
        Application app = RuntimeEnvironment.getApplication();
        SyncService service = Robolectric.setupService(SyncService.class);
        // bindService calls for this component then get this binder; without it, no bind would
        // connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        return service;
    }

    /** Shows a note as the library shows a diff sync's news note, and returns its dialog. */
    protected static Dialog showNewsNote(long noteId) {
        NotepadsLibraryActivity library = Robolectric.buildActivity(NotepadsLibraryActivity.class).setup().get();
        // The action and the extra must match what the library's receiver listens for.
        LocalBroadcastManager.getInstance(library).sendBroadcast(new Intent("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC")
                .putExtra("push_notification_note_id", noteId));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest dialog is returned, so dialogs shown earlier are ignored.
        return ShadowDialog.getLatestDialog();
    }

    /** How many stored events carry this event name. */
    protected static long countEvents(String name) {
        return countEvents(name, "");
    }

    /** How many stored events carry this event name and this object id. */
    protected static long countEvents(String name, long objectId) {
        // The comma keeps id 1 from matching "\"object_id\":12,". It also means object_id is found
        // only when another field follows it.
        return countEvents(name, "\"object_id\":" + objectId + ",");
    }

    private static long countEvents(String name, String alsoContained) {
        // The name is matched with its quotes, so "video" does not count events named
        // "video_open".
        return ThreeClicksApp.getDaoSession().getEventDao().loadAll().stream().map(Event::getData)
                .filter(d -> d.contains("\"" + name + "\"") && d.contains(alsoContained)).count();
    }

    /**
     * Runs the main looper, where Volley delivers its answers, until done holds (60 s at most). The
     * fake clock moves 1 ms a round, so timers of the app do not run ahead of the answers.
     */
    protected static void pumpUntil(BooleanSupplier done) {
        // Each round takes at least 20 ms of real time, so there are at most 3000 rounds and the
        // fake clock moves at most 3 s before the failure.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            // Checked after the idle, so answers delivered in this round already count.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
