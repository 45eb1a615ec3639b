/*
 * Downloads an image from a URL on a background thread, decodes it at a sample size that keeps
 * each side within the screen's longer side, and saves it as a PNG in app-private storage named
 * from the id and suffix. The URL is fetched twice: once to read only the image size, then again
 * to decode the pixels. Afterwards Picasso's cache entry for that file is cleared.
 */
package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader extends AsyncTask<Void,Void,Void> {
    private long mId;
    private String mUrl;
    private Context mContext;
    private static final String TAG = ImageDownloader.class.getName();
    private String mFileSuffix;

    public ImageDownloader(long id, String url, Context context, String fileSuffix){
        mId = id;
        mUrl = url;
        mContext = context;
        mFileSuffix = fileSuffix;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(mUrl);
            URLConnection conn = url.openConnection();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream reads only outWidth and outHeight and
            // builds no bitmap.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = conn.getInputStream();
            BitmapFactory.decodeStream(boundsStream,null,options);
            boundsStream.close();
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int screeHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            int screenMaxDim = screenWidth > screeHeight ? screenWidth : screeHeight;
            int scale = 1;
            // Doubles the sample size until both sides fit. For example, a 4000x3000 image on a
            // 1080x1920 screen is still 2000 wide at scale 2 and 1000x750 at scale 4, so scale
            // becomes 4.
            while (imageWidth/scale > screenMaxDim || imageHeight/scale > screenMaxDim) {
                scale *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // The bounds pass consumed the first stream, so a new connection fetches the image
            // again for the full decode.
            conn = url.openConnection();
            InputStream imageStream = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(imageStream,null,options);
            imageStream.close();
            String filename = mId + mFileSuffix;
            // The file is written only when decoding succeeds, so a stored image is kept otherwise.
            if (bmp != null) {
                FileOutputStream out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            // The cache entry is cleared even when decoding failed, using the file: URI of the
            // stored path.
            String path = mContext.getFileStreamPath(filename).getAbsolutePath();
            Picasso.with(mContext).invalidate("file:" + path);
            Log.d(TAG,"Image " + mId + mFileSuffix + " downloaded");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
