/*
 * Holds the string keys, type tags, integer codes, broadcast action names and file-name pieces
 * shared across the app as public static final fields, with related groups nested in inner
 * classes; it has no methods and no mutable state. Every field is a compile-time constant, so
 * javac copies its value into each class that reads it, and a changed value reaches only the
 * classes that are recompiled. Of the code shown, CreatePDFTask reads PDF_FILES_DIR to name the
 * folder under the app's files directory where each generated PDF is written.
 */
package com.garlenor.threeclicks.utils;

public class Consts {
    // Shared preferences
    public final static String API_TOKEN = "api_token";
    public final static String PREFS = "prefs";
    /**
     * Each value is the key string itself, not the constant name, so changing a value leaves
     * anything saved earlier under the old string out of reach through this constant.
     */
    public final static String USER_NAME = "user_name";
    public final static String USER_PWZ = "user_pwz";
    public final static String USER_MAIL = "user_mail";
    public final static String CURRENT_VERSION = "current_version";
    public final static String NEW_VERSION = "new_version";
    public final static String NEW_VERSION_URI = "new_version_uri";
    public final static String LAST_SYNC_DATE = "last_sync_date";
    public final static String INSERTED_OBJECTS = "inserted_objects";
    public final static String UPDATED_OBJECTS = "updated_objects";
    public final static String DELETED_OBJECTS = "deleted_objects";
    public final static String FILES_LIST = "files";
    public final static String BASE_OK_DIALOG_HEADER = "base_ok_dialog_header";
    public final static String BASE_OK_DIALOG_BUTTON_TEXT = "base_ok_dialog_button_text";
    public final static String BASE_OK_DIALOG_BODY = "base_ok_dialog_body";
    public final static String BASE_OK_DIALOG_ICON_ID = "base_ok_dialog_icon_id";
    public final static String SHOW_DIFF_SYNC_SUMMARY_DIALOG = "show_diff_sync_summary_dialog";
    public final static String IS_DIFF_SYNC_IN_PROGRESS = "is_diff_sync_in_progress";
    public final static String ACTIVITY_ON_PAUSE_LAST_TIMESTAMP = "activity_on_pause_last_timestamp";
    public final static String FCM_TOKEN = "fcm_token";
    public final static String START_DIFF_SYNC_FROM_PUSH_NOTIFICATION = "start_diff_sync_from_push_notification";
    public final static String PUSH_NOTIFICATION_NOTE_ID = "push_notification_note_id";
    public final static String PUSH_NOTIFICATION_BTN_LINK = "push_notification_btn_link";
    public final static String PUSH_NOTIFICATION_BTN_TXT = "push_notification_btn_txt";
    public final static String SETTINGS_AUTOMATIC_MEDIA_DOWNLOADING = "settings_automatic__media_downloading";
    public final static String SETTINGS_DOWNLOAD_USING_MOBILE_DATA = "settings_download_using_mobile_data";
    public final static String SETTINGS_AUTOMATIC_FILES_DOWNLOADING = "settings_automatic_files_downloading";
    public final static String APK_DOWNLOAD_ID = "apk_download_id";
    public final static String APP_FOREGROUND_TIMESTAMP = "app_foreground_timestamp";
    // API CONTACT DATA
    public final static String APP_DATA_ADMIN_EMAIL = "app_data_admin_email";
    public final static String APP_DATA_PHONE = "app_data_phone";
    public final static String APP_DATA_NAME = "app_data_name";
    public final static String APP_DATA_SHARE_SUBJECT = "app_data_share_subject";
    public final static String APP_DATA_CONTACT_EMAIL = "app_data_contact_email";
    public final static String APP_DATA_CONTACT_SUBJECT = "app_data_contact_subject";
    public final static String APP_DATA_ABOUT = "app_data_about";
    public final static String APP_DATA_HELP = "app_data_help";
    // Content types constants
    public final static String TILE = "tile";
    public final static String PAGE = "page";
    public final static String TEXT = "text";
    public final static String IMAGE = "image";
    public final static String AUDIO = "audio";
    public final static String VIDEO = "video";
    public final static String SURVEY = "survey";
    public final static String CALCULATOR = "calculator";
    public final static String LIVE_SEARCH = "live_search";
    public final static String PARAGRAPH = "paragraph";
    public final static String SEARCH = "search";

    /**
     * CreatePDFTask creates this folder with mkdirs under getFilesDir when it is missing and
     * writes each PDF into it; a new value would send new PDFs to another folder while older ones
     * stay where they were.
     */
    public final static String PDF_FILES_DIR = "pdf_files";
    public final static String FILES_LIST_DIR = "files_list";

