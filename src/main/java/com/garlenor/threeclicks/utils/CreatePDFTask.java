package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.webkit.WebView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.dialog.WorkInProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

/**
 * Renders the preview WebView into a multi-page A4 PDF on the main thread, which owns the view,
 * while the task waits off it with the progress dialog shown, and hands the file to the delegate.
 */
public class CreatePDFTask extends AsyncTask<Void, Void, File> {
    private final static String TAG = CreatePDFTask.class.getName();

    /**
     * A4 page size in PostScript points (1/72 inch): 595 x 842.
     */
    private final static int A4_WIDTH = 595;
    private final static int A4_HEIGHT = 842;
    // TOP AND BOTTOM PDF MARGINS IN MILS
    private final static int PDF_TOP_BOTTOM_MARGIN = 400;
    // TOP AND BOTTOM POSTSCRIPT MARGINS IN POINTS
    private final static float PDF_TOP_BOTTOM_MARGIN_POSTSCRIPT = 28.800001f;
    // SIDE PDF MARGINS IN MILS
    private final static int PDF_SIDE_MARGIN = 400;
    // SIDE POSTSCRIPT MARGINS IN POINTS
    private final static float PDF_SIDE_MARGIN_POSTSCRIPT = 28.800001f;

    private Context mContext;
    private WorkInProgressDialog mWorkInProgressDialog;
    private String mNoteTitle;
    private CreatePDFTaskResponse mDelegate;
    private WebView mPdfPreviewWebView;
    private long mPDFTimestamp;

    public interface CreatePDFTaskResponse {
        void processPDF(File response);
    }

    public CreatePDFTask(Context context, CreatePDFTaskResponse delegate, WebView pdfPreviewWebView, String noteTitle, long pdfTimestamp) {
        mContext = context;
        mDelegate = delegate;
        mPdfPreviewWebView = pdfPreviewWebView;
        mNoteTitle = noteTitle;
        mPDFTimestamp = pdfTimestamp;
    }

    @Override
    protected void onPreExecute() {
        mWorkInProgressDialog = new WorkInProgressDialog(mContext, mContext.getResources().getString(R.string.pdf_generation_title), mContext.getResources().getString(R.string.pdf_generation_description));
        mWorkInProgressDialog.show();
    }

    @Override
    protected File doInBackground(Void... arg0) {
        // The WebView may be measured and drawn only on the UI thread.
        FutureTask<File> pdfCreation = new FutureTask<>(this::createPDF);
        new Handler(Looper.getMainLooper()).post(pdfCreation);
        File pdfFile;
        try {
            pdfFile = pdfCreation.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            pdfFile = null;
        }
        return pdfFile;
    }

    @Override
    protected void onPostExecute(final File pdfFile) {
        mWorkInProgressDialog.dismiss();
        mDelegate.processPDF(pdfFile);
    }

    /**
     * Creates PDF file from WebView.
     *
     * @return PDF file.
     */
    private File createPDF() {
        File pdfFile = null;

        // PrintedPdfDocument requires API 19, so on older devices no file is made and null is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintedPdfDocument document = new PrintedPdfDocument(mContext,
                new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMediaSize(PrintAttributes.MediaSize.ISO_A4).setMinMargins(new PrintAttributes.Margins(0, PDF_TOP_BOTTOM_MARGIN, 0, PDF_TOP_BOTTOM_MARGIN)).setResolution(new PrintAttributes.Resolution("3Clicks_pdf", "3Clicks_pdf", 300, 300)).build());

            // Width and height of PDF Preview (WebView)
            int contentWidth = mPdfPreviewWebView.getWidth();
            int contentHeight = mPdfPreviewWebView.getHeight();

            // Calculate scale factor for drawing in PDF page
            float scale = (A4_WIDTH - PDF_SIDE_MARGIN_POSTSCRIPT * 2) / (contentWidth * 1.0f);

            // Calculate number of pdf pages based on PDF Preview (WebView) size
            int numberOfPages = (int) Math.ceil(contentHeight * scale / (A4_HEIGHT - PDF_TOP_BOTTOM_MARGIN_POSTSCRIPT * 2));

            // Writes base WebView on PDF pages
            int pageHeight = document.getPageHeight();
            int topSpace = document.getPageContentRect().top;

            for (int pageNumber = 1; pageNumber <= numberOfPages; pageNumber++) {
                PdfDocument.Page page = document.startPage(pageNumber);

                // Move canvas for every page to create page by page PDF screenshot for every page based on screenshotted WebView.
                // For page 1 there is no movement
                // For page 2,3... a movement is calculated by pageHeight * (pageNumber - 1)
                // - (pageNumber - 1) * 3 * topSpace - this is to make sure there is no duplicated data between the pages
                float translateY = 0;

                if (pageNumber >= 2) {
                    // Each page shifts up by one page height less three top margins. With
                    // pageHeight 842 and topSpace 29, page 2 shifts by 755.
                    translateY = pageHeight * (pageNumber - 1) - (pageNumber - 1) * 3 * topSpace;
                }

                Log.d(TAG, "offset: " + translateY);

                // Draw visible view to the page
                Canvas canvas = page.getCanvas();
                // Save and restore keep the translate and scale of one page from piling onto the
                // next.
                canvas.save();
                canvas.translate(PDF_SIDE_MARGIN_POSTSCRIPT, -translateY);
                canvas.scale(scale, scale);
                mPdfPreviewWebView.draw(canvas);
                canvas.restore();

                document.finishPage(page);
            }

            // Write PDF file to internal storage
            File contextDir = mContext.getFilesDir();
            File pdfFilesDir = new File(contextDir, Consts.PDF_FILES_DIR);

            if (!pdfFilesDir.exists()) {
                pdfFilesDir.mkdirs();
            }

            FileOutputStream out = null;

            // create pdf with appropriate name
            try {
                // convert and replace Polish characters
                final String formatingToReplace = "\u0142";
                // NFD splits accented letters into a base letter plus a combining mark, and the
                // next line strips the marks.
                final String normalizedTitle = Normalizer.normalize(mNoteTitle.toLowerCase(), Normalizer.Form.NFD);
                final String pattern = "\\p{InCOMBINING_DIACRITICAL_MARKS}";
                // The Polish l with stroke has no decomposed form, so it is swapped by hand. Other
                // symbols are dropped and spaces become underscores.
                final String title = Pattern.compile(pattern).matcher(normalizedTitle).replaceAll("").replaceAll(formatingToReplace, "l").replaceAll("[^a-zA-Z0-9\\s]", "").replaceAll(" ", "_");

                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mPDFTimestamp);
                // The month is zero-based, hence the +1. Hour, minute and second are zero-padded,
                // while month and day are not.
                pdfFile = new File(pdfFilesDir, title + "_" + calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + (new DecimalFormat("00")).format(calendar.get(Calendar.HOUR_OF_DAY)) + "_" + (new DecimalFormat("00")).format(calendar.get(Calendar.MINUTE)) + "_" + (new DecimalFormat("00")).format(calendar.get(Calendar.SECOND)) + ".pdf");

                if (!pdfFile.exists()){
                    pdfFile.createNewFile();
                }

                out = new FileOutputStream(pdfFile);

                document.writeTo(out);

                Log.i(TAG, "PDF created");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // No file that could not be written is handed on: the delegate shows its error.
                pdfFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                pdfFile = null;
            } finally {
                // The document is closed whether the write succeeded or threw.
                document.close();
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pdfFile;

    }
}
