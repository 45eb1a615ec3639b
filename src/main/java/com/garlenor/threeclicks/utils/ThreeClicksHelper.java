/*
 * Static helpers shared by the app's screens and services: they end the signed-in session, start
 * the sync services, queue file and media downloads, send version-check and push-token requests,
 * route links to notes or the browser, open the gallery and video screens, and delete stored
 * content. Most of them read the private "prefs" SharedPreferences for the API token and download
 * settings, and use the greenDAO session from ThreeClicksApp for notes and file-list elements.
 * Results reach other components as LocalBroadcastManager broadcasts, such as the enqueued,
 * completed, new-version and up-to-date actions. Media lives under the external storage root plus
 * the app folder and media folder resources, one file per note named by its id.
 */
package com.garlenor.threeclicks.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.activity.BrowserActivity;
import com.garlenor.threeclicks.activity.GalleryActivity;
import com.garlenor.threeclicks.activity.LoginActivity;
import com.garlenor.threeclicks.activity.VideoPlayerActivity;
import com.garlenor.threeclicks.daogenerator.model.DaoSession;
import com.garlenor.threeclicks.daogenerator.model.Files_list_element;
import com.garlenor.threeclicks.daogenerator.model.Files_list_elementDao;
import com.garlenor.threeclicks.daogenerator.model.Note;
import com.garlenor.threeclicks.daogenerator.model.NoteDao;
import com.garlenor.threeclicks.fragment.ContentFragment;
import com.garlenor.threeclicks.jackson.request.PutFCMTokenJson;
import com.garlenor.threeclicks.jackson.response.CheckVersionJsonResponse;
import com.garlenor.threeclicks.jackson.response.PutFCMTokenJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.CheckVersionRequest;
import com.garlenor.threeclicks.request.PutFCMTokenRequest;
import com.garlenor.threeclicks.request.Requests;
import com.garlenor.threeclicks.sync.DiffSyncService;
import com.garlenor.threeclicks.sync.SyncService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ThreeClicksHelper {

    private static final String TAG = ThreeClicksHelper.class.getName();

    /**
     * Cached result of getSqLiteVersion; it stays null until a query returns a row.
     */
    private static String SQLITE_VERSION = null;

    /**
     * Returns true when nothing exists at directory/fileName, so a missing file counts as success;
     * otherwise returns File.delete's result.
     */
    public static boolean fileDeleter(String directory, String fileName) {
        File file = new File(directory, fileName);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * Ends the session: it clears the stored credentials and the three download settings, marks
     * the data unsynced, logs the event, wipes local content and media, then opens the login
     * screen.
     */
    public static void logout(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("api_token");
        editor.remove("user_pwz");
        editor.remove("user_name");
        editor.remove("user_mail");
        editor.remove("settings_automatic__media_downloading");
        editor.remove("settings_download_using_mobile_data");
        editor.remove("settings_automatic_files_downloading");
        editor.putBoolean("is_synced", false);
        // commit writes synchronously, so the cleared token is stored before content is deleted
        // and the login screen starts.
        editor.commit();

        EventLogger.userLogoutEvent();

        deleteContent(context);

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the
        // activities of the ended session from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Binds rather than starts, so the caller's ServiceConnection receives the service;
     * BIND_AUTO_CREATE creates SyncService if it is not running.
     */
    public static void startSyncService(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, SyncService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The flag reaches DiffSyncService as the show_diff_sync_summary_dialog extra.
     */
    public static void startDiffSyncService(Context context, boolean showDiffSyncDialog) {
        Intent intent = new Intent(context, DiffSyncService.class);
        intent.putExtra("show_diff_sync_summary_dialog", showDiffSyncDialog);
        context.startService(intent);
    }

    /**
     * Builds a new formatter on each call and renders the instant in the default time zone and
     * locale.
     */
    public static String millisToDate(long time, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false here.
     */
    public static boolean isNetworkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns false when url is null or the storage permission is missing; a non-Activity context
     * gets no permission prompt. requestCode selects side effects:
     * Consts.WriteExternalStorageRequestCode.DOWNLOAD_APK stores the id under "apk_download_id",
     * DOWNLOAD_MEDIA broadcasts the enqueue and saves the download id on the note.
     */
    public static boolean downloadFile(Context context, String url, String folder, String fileName, long noteId, int requestCode) {
        if (url != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Only an Activity can show the permission prompt; the requestCode comes back to
                // that activity's permission result callback.
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
                return false;
            } else {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                // Any earlier copy at the destination path is removed before the new download is
                // queued to the same path.
                ThreeClicksHelper.fileDeleter(Environment.getExternalStorageDirectory() + context.getString(R.string.three_clicks_folder) + folder, fileName);

                SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                // the app update download may always use mobile data
                if (sharedPreferences.getBoolean("settings_download_using_mobile_data", false) || requestCode == Consts.WriteExternalStorageRequestCode.DOWNLOAD_APK) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                } else {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                }
                // The destination is relative to the public external root, so it matches the path
                // cleared above.
                request.setDestinationInExternalPublicDir(context.getString(R.string.three_clicks_folder) + folder, fileName);
                // enqueue returns at once with an id that identifies the job in later
                // DownloadManager queries.
                long downloadId = downloadManager.enqueue(request);
                if (requestCode == Consts.WriteExternalStorageRequestCode.DOWNLOAD_APK) {
                    // The id is persisted under apk_download_id so it outlives this call.
                    sharedPreferences.edit().putLong("apk_download_id", downloadId).commit();
                } else if (requestCode == Consts.WriteExternalStorageRequestCode.DOWNLOAD_MEDIA) {
                    // Listeners learn note_id and download_id as soon as the job is queued, before
                    // it finishes.
                    Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_MEDIA_FILE_DOWNLOAD_ENQUEUED");
                    intent.putExtra("note_id", noteId);
                    intent.putExtra("download_id", downloadId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    // The download id stored on the note is the one openVideoActivity later checks
                    // for STATUS_SUCCESSFUL.
                    NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
                    Note note = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(noteId)).unique();
                    note.setDownload_id(downloadId);
                    noteDao.update(note);
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts the two automatic download batches, each gated by its own setting: media through
     * DownloadManager, and file-list elements through FileDownloaderService only when that service
     * is not already running and the network type suits the mobile-data setting.
     */
    public static void downloadFilesListElementsAndMediaFiles(Activity activity) {
        // Any running, waiting or paused DownloadManager job, including ones not started here,
        // blocks the media batch, so it is not queued twice.
        if (isAutomaticDownloadingForMediaFilesEnabled(activity) && !isMediaDownloadingInProgress(activity)) {
            downloadAllMediaFiles(activity);
        }
        if (isAutomaticDownloadingForFilesEnabled(activity) && !FileDownloaderService.isServiceRunning()) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null &&
                    networkInfo.isConnectedOrConnecting();
            if (isConnected) {
                // On mobile data the elements are queued only if the mobile-data setting is on;
                // any other connected type queues them directly. Example: cellular with the
                // setting off queues nothing.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    if(sharedPreferences.getBoolean("settings_download_using_mobile_data", false)) {
                        downloadAllFilesListElements(activity);
                    }
                }else {
                    downloadAllFilesListElements(activity);
                }
            }
        }
    }

    /**
     * The key keeps its double underscore, and the same spelling is what logout removes.
     */
    public static boolean isAutomaticDownloadingForMediaFilesEnabled(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("settings_automatic__media_downloading", false);
    }

    public static boolean isAutomaticDownloadingForFilesEnabled(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("settings_automatic_files_downloading", false);
    }


    private static void downloadAllFilesListElements(Activity activity) {
        Files_list_elementDao files_list_elementDao = ThreeClicksApp.getDaoSession().getFiles_list_elementDao();

        // NOT_DOWNLOADED is the only state queued, so elements with any other status are not sent
        // again.
        List<Files_list_element> files_list_element = files_list_elementDao.queryBuilder()
                .where(Files_list_elementDao.Properties.Downloading_status.eq(Consts.FileDownloadingStatus.NOT_DOWNLOADED)).list();

        // One service start per element, each intent carrying the element's url, note id, name,
        // size and its row id under file_id.
        for (Files_list_element fle : files_list_element) {
            Intent intent = new Intent(activity, FileDownloaderService.class);
            intent.putExtra("file_url", fle.getPath());
            intent.putExtra("note_id", fle.getNote_id());
            intent.putExtra("file_name", fle.getFile_name());
            intent.putExtra("file_size", fle.getFile_size());

            intent.putExtra("file_id", fle.getId());
            activity.startService(intent);
        }
    }

    /**
     * Queues a download for each video or audio note whose local file is missing.
     */
    private static void downloadAllMediaFiles(Activity activity) {
        NoteDao notedao = ThreeClicksApp.getDaoSession().getNoteDao();

        // Both content types are saved as <noteId>.mp4 in the media folder, video from the note's
        // content value and audio from its audio uri.
        List<Note> notes = notedao.queryBuilder().whereOr(NoteDao.Properties.Content_type.eq("video"),
                NoteDao.Properties.Content_type.eq("audio")).list();

        String mediaFolder = activity.getResources().getString(R.string.media_folder);
        String filePath = Environment.getExternalStorageDirectory() + activity.getResources().getString(R.string.three_clicks_folder) + mediaFolder;

        for (Note note : notes) {
            long noteId = note.getId();
            File videoFile = new File(filePath, noteId+".mp4");

            // File existence is the only check, so a note whose file is already present is
            // skipped.
            if (!videoFile.exists()) {
                downloadFile(activity, "video".equals(note.getContent_type()) ? note.getContent_value() :
                        note.getAudio_uri(), mediaFolder, noteId + ".mp4", noteId, Consts.WriteExternalStorageRequestCode.DOWNLOAD_MEDIA);
            }
        }
    }

    public static boolean isMediaDownloadingInProgress(Activity activity) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // Waiting and paused downloads, such as Wi-Fi-only ones on mobile data, count as in
        // progress too.
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED);
        // The filter matches jobs of any origin, not only media ones; the cursor is closed in
        // finally even if getCount throws.
        Cursor cursor = downloadManager.query(query);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Asks the server for the latest version and compares it with the installed versionName; a
     * newer one broadcasts the suggest-new-version action, otherwise only a user-invoked check
     * broadcasts up-to-date, so automatic checks stay silent. Network errors go to
     * NetworkErrorsHandler.
     */
    public static void checkVersion(final Context context, final boolean isInvokedByUser) {
        String url = context.getString(R.string.server) + context.getString(R.string.server_api) + Requests.CHECK_VERSION.getUrl();

        CheckVersionRequest checkVersionRequest = new CheckVersionRequest(Requests.CHECK_VERSION.getMethod(), url,
                new Response.Listener<CheckVersionJsonResponse>() {
                    @Override
                    public void onResponse(CheckVersionJsonResponse response) {
                        Log.d(TAG, "Version from server: " + response.getData().getVersion());
                        if (isNewVersionOnServer(response.getData().getVersion(), context)) {
                            Log.d(TAG, "Newer version on the server");
                            Bundle bundle = new Bundle();

                            // If the package lookup fails, the current_version extra is left out
                            // and the broadcast is still sent.
                            try {
                                bundle.putString("current_version",
                                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            bundle.putString("new_version", response.getData().getVersion());
                            bundle.putString("new_version_uri", response.getData().getUrl());
                            Intent i = new Intent("com.garlenor.threeclicks.utils.BROADCAST_SUGGEST_NEW_VERSION");
                            i.putExtras(bundle);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        } else {
                            if (isInvokedByUser) {
                                Intent i = new Intent("com.garlenor.threeclicks.utils.BROADCAST_APP_IS_UP_TO_DATE");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                            }
                        }
                    }

                }, new NetworkErrorsHandler(context), context) {

            // Adds the stored API token under the apitoken header on top of the base request's
            // headers, reading it when the headers are requested rather than when the request is
            // built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                String apiToken = sharedPreferences.getString("api_token", "");
                headers.put("apitoken", apiToken);
                return headers;
            }
        };
        // The shared request queue is obtained with the application context rather than the
        // caller's context.
        RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(checkVersionRequest);
    }

    /**
     * Sends the push token as a JSON body; unlike checkVersion, the API token comes from the
     * caller rather than from prefs, and success is only logged.
     */
    public static void sendFCMTokenToServer(Context context, String token, String apiToken) {
        Log.d(TAG, "Sending FCM token to server");
        String url = context.getString(R.string.server) + context.getString(R.string.server_api) + Requests.PUT_FCM_TOKEN.getUrl();

        PutFCMTokenJson json = new PutFCMTokenJson();
        json.setToken(token);

        PutFCMTokenRequest putFCMTokenRequest = new PutFCMTokenRequest(Requests.PUT_FCM_TOKEN.getMethod(), url,
                new Response.Listener<PutFCMTokenJsonResponse>() {
                    @Override
                    public void onResponse(PutFCMTokenJsonResponse response) {
                        Log.d(TAG, "FCM token successfully send to server");
                    }
                }, new NetworkErrorsHandler(context), context) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers.put("apitoken", apiToken);
                return headers;
            }
        };
        putFCMTokenRequest.setJsonBody(json);
        RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(putFCMTokenRequest);
    }

    /**
     * Routes a tapped link: an app-scheme link selects the note named by its objectID query
     * parameter, a web link opens BrowserActivity with the url and the current note id, and
     * anything else, including null, is ignored. Example: <scheme>://open?objectID=42 selects note
     * 42 with its root id, if that note exists.
     */
    public static void handleLink(long noteId, String url, OnNoteSelectedListener noteSelectedListener, Context context) {
        if (url != null && url.startsWith(context.getString(R.string.three_clicks_protocol) + "://")) {
            Uri uri = Uri.parse(url);
            String noteIdParam = uri.getQueryParameter("objectID");
            try {
                NoteDao noteDao = ThreeClicksApp.getDaoSession().getNoteDao();
                // A missing or non-numeric objectID makes parseLong throw NumberFormatException,
                // which is caught; an unknown id loads null and nothing is selected.
                Note note = noteDao.load(Long.parseLong(noteIdParam));
                if (note != null) {
                    noteSelectedListener.onNoteSelected(note.getId(), note.getRoot_id());
                }
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url_address", url);
            intent.putExtra("note_id", noteId);
            context.startActivity(intent);
        }
    }

    /**
     * Page parts live in the activity's fragment manager: one that an earlier view of the page
     * left there, or that a recreated activity restored, gives way to the new one under its tag.
     */
    public static void removeEarlierFragment(FragmentManager fragmentManager, String tag) {
        Fragment earlier = fragmentManager.findFragmentByTag(tag);
        if (earlier != null) {
            // commit schedules the removal on the main thread, so it has not run yet when this
            // method returns.
            fragmentManager.beginTransaction().remove(earlier).commit();
        }
    }

    /**
     * Logs the open, then starts GalleryActivity with the local and remote image addresses; when
     * the content fragment is present, its root and note ids go along as notebook_id and
     * parent_id.
     */
    public static void openGalleryActivity(long noteId, String imageUri, String imageRemoteUrl, Activity activity) {
        EventLogger.imageOpenEvent(noteId);
        final String IMAGE_URI_MESSAGE = "image_uri_message";
        final String IMAGE_REMOTE_URL_MESSAGE = "image_remote_url_message";

        ContentFragment contentFragment = (ContentFragment) activity.getFragmentManager().findFragmentByTag(ContentFragment.TAG);

        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(IMAGE_URI_MESSAGE, imageUri);
        intent.putExtra(IMAGE_REMOTE_URL_MESSAGE, imageRemoteUrl);
        if (contentFragment != null) {
            intent.putExtra("notebook_id", contentFragment.getRootId());
            intent.putExtra("parent_id", contentFragment.getNoteId());
        }
        activity.startActivity(intent);
    }

    /**
     * Plays the local <noteId>.mp4 only when that file exists and the DownloadManager job
     * downloadId reports STATUS_SUCCESSFUL; otherwise it streams remoteVideoUrl, or with no
     * network shows a connection-error toast.
     */
    public static void openVideoActivity(long noteId, long downloadId, String remoteVideoUrl, Activity activity) {
        boolean isVideoFileReady = false;
        String mediaFolder = activity.getResources().getString(R.string.media_folder);
        String filePath = Environment.getExternalStorageDirectory() + activity.getResources().getString(R.string.three_clicks_folder) + mediaFolder;

        File videoFile = new File(filePath, noteId + ".mp4");
        if (videoFile.exists()) {
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // An id DownloadManager does not know gives an empty cursor, so the file counts as not
            // ready even though it exists.
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {

                    int columnIndexStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndexStatus);
                    isVideoFileReady = (status == DownloadManager.STATUS_SUCCESSFUL);
                }
            } finally {
                cursor.close();
            }
        }

        // Example: offline with a finished download plays the file, offline without one shows the
        // toast, and online without one streams.
        if (!isNetworkConnectivity(activity) && !isVideoFileReady) {
            Toast.makeText(activity, R.string.connection_error_description, Toast.LENGTH_SHORT).show();
        } else {
            ContentFragment contentFragment = (ContentFragment) activity.getFragmentManager().findFragmentByTag(ContentFragment.TAG);

            Intent intent = new Intent(activity, VideoPlayerActivity.class);
            intent.putExtra("note_id", noteId);
            if (isVideoFileReady) {
                intent.putExtra("video_url", videoFile.getAbsolutePath());
            } else {
                intent.putExtra("video_url", remoteVideoUrl);
            }
            if (contentFragment != null) {
                intent.putExtra("parent_id", contentFragment.getNoteId());
                intent.putExtra("notebook_id", contentFragment.getRootId());
            }
            EventLogger.videoOpenEvent(noteId);
            activity.startActivity(intent);
        }
    }

    /**
     * Loads the header typeface through FontsCache only when the is_custom_header_font resource
     * flag is set, and returns null otherwise.
     */
    public static Typeface getHeaderFont(Context context) {
        if (context.getResources().getBoolean(R.bool.is_custom_header_font)) {
            return FontsCache.get("fonts/header_font.otf", context);
        } else {
            return null;
        }
    }

    /**
     * Same pattern as the header font, driven by is_custom_tile_font.
     */
    public static Typeface getTileFont(Context context) {
        if (context.getResources().getBoolean(R.bool.is_custom_tile_font)) {
            return FontsCache.get("fonts/tile_font.otf", context);
        } else {
            return null;
        }
    }

    /**
     * Same pattern as the header font, driven by is_custom_body_font.
     */
    public static Typeface getBodyFont(Context context) {
        if (context.getResources().getBoolean(R.bool.is_custom_body_font)) {
            return FontsCache.get("fonts/body_font.otf", context);
        } else {
            return null;
        }
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public static String getTimeStringFromMillis(int milliseconds) {
        StringBuffer stringBuffer = new StringBuffer();
        final int MILLISECONDS_IN_HOUR = 60 * 60 * 1000;
        final int MILLISECONDS_IN_MINUTE = 60 * 1000;
        // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05"; under an hour
        // the hours part is dropped, so 65,000 ms gives "01:05". Remainders are truncated, so 999
        // ms reads "00:00".
        int hours = milliseconds / MILLISECONDS_IN_HOUR;
        int minutes = (milliseconds % MILLISECONDS_IN_HOUR) / MILLISECONDS_IN_MINUTE;
        int seconds = (milliseconds % MILLISECONDS_IN_MINUTE) / 1000;

        if (hours != 0) {
            stringBuffer.append(String.format("%02d", hours));
            stringBuffer.append(":");
        }
        stringBuffer.append(String.format("%02d", minutes));
        stringBuffer.append(":");
        stringBuffer.append(String.format("%02d", seconds));

        // return timer string
        return stringBuffer.toString();
    }

    /**
     * Runs the version query only while the cached value is null; the loop keeps the last row's
     * value, and if no row comes back the next call queries again.
     */
    public static String getSqLiteVersion() {
        if (SQLITE_VERSION == null) {
            Cursor cursor = ThreeClicksApp.getDaoSession().getDatabase().rawQuery("SELECT sqlite_version() AS sqlite_version", null);
            try {
                while (cursor.moveToNext()) {
                    SQLITE_VERSION = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return SQLITE_VERSION;
    }

    /**
     * Compares dotted numeric versions part by part over the shorter length; the first differing
     * part decides, and equal shared parts count as new enough. Example: "3.8.3" against "3.8"
     * matches 3 and 8, so true; "3.7.17" against "3.8.0" stops at 7 < 8, so false; as integers,
     * "3.10" beats "3.9".
     */
    public static boolean isDbVersionNewEnough(String dbVersion, String sQliteMinimalVersion) {
        String[] dbVersionNum = dbVersion.split("\\.");
        String[] sQliteMinimalVersionNum = sQliteMinimalVersion.split("\\.");
        int subVersionsToCheck = dbVersionNum.length <= sQliteMinimalVersionNum.length ? dbVersionNum.length : sQliteMinimalVersionNum.length;
        for (int i = 0; i < subVersionsToCheck; i++) {
            if (Integer.valueOf(dbVersionNum[i]).compareTo(Integer.valueOf(sQliteMinimalVersionNum[i])) > 0) {
                return true;
            } else if (Integer.valueOf(dbVersionNum[i]).compareTo(Integer.valueOf(sQliteMinimalVersionNum[i])) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without the storage permission it only requests it, when given an Activity, using the
     * DELETE_ALL_DOWNLOADED_MEDIA code, and deletes nothing; with it, it empties the media folder
     * and then broadcasts the download-completed action. No broadcast is sent if the folder does
     * not exist.
     */
    public static void deleteMediaFiles(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Consts.WriteExternalStorageRequestCode.DELETE_ALL_DOWNLOADED_MEDIA);
            }
        } else {
            String filePath = Environment.getExternalStorageDirectory() + context.getResources().getString(R.string.three_clicks_folder)
                    + context.getResources().getString(R.string.media_folder);

            File folder = new File(filePath);

            if (folder.exists()) {
                File[] children = folder.listFiles();
                for (File file : children) {
                    // Only direct children are removed, and each delete result is ignored.
                    file.delete();
                }
                Intent intent = new Intent("com.garlenor.threeclicks.utils.BROADCAST_MEDIA_FILE_DOWNLOAD_COMPLETED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Depth-first: children go first, so a directory is empty by the time its own delete is tried.
     * With olderThanOneDay, only entries last modified more than 24 hours ago are deleted, so a
     * directory that still holds newer files stays because its delete fails.
     */
    public static void deleteFilesRecursively(File file, boolean olderThanOneDay) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteFilesRecursively(child, olderThanOneDay);
            }
        }

        long DAY_MILLIS = 24L * 60L * 60L * 1000L;
        // Short-circuit && calls delete only when the age test passes, and only a successful
        // delete is logged.
        if ((!olderThanOneDay || System.currentTimeMillis() - file.lastModified() > DAY_MILLIS) && file.delete()) {
            Log.d(TAG, file.getAbsolutePath() + " deleted");
        }
    }

    /**
     * True only when both versions have the same number of dotted parts and the first differing
     * part is higher on the server; equal versions, a different part count or a failed package
     * lookup give false. Example: installed 1.2.9 against server 1.3.0 is true at the second part;
     * 1.2 against 1.2.1 is false for format.
     */
    private static boolean isNewVersionOnServer(String versionOnServer, Context context) {
        try {
            String versionCurrent = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String[] versionCurrentSubversions = versionCurrent.split("\\.");
            String[] versionOnServerSubversions = versionOnServer.split("\\.");
            if (versionCurrentSubversions.length == versionOnServerSubversions.length) {
                for (int i = 0; i < versionCurrentSubversions.length; i++) {
                    if (Integer.valueOf(versionCurrentSubversions[i]).compareTo(Integer.valueOf(versionOnServerSubversions[i])) < 0) {
                        return true;
                    } else if (Integer.valueOf(versionCurrentSubversions[i]).compareTo(Integer.valueOf(versionOnServerSubversions[i])) > 0) {
                        return false;
                    }
                }
            } else {
                Log.d(TAG, "Wrong version format");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Empties each greenDAO table listed here, then the app's internal files regardless of age,
     * then the external media files.
     */
    public static void deleteContent(Context context) {
        DaoSession daoSession = ThreeClicksApp.getDaoSession();
        daoSession.getNoteDao().deleteAll();
        daoSession.getQuestionDao().deleteAll();
        daoSession.getAnswerDao().deleteAll();
        daoSession.getChoice_question_answerDao().deleteAll();
        daoSession.getSurvey_answerDao().deleteAll();
        daoSession.getSearch_rootDao().deleteAll();
        daoSession.getLive_search_list_elementDao().deleteAll();
        daoSession.getList_element_fieldDao().deleteAll();
        daoSession.getFiles_list_elementDao().deleteAll();

        // fileList names only the top-level entries of the internal files directory, and each is
        // removed together with its contents.
        for (String fileName : context.fileList()) {
            deleteFilesRecursively(new File(context.getFilesDir(), fileName), false);
        }

        // Runs last; without the storage permission it only requests it, and the database and
        // internal files are already cleared by then.
        ThreeClicksHelper.deleteMediaFiles(context);
    }
}
