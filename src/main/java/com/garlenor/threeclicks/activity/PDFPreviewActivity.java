/*
 * Wraps the result HTML from the intent in a page that links styles.css, and shows it in a
 * WebView. The export button runs CreatePDFTask over that WebView, with the note title and
 * timestamp taken from the intent. The task reports back through processPDF, which shares the file
 * as a content URI from the app's FileProvider.
 */
package com.garlenor.threeclicks.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.CreatePDFTask;

import java.io.File;

/**
 * Previews a calculator result and exports it as a PDF, shared through the pdfFileProvider.
 */
public class PDFPreviewActivity extends ThreeClicksBaseActivityWithActionBar implements CreatePDFTask.CreatePDFTaskResponse {

    private WebView mPdfPreviewWebView;
    private String mNoteTitle;
    private long mPdfTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_preview);

        mNoteTitle = getIntent().getStringExtra("note_title_extra");
        // A missing timestamp defaults to the time the screen opened.
        mPdfTimestamp = getIntent().getLongExtra("pdf_timestamp_extra", System.currentTimeMillis());

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(mNoteTitle);
        ab.setDisplayHomeAsUpEnabled(true);

        mPdfPreviewWebView = (WebView) findViewById(R.id.pdf_preview_web_view);
        // A plain WebViewClient keeps any navigation inside this WebView instead of handing links
        // to another app.
        mPdfPreviewWebView.setWebViewClient(new WebViewClient());
        // The asset base URL is what lets the relative href "styles.css" load the bundled
        // stylesheet.
        mPdfPreviewWebView.loadDataWithBaseURL("file:///android_asset/",
                "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\" /></head><body>"
                        + getIntent().getStringExtra("html_result_extra") + "</body></html>",
                "text/html", "UTF-8", null);

        findViewById(R.id.pdf_export_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap runs a new task, so repeated taps start repeated exports.
                new CreatePDFTask(PDFPreviewActivity.this, PDFPreviewActivity.this, mPdfPreviewWebView, mNoteTitle, mPdfTimestamp).execute();
            }
        });
    }

    @Override
    public void processPDF(File pdfFile) {
        // A null file means the export failed; the user gets a toast and nothing is shared.
        if (pdfFile == null) {
            Toast.makeText(this, R.string.file_opening_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match the provider declared for this package. getUriForFile throws if
        // the file lies outside that provider's configured paths.
        Uri pdfUri = FileProvider.getUriForFile(this, getPackageName() + ".pdfFileProvider", pdfFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mNoteTitle);
        // The read grant lets the chosen app open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
