package com.garlenor.threeclicks;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The host's DownloadManager.Request as it behaves for this app (target SDK 28, legacy external
 * storage): any folder of the external storage is a public destination, not only the standard ones
 * that Robolectric allows.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    /**
     * The Request being shadowed, so the URI is set on it and not on a copy.
     */
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // as on a device, a public folder lies in the external storage directory
        return request.setDestinationUri(Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), dirType), subPath)));
    }
}
