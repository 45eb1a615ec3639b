/*
 * Checks how the paragraphs of a synced page behave. Text paragraphs render HTML into a WebView
 * and route links; image paragraphs follow a link or open the gallery. Page paragraphs unpack an
 * archive and show its index, and splashscreen paragraphs open by an interval and close after a
 * countdown. prepare rewrites the backend's page archive, openPage and buildPage launch
 * MainActivity with parent and root ids, and paragraph finds a view by its note-id fragment tag.
 * These helpers are package-visible and reused by other tests.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garlenor.threeclicks.activity.BrowserActivity;
import com.garlenor.threeclicks.activity.GalleryActivity;
import com.garlenor.threeclicks.activity.InternalSplashScreenActivity;
import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.fragment.ContentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import backend.BackendData;

/**
 * Runs with Robolectric's native graphics, so images and drawables are backed by real rendering
 * for the Picasso and pinch checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParagraphTest extends BackendTestBase {

    /** The page archive starts with a file in a folder that it lists no entry for. */
    @Override
    protected void prepare(BackendData data) throws Exception {
        // The whole archive is read into memory first, because opening the output stream truncates
        // the same path.
        Path zip = data.mediaDir().resolve("page.zip");
        byte[] original = Files.readAllBytes(zip);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip));
             ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(original))) {
            // This first entry sits under notes/ with no directory entry of its own, so unpacking
            // must create the parent folder itself.
            out.putNextEntry(new ZipEntry("notes/readme.txt"));
            out.write("notes".getBytes(StandardCharsets.UTF_8));
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Fresh entries copy only the names, so sizes and compression are recomputed on
                // write; transferTo copies the current entry up to its end.
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.transferTo(out);
            }
        }
    }

    /**
     * setup drives the activity through create, start and resume before it is returned.
     */
    static ActivityController<MainActivity> buildPage(long pageId, long rootId) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("parent_id", pageId).putExtra("root_id", rootId)).setup();
    }

    static MainActivity openPage(long pageId, long rootId) {
        return buildPage(pageId, rootId).get();
    }

    static View paragraph(MainActivity main, long noteId) {
        // Each paragraph's fragment is tagged with its note id written as a string.
        return main.getFragmentManager().findFragmentByTag(String.valueOf(noteId)).getView();
    }

    static long shownNoteId(MainActivity main) {
        // Idles the main looper first, so a navigation queued by a click or link is applied before
        // the content fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ContentFragment) main.getFragmentManager().findFragmentByTag(ContentFragment.TAG)).getNoteId();
    }

    static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, which lets a test assert that no activity opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Lets Picasso load the image and deliver it in its batch, 200 ms later. */
    static void pumpPicasso(ImageView image) {
        // Advances the main clock in 10 ms steps until a drawable is set, so a delayed delivery is
        // reached without jumping far past it.
        pumpUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void textParagraphShowsItsHtmlAndHandsLinksOn() {
        logInAndSync();
        MainActivity main = openPage(2, 1);
        WebView web = paragraph(main, 10).findViewById(R.id.paragraph_text);
        // The asset folder is the base URL, so relative references such as styles.css resolve
        // against bundled assets.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("styles.css") && html.contains("to the demo library"));

        // Calls the client as a tapped link would. An https address must open BrowserActivity with
        // the address in url_address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/a", browser.getStringExtra("url_address"));

        // A long press on the paragraph's root view opens the info dialog.
        paragraph(main, 10).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParagraphInfoDialog);

        // A link in the app's own scheme with an objectID navigates inside MainActivity instead,
        // showing note 14.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "threeclicks://open?objectID=14");
        assertEquals(14, shownNoteId(main));
    }

    @Test
    public void imageParagraphFollowsItsLinkOrZoomsInTheGallery() {
        logInAndSync();
        MainActivity main = openPage(2, 1);
        ImageView image = paragraph(main, 11).findViewById(R.id.paragraph_image);
        pumpPicasso(image);
        image.performClick();
        // While note 11 has a photo link, clicking the image shows note 16.
        assertEquals(16, shownNoteId(main));

        NoteDao notes = ThreeClicksApp.getDaoSession().getNoteDao();
        Note note = notes.load(11L);
        // Removing the link is what should switch the click to zooming. The stored 11_photo file
        // is deleted too before the page is reopened.
        note.setPhoto_link(null);
        notes.update(note);
        RuntimeEnvironment.getApplication().deleteFile("11_photo");
        main = openPage(2, 1);
        image = paragraph(main, 11).findViewById(R.id.paragraph_image);
        pumpPicasso(image);
        image.performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), zoom.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, zoom).setup().get();
        ImageView zoomed = gallery.findViewById(R.id.zoomed_image);
        pumpPicasso(zoomed);
        // Fingers moving from 600 to 200 pixels apart make a zoom out, which the gallery must
        // answer by finishing.
        pinch(zoomed, 600, 200);
        assertTrue(gallery.isFinishing());
    }

    /** Two fingers moving from `from` to `to` pixels apart, as a pinch. */
    private static void pinch(View view, int from, int to) {
        // Both fingers stay on a horizontal line through the view's centre; only their distance
        // changes.
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs id 1, since both properties would otherwise share id 0.
        props[1].id = 1;
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, props, cx, cy, from));
        // The pointer index is shifted into the action bits, so the event reports that pointer 1
        // went down.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, cx, cy, from));
        // Moves in 20 px steps with timestamps 20 ms apart. From 600 to 200 this sends 21 moves,
        // the last exactly at 200.
        for (int d = from; d >= to; d -= 20) {
            view.dispatchTouchEvent(event(t += 20, MotionEvent.ACTION_MOVE, 2, props, cx, cy, d));
        }
        // The final pointer-up and up events reuse the last move's time and distance.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, cx, cy, to));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, props, cx, cy, to));
    }

    private static MotionEvent event(long time, int action, int count, MotionEvent.PointerProperties[] props, float cx, float cy, int distance) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // With centre x 300 and distance 600, the pointers sit at x 0 and x 600.
        coords[0].x = cx - distance / 2f;
        coords[0].y = cy;
        coords[1].x = cx + distance / 2f;
        coords[1].y = cy;
        // Down time and event time are equal, and precision is 1 with all other fields zero. With
        // count 1, only the first pointer is carried.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pageParagraphShowsTheUnpackedIndex() {
        logInAndSync();
        MainActivity main = openPage(5, 1);
        WebView web = paragraph(main, 17).findViewById(R.id.paragraph_content);
        String url = shadowOf(web).getLastLoadedUrl();
        // The index must be loaded from a folder named after note 17.
        assertTrue(url, url.endsWith("/17/index.html"));
        assertTrue(new java.io.File(main.getFilesDir(), "17/index.html").exists());
        // Proves that a folder absent from the archive's entries was created while unpacking.
        assertTrue(new java.io.File(main.getFilesDir(), "17/notes/readme.txt").exists());
    }

    @Test
    public void splashscreenParagraphOpensByItsRulesAndClosesAfterItsCountdown() throws Exception {
        logInAndSync();
        NoteDao notes = ThreeClicksApp.getDaoSession().getNoteDao();
        Note splash = notes.load(43L);
        // With an open interval of 2, the test expects the splash on the first and third opens of
        // the page but not the second.
        splash.setSplashscreen_open_interval(2);
        notes.update(splash);

        MainActivity main = openPage(32, 20);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InternalSplashScreenActivity.class.getName(), open.getComponent().getClassName());
        // Each call builds a new MainActivity, so the alternation cannot come from one activity
        // instance.
        assertNull(nextActivity(openPage(32, 20)));
        assertEquals(InternalSplashScreenActivity.class.getName(), nextActivity(openPage(32, 20)));

        InternalSplashScreenActivity screen = Robolectric.buildActivity(InternalSplashScreenActivity.class, open).setup().get();
        View close = screen.findViewById(R.id.internal_splash_screen_close_btn);
        // Back during the countdown must neither finish the screen nor reveal the close button.
        screen.onBackPressed();
        assertTrue(!screen.isFinishing() && close.getVisibility() != View.VISIBLE);
        // Only after the countdown reveals the button does a click finish the screen.
        pumpUntil(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void splashscreenWithoutAnImageClosesAfterItsCountdownToo() {
        // Both an empty intent and one whose image cannot be loaded must still reveal the close
        // button.
        Intent unloadable = new Intent().putExtra("splashscreen_uri", "missing_photo")
                .putExtra("splashscreen_remote_url", "http://localhost:18765/media/missing.png");
        for (Intent open : new Intent[]{new Intent(), unloadable}) {
            View close = Robolectric.buildActivity(InternalSplashScreenActivity.class, open).setup().get()
                    .findViewById(R.id.internal_splash_screen_close_btn);
            pumpUntil(() -> {
                // Advances the main clock in 100 ms steps while waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return close.getVisibility() == View.VISIBLE;
            });
        }
    }
}
