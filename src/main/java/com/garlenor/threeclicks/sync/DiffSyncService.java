/*
 * Runs one incremental sync per intent by fetching paged change sets from the server, newest since
 * the stored last sync time, and then applying them to the local database. Each page's response
 * callback adds its created, updated and deleted notes to shared lists and then either requests
 * the next page or starts DbWorker once the last page is in. The "is_diff_sync_in_progress"
 * preference is set while pages load and cleared on success, network error or a changed server
 * modification stamp. Every outcome is reported through a local broadcast, and the success
 * broadcast carries change counts and optional popup data.
 */
package com.garlenor.threeclicks.sync;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.jackson.response.NewsJson;
import com.garlenor.threeclicks.jackson.response.NoteJson;
import com.garlenor.threeclicks.jackson.response.SyncJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.request.SyncRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiffSyncService extends IntentService {

    private static String TAG = DiffSyncService.class.getName();

    /**
     * The three lists gather entries across every page of one sync and are handed as a whole to
     * DbWorker after the last page.
     */
    private List<NoteJson> mNotesToInsert;
    private List<NoteJson> mNotesToUpdate;
    private List<NoteJson> mNotesToDelete;
    private SyncHelper mSyncHelper;
    /**
     * Server modification stamp from page 1, compared against later pages to detect data changing
     * mid-sync.
     */
    private long mLastModification;
    private SharedPreferences mPrefs;
    private NewsJson mNewsJson;
    // whether the summary dialog about inserts/updates/deletions should be shown
    private boolean mShowSummaryDialog;

    public DiffSyncService(String name) {
        super(name);
    }

    /**
     * A no-argument constructor is what the Android system uses when it starts a service declared
     * in the manifest.
     */
    public DiffSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "DiffSyncService started");
        // Defaults to false when the starting intent lacks the extra; the value is passed
        // unchanged into the success broadcast.
        mShowSummaryDialog = intent.getBooleanExtra("show_diff_sync_summary_dialog", false);
        syncContent();
    }

    private void syncContent() {
        // Fresh lists per intent, so entries from an earlier sync never carry into this one.
        mNotesToInsert = new ArrayList<>();
        mNotesToUpdate = new ArrayList<>();
        mNotesToDelete = new ArrayList<>();

        int firstPage = 1;
        getSyncContentPage(firstPage);
    }

    private void getSyncContentPage(final int page) {
        // Helper and preferences are re-created for every page request; DbWorker uses whichever
        // instances the last page created.
        mSyncHelper = new SyncHelper(this);
        mPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        long lastSyncDateMs = mPrefs.getLong("last_sync_date", 0);
        // commit() writes synchronously, so readers see the in-progress flag before the request is
        // queued.
        mPrefs.edit().putBoolean("is_diff_sync_in_progress", true).commit();
        // Integer division truncates, e.g. 5999 ms becomes 5 seconds; a missing preference gives
        // 0, so everything since 0 is requested.
        long lastSyncDate = lastSyncDateMs / 1000; // divide by 1000 because the sync date is stored in milliseconds
        String serverAddress = getString(R.string.server);
        String apiPathPrefix = getString(R.string.server_api);
        // The sync URL template takes the last sync time in seconds as its one format argument.
        String syncMethod = String.format(Requests.SYNC.getUrl(), lastSyncDate);
        String requestUrl = serverAddress + apiPathPrefix + syncMethod;

        // Add page parameter
        requestUrl = requestUrl + "?page=" + page;
        Log.d(TAG, requestUrl);

        // The result arrives through the listener or the error handler below, not as a return
        // value of this method.
        SyncRequest syncRequest = new SyncRequest(Requests.SYNC.getMethod(), requestUrl, new Response.Listener<SyncJsonResponse>() {
            @Override
            public void onResponse(SyncJsonResponse response) {
                Log.d(TAG, "Sync request received");
                // get current page and number of pages in total
                int currentPage = response.getCurrent_page();
                int pagesInTotal = response.getPages();

                // Add entries to lists
                mNotesToInsert.addAll(response.getData().getCreated());
                mNotesToUpdate.addAll(response.getData().getUpdated());
                mNotesToDelete.addAll(response.getData().getDeleted());

                // on first page catch some initial data
                if (currentPage == 1) {
                    // News and the modification stamp are taken only from page 1; later pages do
                    // not replace them.
                    mNewsJson = response.getData().getNews();
                    mLastModification = response.getLast_modification();
                }

                // if we're past the first page and last modification field is different then last modification from first page
                if (mLastModification != response.getLast_modification() && currentPage != 1) {
                    // Data changed on the server between pages, so the sync stops here: the flag
                    // is cleared, an error is broadcast and nothing is written to the database.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("is_diff_sync_in_progress", false);
                    editor.commit();

                    Intent errorBroadcast = new Intent("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC_ERROR");
                    LocalBroadcastManager.getInstance(DiffSyncService.this).sendBroadcast(errorBroadcast);
                    return;
                }

                // Move to the next page
                currentPage = currentPage + 1;

                // if current page greater than pages in total
                if (currentPage > pagesInTotal) {
                    // With 3 pages, page 1 advances to 2 and page 2 to 3, and only page 3 gives 4
                    // > 3 and starts the database work; a response saying 0 pages also lands here
                    // after page 1.
                    new DbWorker(mNotesToInsert, mNotesToDelete, mNotesToUpdate, mNewsJson).execute();
                } else {
                    // Recursion through the callback: each page is requested only after the
                    // previous one has been processed.
                    getSyncContentPage(currentPage);
                }
            }
        }, new NetworkErrorsHandler(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure ends the whole sync, clearing the flag so a new sync can
                // start.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("is_diff_sync_in_progress", false);
                editor.commit();

                Intent errorBroadcast = new Intent("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC_ERROR");
                LocalBroadcastManager.getInstance(DiffSyncService.this).sendBroadcast(errorBroadcast);

                // The base handler is still called after the broadcast for its own error handling.
                super.onErrorResponse(error);
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                SharedPreferences sharedPref = getSharedPreferences("prefs", MODE_PRIVATE);
                // The token is read fresh on every header build; an empty string is sent when none
                // is stored.
                headers.put("apitoken",
                        sharedPref.getString("api_token", ""));
                return headers;
            }
        };
        // 20000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        syncRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // 20 seconds timeout
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // One repeat
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // Default multiplier
        /* execute the asynchronous process*/
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(syncRequest);
    }

    // Async task to perform database operations
    class DbWorker extends AsyncTask<Void, Void, Void> {
        /**
         * Copies of the outer lists and news, passed in when the last page completes.
         */
        private List<NoteJson> mNotesToInsert;
        private List<NoteJson> mNotesToDelete;
        private List<NoteJson> mNotesToUpdate;
        private NewsJson mNews;

        public DbWorker(List<NoteJson> notesToInsert, List<NoteJson> notesToDelete, List<NoteJson> notesToUpdate, NewsJson news) {
            mNotesToInsert = notesToInsert;
            mNotesToDelete = notesToDelete;
            mNotesToUpdate = notesToUpdate;
            mNews = news;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Inserts and updates run before deletes, and marking new notes comes last so that
            // notes inserted in this sync can be flagged.
            mSyncHelper.insertNotesToLocalDb(mNotesToInsert);
            mSyncHelper.updateNotesInLocalDb(mNotesToUpdate);
            mSyncHelper.deleteNotesFromLocalDb(mNotesToDelete);

            // Set is_new flag on new notes which appeared during sync
            mSyncHelper.markNewNotes(mNews);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Save synchronization date and broadcast success intent so that activity UI could be updated
            SharedPreferences.Editor editor = mPrefs.edit();
            // The stored sync time is the device clock at completion, in milliseconds, which the
            // next sync divides to seconds.
            editor.putLong("last_sync_date", System.currentTimeMillis());
            editor.putBoolean("is_diff_sync_in_progress", false);
            editor.commit();


            Intent successBroadcast = new Intent("com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC");
            // The counts are list sizes, so an entry repeated across pages is counted each time.
            successBroadcast.putExtra("inserted_objects", mNotesToInsert.size());
            successBroadcast.putExtra("updated_objects", mNotesToUpdate.size());
            successBroadcast.putExtra("deleted_objects", mNotesToDelete.size());
            // Popup extras are added only when page 1 carried news; receivers must cope with them
            // being absent.
            if (mNews != null) {
                successBroadcast.putExtra("push_notification_note_id", mNews.getPopup_note());
                successBroadcast.putExtra("push_notification_btn_txt", mNews.getPopup_btn_text());
                successBroadcast.putExtra("push_notification_btn_link", mNews.getPopup_btn_link());
            }
            successBroadcast.putExtra("show_diff_sync_summary_dialog", mShowSummaryDialog);
            LocalBroadcastManager.getInstance(DiffSyncService.this).sendBroadcast(successBroadcast);
        }
    }

}