    /**
     * The pattern letters follow SimpleDateFormat, where kk counts hours 1 to 24, so midnight
     * prints as 24:00 rather than 00:00 (HH would give 00); the pattern carries no seconds.
     */
    public final static String DATE_FORMAT = "dd-MM-yyyy kk:mm";
    public final static String THREE_CLICKS_APK = "three_clicks.apk";

    /**
     * The three suffixes start with an underscore, so appending one to a base name keeps a
     * separator: "12" plus THUMBNAIL_SUFFIX gives "12_thumbnail"; SPLASHSCREEN below is the same
     * word without it.
     */
    public final static String THUMBNAIL_SUFFIX = "_thumbnail";
    public final static String PHOTO_SUFFIX = "_photo";
    public final static String SPLASHSCREEN_SUFFIX = "_splashscreen";
    public final static String SPLASHSCREEN = "splashscreen";
    public final static String LANGUAGE_PL = "pl";

    /**
     * The six codes are distinct, 0 to 5, so code that tells these rows apart by value keeps
     * working only while no two share a number.
     */
    public final static int NOTEPAD_ITEM = 0;
    public final static int FAVOURITE_NOTEPAD_ITEM = 1;
    public final static int NOTEPADS_LIST_HEADER = 2;
    public final static int FAVOURITE_NOTEPADS_LIST_HEADER = 3;
    public final static int NEW_NOTEPAD_ITEM = 4;
    public final static int NEW_NOTEPADS_LIST_HEADER = 5;

    public final static int SPLASH_SCREEN_DISPALY_LENGTH = 3000;

    public final static long APP_BACKGROUND_THRESHOLD = 1000;

    /**
     * Each action string is the package path plus the constant's own name, which keeps it apart
     * from other apps' actions; an intent filter matches only if it uses the identical string.
     */
    public final static String BROADCAST_APP_IS_UP_TO_DATE = "com.garlenor.threeclicks.utils.BROADCAST_APP_IS_UP_TO_DATE";
    public final static String BROADCAST_SUGGEST_NEW_VERSION = "com.garlenor.threeclicks.utils.BROADCAST_SUGGEST_NEW_VERSION";
    public final static String BROADCAST_FORCE_NEW_VERSION = "com.garlenor.threeclicks.utils.BROADCAST_FORCE_NEW_VERSION";
    public final static String BROADCAST_NETWORK_ERROR = "com.garlenor.threeclicks.utils.BROADCAST_NETWORK_ERROR";
    public final static String BROADCAST_SYNC = "com.garlenor.threeclicks.utils.BROADCAST_SYNC";
    public final static String BROADCAST_DIFF_SYNC = "com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC";
    public final static String BROADCAST_DIFF_SYNC_ERROR = "com.garlenor.threeclicks.utils.BROADCAST_DIFF_SYNC_ERROR";
    public final static String BROADCAST_MEDIA_FILE_DOWNLOAD_COMPLETED = "com.garlenor.threeclicks.utils.BROADCAST_MEDIA_FILE_DOWNLOAD_COMPLETED";
    public final static String BROADCAST_FILE_DOWNLOADING_STATUS = "com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS";
    public final static String BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE = "com.garlenor.threeclicks.utils.BROADCAST_FILE_DOWNLOADING_STATUS_CHANGE";
    public final static String BROADCAST_MEDIA_FILE_DOWNLOAD_ENQUEUED = "com.garlenor.threeclicks.utils.BROADCAST_MEDIA_FILE_DOWNLOAD_ENQUEUED";

    /**
     * Held as a dotted string, not a number; compared as plain text, "3.10.0" would sort before
     * "3.8.3", so only a comparison of each numeric part orders versions correctly.
     */
    public final static String SQLITE_V_3_8_3 = "3.8.3";

    // Push notification data fields
    public class PushNotificationData {
        public final static String TYPE = "type";
        public final static String TITLE = "title";
        public final static String BODY = "body";
        public final static String UPDATE = "update";
    }

    // Request codes while sending permission request
    public class WriteExternalStorageRequestCode {
        /**
         * The four codes, 11 to 14, are distinct, so a permission result can be matched back to
         * the action that asked for it.
         */
        public final static int DOWNLOAD_MEDIA = 11;
        public final static int DOWNLOAD_APK = 12;
        public final static int DELETE_ALL_DOWNLOADED_MEDIA = 13;
        public final static int CREATE_PDF = 14;
    }

