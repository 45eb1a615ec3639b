/*
 * Rebuilds the local note database from the server. It clears stored content, downloads every page
 * of the user's notepads and stores them, then downloads each root notepad's notes page by page
 * and stores those too. Each downloaded page is handed to an AsyncTask that inserts it, so
 * downloads and inserts overlap. The atomic counters, reset by syncNotepads before the first
 * request, track pages received against pages inserted and notepads finished. The completion check
 * runs wherever a counter can reach its final value, so the "is_synced" flag and the sync
 * broadcast follow the last of these events, and a bound client can poll getSyncProgress
 * meanwhile.
 */
package com.garlenor.threeclicks.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.jackson.response.GetNotebookContentJsonResponse;
import com.garlenor.threeclicks.jackson.response.GetUserNotepadsJsonResponse;
import com.garlenor.threeclicks.jackson.response.NoteJson;
import com.garlenor.threeclicks.jackson.response.NotepadJson;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.GetNotebookContentRequest;
import com.garlenor.threeclicks.request.GetUserNotepadsRequest;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main part of synchronization API
 * It fetches list of user notepads and downloads notes to synchronize local database with server
 */
public class SyncService extends IntentService {

    /**
     * Used both as the log tag and, through the no-argument constructor, as the worker thread
     * name.
     */
    private final static String TAG = SyncService.class.getName();
    /**
     * Returned from onBind so a bound client can reach this instance and poll progress.
     */
    private final IBinder mBinder = new SyncServiceBinder();

    /**
     * Number of root notepads whose contents are fetched; it is set only in getNotepadsContent,
     * after all notepad pages are inserted, so it stays zero until then.
     */
    private int mNotepadsToSynchronize;
    /**
     * Root notepads whose last notes page arrived or whose notes request failed.
     */
    private AtomicInteger mSynchronizedNotepads;
    /**
     * Sum of note_count over the stored notepads; the denominator of getSyncProgress.
     */
    private AtomicInteger mElementsToSync;
    /**
     * Notes pages received; incremented before the page's insert starts, so it never falls behind
     * mInsertedBundles.
     */
    private AtomicInteger mBundlesToInsert;
    private AtomicInteger mInsertedBundles;
    /**
     * Notepad pages received versus inserted, compared by NotepadsInserter to decide when every
     * page is stored.
     */
    private AtomicInteger mNotepadsPagesToInsert;
    private AtomicInteger mInsertedNotepadsPages;

    /**
     * Inserts notes and counts them for progress; a new one is created on each sync.
     */
    private SyncHelper mSyncHelper;

    public SyncService(String name) {
        super(name);
    }

