/*
 * Covers file paragraphs and the in-app browser. The first test downloads a leaflet through
 * FileDownloaderService, checking the progress broadcasts and the file on disk. It then opens and
 * shares the file through a FileProvider URI, and removes it by a long press after checking that a
 * cancelled touch removes nothing. The second test checks that the browser loads its URL and hands
 * mailto, tel and app links to other activities. After a recreation it checks that a
 * DownloadManager request is queued only for a link carrying download=true, and that the finished
 * PDF is opened.
 */
package com.garlenor.threeclicks;

import static com.garlenor.threeclicks.ParagraphTest.openPage;
import static com.garlenor.threeclicks.ParagraphTest.paragraph;
import static com.garlenor.threeclicks.SearchTest.installHandler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenor.threeclicks.activity.BrowserActivity;
import com.garlenor.threeclicks.activity.MainActivity;
import com.garlenor.threeclicks.utils.FileDownloaderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FilesBrowserTest extends BackendTestBase {

    @Test
    public void filesAreDownloadedOpenedSharedAndRemovedByALongPress() throws Exception {
        logInAndSync();
        Application app = RuntimeEnvironment.getApplication();
        // Collects every progress value broadcast during the download; the last one must be 1.0
        // for a complete download.
        List<Float> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getFloatExtra("downloading_progress", 0));
            }
        }, new IntentFilter("com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS"));
        MainActivity main = openPage(5, 1);
        // Paragraph 18 on page 5 holds a view with id 18, and that view's first child is the
        // leaflet row.
        View leaflet = ((ViewGroup) paragraph(main, 18).findViewById(18)).getChildAt(0);
        leaflet.findViewById(R.id.file_desc_layout).performClick();

        leaflet.findViewById(R.id.file_download_icon).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloaderService.class.getName(), download.getComponent().getClassName());
        // The service is built from the intent that the download icon queued, as the host would
        // start it; the file lands under files_list/18/ in the app's files dir.
        ServiceController<FileDownloaderService> service = Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
        File file = new File(app.getFilesDir(), "files_list/18/leaflet.pdf");
        // The remove icon shows once the row knows the download has finished, so this wait also
        // waits for the file.
        pumpUntil(() -> leaflet.findViewById(R.id.file_remove_icon).getVisibility() == View.VISIBLE);
        assertTrue(Files.readString(file.toPath()).startsWith("%PDF"));
        service.destroy();
        assertEquals(1.0f, progress.get(progress.size() - 1), 0.001f);

        // This is the URI the app is expected to hand out for the stored file; installHandler is
        // given the view intent that the app should send.
        Uri uri = FileProvider.getUriForFile(app, "com.garlenor.psoriasisbox.FileProvider", file);
        installHandler(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
        leaflet.findViewById(R.id.file_desc_layout).performClick();
        assertEquals(uri, shadowOf(main).getNextStartedActivity().getData());
        leaflet.findViewById(R.id.file_share_icon).performClick();
        // The share goes through a chooser whose EXTRA_INTENT holds the send intent, and that
        // intent carries the file URI.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        View remove = leaflet.findViewById(R.id.file_remove_icon);
        // Both events use one timestamp. The ACTION_CANCEL stands for a scrolling parent taking
        // over the gesture right after the press.
        long now = SystemClock.uptimeMillis();
        // a hold that a scrolling parent takes over removes nothing
        remove.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        remove.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Two seconds of real time pass after the cancel. The file must still exist, which shows
        // that the cancelled hold started no removal.
        Thread.sleep(2000);
        assertTrue(file.exists());
        // A DOWN with no UP or CANCEL after it is a hold that keeps going; pumpUntil moves the
        // fake clock until the removal runs.
        remove.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pumpUntil(() -> !file.exists() && leaflet.findViewById(R.id.file_download_icon).getVisibility() == View.VISIBLE);
        // After the removal, the stored row's download status is back to 0.
        assertEquals(Integer.valueOf(0), ThreeClicksApp.getDaoSession().getFiles_list_elementDao().loadAll().get(0).getDownloading_status());
    }

    @Test
    public void browserHandsLinksOnAndOpensADownloadedPdf() throws Exception {
        String page = "http://localhost:18765/media/page.zip";
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url_address", page).putExtra("note_id", 10L)).setup();
        BrowserActivity browser = controller.get();
        WebView web = browser.findViewById(R.id.browser_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.com")));
        // shouldOverrideUrlLoading returns true for mailto, so the WebView does not load the link;
        // the app starts an ACTION_SENDTO activity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(browser).getNextStartedActivity().getAction());
        installHandler(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(browser).getNextStartedActivity().getAction());
        // A link with the app's own scheme is passed on unchanged, as the data of a new activity
        // intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "threeclicks://open?objectID=14");
        assertEquals("threeclicks://open?objectID=14", shadowOf(browser).getNextStartedActivity().getDataString());

        // a download link still downloads once the screen is recreated, after a rotation
        BrowserActivity recreated = controller.recreate().get();
        web = recreated.findViewById(R.id.browser_web_view);
        DownloadManager downloads = recreated.getSystemService(DownloadManager.class);
        shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:18765/media/leaflet.pdf", "ua", null, "application/pdf", 10);
        // A link without download=true queues no request.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:18765/media/leaflet.pdf?download=true", "ua", null, "application/pdf", 10);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = 0;
        // Request ids are not known in advance. The loop finds the first id that has a request,
        // and it ends because exactly one request exists.
        while (shadowOf(downloads).getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // The shadow DownloadManager writes nothing, so the test writes a small PDF at the
        // request's destination and marks the request successful.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "%PDF-1.4");
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Uri uri = FileProvider.getUriForFile(recreated, "com.garlenor.psoriasisbox.pdfFileProvider", file);
        installHandler(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
        // The completion broadcast carries the request's id. The app answers by opening the file
        // through the pdf FileProvider's URI.
        recreated.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // peek leaves the intent in the queue, so the next line can read it.
        pumpUntil(() -> shadowOf(recreated).peekNextStartedActivity() != null);
        assertEquals(uri, shadowOf(recreated).getNextStartedActivity().getData());
    }
}