    public class LiveSearchElementFieldTypes {
        /**
         * OTHER is 0, the default of an int field never assigned, so an unset field type reads as
         * OTHER.
         */
        public final static int OTHER = 0;
        public final static int EMAIL = 1;
        public final static int PHONE = 2;
        public final static int SMS = 3;
        public final static int ADDRESS = 4;
    }

    public class FileDownloadingStatus {
        /**
         * NOT_DOWNLOADED is 0, so an int status field that was never set reads as not downloaded.
         */
        public final static int NOT_DOWNLOADED = 0;
        public final static int DOWNLOADED = 1;
        public final static int DOWNLOADING = 2;
    }

    // User events names
    public class Events {
        // User activity and sessions
        public final static String USER_LOGIN = "user_login";
        public final static String USER_LOGOUT = "user_logout";
        public final static String APPLICATION_FOREGROUND = "application_foreground";
        public final static String APPLICATION_BACKGROUND = "application_background";
        // Notepads and pages
        public final static String NOTEBOOK_OPEN = "notebook_open";
        public final static String NOTEBOOK_CLOSE = "notebook_close";
        public final static String PAGE_OPEN = "page_open";
        public final static String PAGE_CLOSE = "page_close";
        // Content
        public final static String IMAGE_OPEN = "image_open";
        public final static String VIDEO_OPEN = "video_open";
        public final static String VIDEO_PLAY = "video_play";
        public final static String VIDEO_PAUSE = "video_pause";
        public final static String VIDEO_UNPAUSE = "video_unpause";
        public final static String VIDEO_STOP = "video_stop";
        public final static String VIDEO_REWIND = "video_rewind";
        public final static String VIDEO_WATCH = "video_watch";
        public final static String AUDIO_PLAY = "audio_play";
        public final static String AUDIO_PAUSE = "audio_pause";
        public final static String AUDIO_UNPAUSE = "audio_unpause";
        public final static String AUDIO_REWIND = "audio_rewind";

        public final static String CALCULATOR_USE = "calculator_use";
        /**
         * The values differ from the constant names here: DIALOG_OPEN carries "popup_open", so a
         * search for the event string must use the value.
         */
        public final static String DIALOG_OPEN = "popup_open";
        public final static String DIALOG_CLOSE = "popup_close";
        public final static String INFO_CLICKED = "info_clicked";
        // Other
        public final static String SEARCH_OPEN = "search_open";
        public final static String SEARCH_CLICK = "search_click";
        public final static String SUBTREE_SEARCH_OPEN = "subtree_search_open";
        public final static String SUBTREE_SEARCH_CLICK = "subtree_search_click";
        public final static String FAVOURITE_CLICKED = "favourtie_clicked";
        public final static String TILE_CLICK = "tile_click";
        public final static String NOTE_OPEN = "note_open";
        public final static String WEBSITE_OPEN = "website_open";
        public final static String WEBSITE_CLOSE = "website_close";
        public final static String LOG_SENDING_FAILED = "log_sending_failed";
    }

    // Fields for Splashscreen entity
    public class SplashscreenTimeIntervalTime {
        /**
         * Unlike most strings in this class, these values are upper case, and String.equals would
         * not match "day" against DAY.
         */
        public final static String DAY = "DAY";
        public final static String WEEK = "WEEK";
        public final static String MONTH = "MONTH";
    }

    // Fields for Tile entity
    public class TileFlags {
        /**
         * VISIBILITY_DEFAULT is 0, so an int flag left unset reads as the default visibility.
         */
        public final static int VISIBILITY_DEFAULT = 0;
        public final static int VISIBILITY_HALF = 1;
        public final static int VISIBILITY_FULL = 2;
    }

    public class CalcQuestionTypes {
        public final static String CHOICE = "choice";
        public final static String SWITCH = "switch";
        public final static String INPUT = "input";
        public final static String INTER_RESULT = "inter_result";
        public final static String LABEL = "label";
    }

    public class FileTypes {
        /**
         * Extensions are stored lower case and without a leading dot, so one cut from a name such
         * as "Report.PDF" matches PDF only once the dot is dropped and it is lower-cased; JPG and
         * JPEG are listed separately.
         */
        public final static String JPG = "jpg";
        public final static String JPEG = "jpeg";
        public final static String PNG = "png";
        public final static String ZIP = "zip";
        public final static String PPT = "ppt";
        public final static String XLS = "xls";
        public final static String DOC = "doc";
        public final static String PDF = "pdf";
        public final static String PPTX = "pptx";
        public final static String XLSX = "xlsx";
        public final static String DOCX = "docx";
        public final static String TXT = "txt";
    }
}