    public SyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "SyncService started");
        syncNotepads();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "SyncService bound");
        syncNotepads();
        return mBinder;
    }

    /**
     * Needs syncNotepads to have run, since the counters are created there. Example: 150 inserted
     * of 600 expected gives 0.25 * 100 = 25; a zero total returns 0 instead of dividing.
     */
    public int getSyncProgress() {
        int sync = 0;
        if (this.mElementsToSync.get() == 0) {
            sync = 0;
        } else {
            sync = (int) ((double) this.mSyncHelper.getInsertedNotesCounter() / (double) this.mElementsToSync.get() * 100.0);
        }
        return sync;
    }

    /**
     * Order matters: the flag is cleared and the counters are reset before the first request,
     * because every callback reads these counters.
     */
    public void syncNotepads() {
        // fetches list of user notepads
        getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("is_synced", false).commit();
        // Local content is removed before any download, so the inserts below fill an emptied
        // store.
        ThreeClicksHelper.deleteContent(this);

        Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Fresh counter objects are created each time, so a new sync starts from zero.
        mNotepadsToSynchronize = 0;
        mSynchronizedNotepads = new AtomicInteger();
        mSynchronizedNotepads.set(0);
        mBundlesToInsert = new AtomicInteger();
        mInsertedBundles = new AtomicInteger();
        mBundlesToInsert.set(0);
        mInsertedBundles.set(0);
        mNotepadsPagesToInsert = new AtomicInteger();
        mInsertedNotepadsPages = new AtomicInteger();
        mNotepadsPagesToInsert.set(0);
        mInsertedNotepadsPages.set(0);
        mElementsToSync = new AtomicInteger();
        mElementsToSync.set(0);
        mSyncHelper = new SyncHelper(this);

        String url = getString(R.string.server) + getString(R.string.server_api) + Requests.GET_USER_NOTEBOOKS.getUrl();
        // Page 0 requests the URL without a page parameter.
        getUserNotepadsPage(url, Requests.GET_USER_NOTEBOOKS.getMethod(), 0);
    }

    /**
     * Pages are requested one after another: each response asks for the next page, while the
     * inserts of earlier pages run in their own tasks. Example: a response with current_page 1 and
     * pages 3 requests page 2, then 3, and page 3's response stops since 4 > 3.
     */
    private void getUserNotepadsPage(final String url, final int method, final int page) {
        String pageUrl = page > 0 ? url + "?page=" + page : url;
        Log.d(TAG, "Request url: " + url);
        GetUserNotepadsRequest request = new GetUserNotepadsRequest(method,
                pageUrl, new Response.Listener<GetUserNotepadsJsonResponse>() {
            @Override
            public void onResponse(GetUserNotepadsJsonResponse response) {
                Log.d(TAG, "Notepads page downloaded");
                List<NotepadJson> notepads = response.getData();
                int currentPage = response.getCurrent_page();
                int totalPages = response.getPages();
                // Counted before the insert starts, so NotepadsInserter cannot see all pages
                // inserted while this one is still pending.
                mNotepadsPagesToInsert.incrementAndGet();
                new NotepadsInserter(totalPages, notepads).execute();
                int newPage = currentPage + 1;
                if (newPage <= totalPages) {
                    getUserNotepadsPage(url, method, newPage);
                }
            }
        }, new NetworkErrorsHandler(SyncService.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed notepads page only logs here; it starts no content download and sends
                // no completion broadcast.
                super.onErrorResponse(error);
                Log.d(TAG, "Error while downloading notepads.");
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token comes from the "prefs" preferences; an empty string is sent when none
                // is stored.
                Map<String, String> headers = super.getHeaders();
                headers.put("apitoken", SyncService.this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("api_token", ""));
                return headers;
            }
        };

        // 5000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same paging scheme as for notepads, applied to the notes of one notepad; each root notepad
     * runs its own chain of requests.
     */
    private void getUserNotesPage(final String url, final int method, final int page) {
        String pageUrl = page > 0 ? url + "?page=" + page : url;
        Log.d(TAG, "Request url: " + url);
        GetNotebookContentRequest request = new GetNotebookContentRequest(method,
                pageUrl, new Response.Listener<GetNotebookContentJsonResponse>() {
            @Override
            public void onResponse(GetNotebookContentJsonResponse response) {
                Log.d(TAG, "Notes page downloaded");
                List<NoteJson> notes = response.getData();
                int currentPage = response.getCurrent_page();
                int totalPages = response.getPages();
                // Counted before the insert starts, so the completion check cannot pass while this
                // page's insert is still running.
                mBundlesToInsert.incrementAndGet();
                new NotesInserter(notes).execute();
                int newPage = currentPage + 1;
                if (newPage <= totalPages) {
                    getUserNotesPage(url, method, newPage);
                } else {
                    // A notepad counts as finished only at its last page. Example: with 2
                    // notepads, the first to finish gives 1 != 2; the second gives 2, and the
                    // broadcast is sent here if all inserts are done, otherwise by the last
                    // NotesInserter.
                    if (mSynchronizedNotepads.incrementAndGet() == mNotepadsToSynchronize && mInsertedBundles.get() == mBundlesToInsert.get()) {
                        finishSync();
                    }
                }
            }
        }, new NetworkErrorsHandler(SyncService.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The same completion rule as for a last page: inserts still running send the
                // completion broadcast when they finish.
                if (mSynchronizedNotepads.incrementAndGet() == mNotepadsToSynchronize && mInsertedBundles.get() == mBundlesToInsert.get()) {
                    finishSync();
                }
                Log.d(TAG, "Error while downloading notepads.");
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers.put("apitoken", SyncService.this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("api_token", ""));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Runs once all notepad pages are stored, and reads back the ids of the root notepads to
     * download their notes.
     */
    private void getNotepadsContent() {
        //get ids of fetched notepads and download contents
        String query = "select " + NoteDao.Properties.Id.columnName + " from NOTE where " + NoteDao.Properties.Type.columnName + " = ?";
        Cursor cursor = ThreeClicksApp.getDaoSession().getDatabase().rawQuery(query, new String[]{"root"});
        // Set before any notes request is made, so the completion checks compare against the full
        // count.
        mNotepadsToSynchronize = cursor.getCount();

         // With no root notepads no request is made, so the sync is finished at once and the loop
         // below does nothing.
         if (mNotepadsToSynchronize == 0)
            finishSync();

        while (cursor.moveToNext()) {
            getNotepadContent(cursor.getLong(0));
        }
        cursor.close();
    }

    /**
     * The notepad id is put into the URL template with String.format.
     */
    private void getNotepadContent(long id) {
        //to get one notepad content
        getUserNotesPage(getString(R.string.server) + getString(R.string.server_api) + String.format(Requests.GET_NOTEBOOK_CONTENT.getUrl(), id),
                Requests.GET_NOTEBOOK_CONTENT.getMethod(), 0);
    }

    /**
     * Runs on an AsyncTask background thread; each notepad is copied field by field into a Note
     * and inserted in its own transaction.
     */
    private void insertNotepadsToLocalDb(List<NotepadJson> notepadsList) {
        for (NotepadJson notepadJson : notepadsList) {
            // The progress total grows as notepad pages arrive, so early progress values are
            // relative to a partial total.
            mElementsToSync.addAndGet(notepadJson.getNote_count());
            Note note = new Note();
            note.setId(notepadJson.getId());
            note.setType(notepadJson.getType());
            note.setTitle(notepadJson.getTitle());
            note.setTitle_hidden(notepadJson.getTitle_hidden());
            note.setAuthor(notepadJson.getAuthor());
            note.setPosition(notepadJson.getPosition());
            note.setCertified_by(notepadJson.getCertified_by());
            note.setVisibility(notepadJson.getVisibility());
            note.setCreated_at(notepadJson.getCreated_at());
            note.setUpdated_at(notepadJson.getUpdated_at());
            note.setParent_id(notepadJson.getParent_id());
            note.setRoot_id(notepadJson.getRoot_id());
            ThreeClicksApp.getDaoSession().getNoteDao().insertInTx(note);
            Log.d(TAG, "New notepad inserted, id: " + note.getId() + ", Parent id: " + note.getParent_id());
        }
    }

    /**
     * commit writes synchronously, so receivers reading "is_synced" after the broadcast see true;
     * NotesInserter.onPostExecute performs the same steps inline.
     */
    private void finishSync() {
        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putBoolean("is_synced", true);
        editor.putLong("last_sync_date", System.currentTimeMillis());
        editor.commit();
        Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_SYNC");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    class NotepadsInserter extends AsyncTask<Void, Void, Void> {
        private List<NotepadJson> mNotepadJsonList;
        /**
         * Total page count reported by the response that carried this page.
         */
        private int mTotalPages;

        public NotepadsInserter(int totalPages, List<NotepadJson> notepadJsonList) {
            super();
            mTotalPages = totalPages;
            mNotepadJsonList = notepadJsonList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            insertNotepadsToLocalDb(mNotepadJsonList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mInsertedNotepadsPages.incrementAndGet();
            // Zero pages starts content download at once; otherwise every received page must be
            // inserted and their number must equal the total. Example: total 3, the insert
            // finishing third sees 3 == 3 == 3 and starts the notes download.
            if (mTotalPages == 0 || (mNotepadsPagesToInsert.get() == mInsertedNotepadsPages.get() && mInsertedNotepadsPages.get() == mTotalPages)) {
                getNotepadsContent();
            }
        }
    }

    /**
     * Stores one notes page through mSyncHelper, which also counts inserted notes for progress.
     */
    class NotesInserter extends AsyncTask<Void, Void, Void> {
        private List<NoteJson> mNoteJsonList;

        public NotesInserter(List<NoteJson> noteJsonList) {
            super();
            mNoteJsonList = noteJsonList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mSyncHelper.insertNotesToLocalDb(mNoteJsonList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mInsertedBundles.incrementAndGet();
            // The second completion trigger: it fires when the last insert finishes after every
            // notepad has already been marked done.
            if (mSynchronizedNotepads.get() == mNotepadsToSynchronize && mInsertedBundles.get() == mBundlesToInsert.get()) {
                SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                editor.putBoolean("is_synced", true);
                editor.putLong("last_sync_date", System.currentTimeMillis());
                editor.commit();
                Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_SYNC");
                LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Downloads an image twice: first only its bounds to pick a sample size, then the scaled
     * bitmap, which is saved as a PNG in app-private storage.
     */
    class ImageDownloader extends AsyncTask<Void, Void, Void> {
        private long mId;
        private String mUrl;
        private Context mContext;
        private String mFileSuffix;

        public ImageDownloader(long id, String url, Context context, String fileSuffix) {
            mId = id;
            mUrl = url;
            mContext = context;
            mFileSuffix = fileSuffix;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(mUrl);
                URLConnection connection = url.openConnection();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                //read only the image bounds first to compute the sample size
                InputStream boundsStream = connection.getInputStream();
                BitmapFactory.decodeStream(boundsStream, null, options);
                boundsStream.close();
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                int displayWidth = getResources().getDisplayMetrics().widthPixels;
                int displayHeight = getResources().getDisplayMetrics().heightPixels;
                int maxAxis = displayWidth > displayHeight ? displayWidth : displayHeight;
                int sampleSize = 1;
                // Doubles the sample size until both sides fit within the longer screen side.
                // Example: 4000x3000 on a 1920 limit gives 2000 > 1920 at 2, then 1000x750 at 4,
                // so 4 is used.
                while ((imageWidth / sampleSize) > maxAxis || (imageHeight / sampleSize) > maxAxis) {
                    sampleSize *= 2;
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;

                // A new connection is opened because the first stream was consumed and closed by
                // the bounds pass.
                connection = url.openConnection();
                InputStream imageStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                // Data that is no image leaves any stored image as it is.
                if (bitmap != null) {
                    // The file name is the id followed by the suffix, e.g. id 42 gives "42" plus
                    // the suffix.
                    FileOutputStream out = mContext.openFileOutput("" + mId + mFileSuffix, Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Gives a bound client direct access to this service instance, for example to call
     * getSyncProgress.
     */
    public class SyncServiceBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }

}
