package com.garlenor.threeclicks;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host's PDF renderer, which Robolectric lacks: PdfDocument keeps its pages and
 * writes a plain PDF skeleton with their count; what the pages' canvases draw is not rendered.
 */
@Implements(PdfDocument.class)
public class PdfDocumentStandIn {
    /** The thread that made the last document, where the view it shows is measured and drawn. */
    static volatile Thread documentThread;
    /**
     * Number of finished pages. It is written into the output so a test can check it.
     */
    private int pages;

    @Implementation
    protected long nativeCreateDocument() {
        // Recorded so a test can reach the thread that measured and drew the view.
        documentThread = Thread.currentThread();
        // None of these methods read the handles back, so 1 serves for every document and page.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return 1;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        pages++;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        // For three finished pages this writes "%PDF-1.4\n% pages: 3\n%%EOF\n". The chunk buffer
        // is not used.
        out.write(("%PDF-1.4\n% pages: " + pages + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
