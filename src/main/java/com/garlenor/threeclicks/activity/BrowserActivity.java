/*
 * Shows a web page from the "url_address" extra in a `WebView` with JavaScript and DOM storage on.
 * It steers some links away from the page: PDF links load in the same view, while mailto, tel and
 * the app's own scheme go to other apps. Each resume logs an open event; each pause logs a close
 * event with the resume time in seconds. A download started by the page is queued in
 * `DownloadManager` only if its URL has `download=true`. A one-shot receiver then opens the
 * finished file as a PDF through a `FileProvider`. History and page state go into the
 * saved-instance bundle and come back from it on recreation.
 */
package com.garlenor.threeclicks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.EventLogger;
import com.livinglifetechway.quickpermissions.annotations.WithPermissions;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends ThreeClicksBaseActivityWithActionBar {

    private static final String TAG = "BrowserActivity";
    /**
     * A download goes ahead only when this query parameter equals `TRUE_STRING` exactly
     * (case-sensitive), as in "...?download=true".
     */
    private static final String DOWNLOAD_QUERY_PARAM = "download";
    private static final String TRUE_STRING = "true";
    private static final String MAILTO = "mailto:";
    private static final String TEL = "tel:";
    private static final String MIME_TYPE_PDF = "application/pdf";
    private static final String PDF_EXTENSION = ".pdf";
    /**
     * Fallback download name, used when the URL has no last path segment.
     */
    private static final String FILE_NAME = "File";

    private WebView mBrowserWebView;
    private String mUrl;
    private long mParentId;
    /**
     * Seconds since the epoch, set in `onResume` and sent with the close event in `onPause`.
     */
    private long mWebsiteOpenTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        mBrowserWebView = findViewById(R.id.browser_web_view);
        mBrowserWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                actionBar.setTitle(view.getTitle());
            }
        });
        mBrowserWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order, and the first match wins. For every matched scheme,
                // true is returned even when no app resolves the intent, so the `WebView` never
                // tries to load such a URL itself. Example: "tel:123" opens the dialer if one
                // exists; otherwise nothing happens.
                if(url.endsWith(PDF_EXTENSION)) {
                    view.loadUrl(url);
                    return true;
                }
                if(url.startsWith(MAILTO)) {
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                    return true;
                }
                if(url.startsWith(TEL)) {
                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if(dialIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(dialIntent);
                    }
                    return true;
                }
                // Links using the app's own scheme, from the `three_clicks_protocol` string plus
                // "://", are sent out as `ACTION_VIEW` intents.
                if(url.startsWith(getString(R.string.three_clicks_protocol) + "://")) {
                    final Intent threeClicksProtocolIntent = new Intent(Intent.ACTION_VIEW);
                    threeClicksProtocolIntent.setData(Uri.parse(url));
                    if(threeClicksProtocolIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(threeClicksProtocolIntent);
                    }
                    return true;
                }
                // Any other URL gets the default `WebViewClient` handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        final WebSettings webSettings = mBrowserWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        // read the url and the parent note id passed in the given intent
        mUrl = intent.getStringExtra("url_address");
        // Defaults to 0 when the intent carries no "note_id".
        mParentId = intent.getLongExtra("note_id", 0L);

        // After recreation the WebView history is restored and the url is not reloaded; the new
        // WebView gets the download listener either way.
        if(savedInstanceState != null) {
            mBrowserWebView.restoreState(savedInstanceState);
        } else {
            mBrowserWebView.loadUrl(mUrl);
        }
        // The listener is attached in both branches, because the recreated `WebView` is a new
        // object.
        addDownloadListener();
    }

    private void addDownloadListener() {
        // Only the URL, user agent and MIME type are passed on; the content disposition and length
        // are not used.
        mBrowserWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Log.d(TAG, "Download url: " + url);
            downloadFile(url, userAgent, mimetype);
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the `WebView` history and leaves the activity only when no earlier page
        // remains.
        if(mBrowserWebView.canGoBack()) {
            mBrowserWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from another app counts as a new open.
        EventLogger.websiteOpenEvent(mParentId, mUrl);
        mWebsiteOpenTimestamp = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.websiteCloseEvent(mParentId, mWebsiteOpenTimestamp);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Page state is written into the bundle before the superclass saves its own state, so
        // `onCreate` and `onRestoreInstanceState` can read it back.
        mBrowserWebView.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mBrowserWebView.restoreState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like Back, including history navigation. Every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Write access to external storage is requested through the annotation before the body runs.
     */
    @WithPermissions(permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void downloadFile(String url, String userAgent, String mimetype) {
        // URLs without `download=true` are ignored without any message.
        if (!TRUE_STRING.equals(Uri.parse(url).getQueryParameter(DOWNLOAD_QUERY_PARAM))) {
            return;
        }

        // A fresh receiver is registered for each download before it is enqueued, so its
        // completion broadcast can be caught.
        registerReceiver(getFileDownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        String fileName = Uri.parse(url).getLastPathSegment();
        if(fileName == null) {
            fileName = FILE_NAME;
        }
        // Example: a last segment "report" with MIME type "application/pdf" becomes "report.pdf".
        // A name that already contains ".pdf" anywhere is left as is.
        if (!fileName.contains(PDF_EXTENSION) && MIME_TYPE_PDF.equals(mimetype)) {
            fileName += PDF_EXTENSION;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The `WebView`'s cookies and user agent are forwarded, so the download request carries
        // the same session as the page.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimetype);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under the public Downloads directory, with a notification shown until
        // completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(getApplicationContext(), R.string.one_file_downloading_header, Toast.LENGTH_LONG).show();
    }

    private BroadcastReceiver getFileDownloadReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // The id defaults to -1 when the extra is missing. Only a download with status
                    // `STATUS_SUCCESSFUL` is opened.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query  = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = manager.query(query);
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            openFile(context, downloadLocalUri);
                        }
                    }
                    cursor.close();
                }

                // The receiver unregisters itself after the first broadcast it gets, whatever its
                // action or result.
                unregisterReceiver(this);
            }
        };
    }

    private void openFile(Context context, String downloadLocalUri) {
        try {
            // `COLUMN_LOCAL_URI` holds a file URI string, which is turned into a `File` here. A
            // malformed string is only logged.
            File file = new File(new URI(downloadLocalUri));
            if (file.exists()) {
                // The file is exposed under the authority "<package>.pdfFileProvider" and always
                // typed as PDF. Read permission is granted to the receiving viewer.
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".pdfFileProvider", file);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(fileUri, MIME_TYPE_PDF);
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> pdfActivities = packageManager.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // The viewer opens only if at least one activity handles the intent and the path
                // is a regular file; otherwise an error toast is shown.
                if (pdfActivities.size() > 0 && file.isFile()) {
                    startActivity(pdfIntent);
                } else {
                    Toast.makeText(context, R.string.file_opening_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.file_opening_error, Toast.LENGTH_SHORT).show();
            }

        } catch (URISyntaxException e) {
            Log.e(TAG, "Problem with converting file path URI", e);
        }
    }
}
