/*
 * Records user and app activity as JSON events in the local database and later uploads them to the
 * server in one batch. Each public method picks an event type object, and a private helper fills
 * in the object id, a timestamp in seconds and any event data. The helper then serializes the
 * event with Jackson into the data column of a new Event row. sendEvents reads all stored rows
 * back and posts them as one array with an api token header. On success it deletes exactly the
 * rows it read; on failure they stay, and a sending-failed event is stored so it goes out with the
 * next batch.
 */
package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.DaoSession;
import com.garlenor.threeclicks.daogenerator.model.Event;
import com.garlenor.threeclicks.daogenerator.model.EventDao;
import com.garlenor.threeclicks.jackson.request.event.EventApplicationBackgroundJson;
import com.garlenor.threeclicks.jackson.request.event.EventApplicationForegroundJson;
import com.garlenor.threeclicks.jackson.request.event.EventArrayJson;
import com.garlenor.threeclicks.jackson.request.event.EventAudioPauseJson;
import com.garlenor.threeclicks.jackson.request.event.EventAudioPlayJson;
import com.garlenor.threeclicks.jackson.request.event.EventAudioRewindJson;
import com.garlenor.threeclicks.jackson.request.event.EventAudioUnpauseJson;
import com.garlenor.threeclicks.jackson.request.event.EventCalculatorUseJson;
import com.garlenor.threeclicks.jackson.request.event.EventDataAudioTimeJson;
import com.garlenor.threeclicks.jackson.request.event.EventDataSiteUrlJson;
import com.garlenor.threeclicks.jackson.request.event.EventDataUseTimeJson;
import com.garlenor.threeclicks.jackson.request.event.EventFavoutireClickedJson;
import com.garlenor.threeclicks.jackson.request.event.EventFilterStringJson;
import com.garlenor.threeclicks.jackson.request.event.EventImageOpenJson;
import com.garlenor.threeclicks.jackson.request.event.EventInfoClickedJson;
import com.garlenor.threeclicks.jackson.request.event.EventJson;
import com.garlenor.threeclicks.jackson.request.event.EventLogSendingFailed;
import com.garlenor.threeclicks.jackson.request.event.EventNoteDialogClose;
import com.garlenor.threeclicks.jackson.request.event.EventNoteDialogOpen;
import com.garlenor.threeclicks.jackson.request.event.EventNotebookCloseJson;
import com.garlenor.threeclicks.jackson.request.event.EventNotebookOpenJson;
import com.garlenor.threeclicks.jackson.request.event.EventPageCloseJson;
import com.garlenor.threeclicks.jackson.request.event.EventPageOpenJson;
import com.garlenor.threeclicks.jackson.request.event.EventRewindDataJson;
import com.garlenor.threeclicks.jackson.request.event.EventSearchClickJson;
import com.garlenor.threeclicks.jackson.request.event.EventSearchOpen;
import com.garlenor.threeclicks.jackson.request.event.EventSubtreeSearchClickJson;
import com.garlenor.threeclicks.jackson.request.event.EventSubtreeSearchOpen;
import com.garlenor.threeclicks.jackson.request.event.EventTileClickJson;
import com.garlenor.threeclicks.jackson.request.event.EventUserLoginJson;
import com.garlenor.threeclicks.jackson.request.event.EventUserLogoutJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoOpenJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoPauseJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoPlayJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoRewindJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoStopJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoUnpauseJson;
import com.garlenor.threeclicks.jackson.request.event.EventVideoWatchJson;
import com.garlenor.threeclicks.jackson.request.event.EventWebsiteClose;
import com.garlenor.threeclicks.jackson.request.event.EventWebsiteOpen;
import com.garlenor.threeclicks.jackson.request.event.EventWithAudioTimeDataJson;
import com.garlenor.threeclicks.jackson.request.event.EventWithDataFilterStringJson;
import com.garlenor.threeclicks.jackson.request.event.EventWithDataUseTimeJson;
import com.garlenor.threeclicks.jackson.request.event.EventWithNoDataJson;
import com.garlenor.threeclicks.jackson.request.event.EventWithRewindDataJson;
import com.garlenor.threeclicks.jackson.request.event.EventWithSiteUrlDataJson;
import com.garlenor.threeclicks.jackson.response.PostEventsJsonResponse;
import com.garlenor.threeclicks.network.NetworkErrorsHandler;
import com.garlenor.threeclicks.network.RequestManager;
import com.garlenor.threeclicks.request.PostEventsRequest;
import com.garlenor.threeclicks.request.Requests;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventLogger {
    private static final String TAG = EventLogger.class.getName();

    public static void imageOpenEvent(long objectId) {
        simpleEvent(objectId, new EventImageOpenJson());
    }

    public static void userLoginEvent() {
        simpleEventWithoutId(new EventUserLoginJson());
    }

    public static void userLogoutEvent() {
        simpleEventWithoutId(new EventUserLogoutJson());
    }

    public static void infoClickedEvent(long objectId) {
        simpleEvent(objectId, new EventInfoClickedJson());
    }

    public static void favouriteClickedEvent(long objectId) {
        simpleEvent(objectId, new EventFavoutireClickedJson());
    }

    public static void pageOpenEvent(long objectId) {
        // Open events carry only the object id and the current time; the matching close event
        // below carries the time spent.
        simpleEvent(objectId, new EventPageOpenJson());
    }

    public static void pageCloseEvent(long objectId, long enterTime) {
        // leaveTime is in seconds, so the caller's enterTime must also be in epoch seconds;
        // enterTime 1700 with a current time of 1760 stores use_time 60.
        long leaveTime = System.currentTimeMillis() / 1000;
        simpleEventWithUseTime(objectId, enterTime, leaveTime, new EventPageCloseJson());
    }

    public static void notebookOpenEvent(long objectId) {
        simpleEvent(objectId, new EventNotebookOpenJson());
    }

    public static void notebookCloseEvent(long objectId, long enterTime) {
        // Same rule as pageCloseEvent: enterTime in epoch seconds, and use_time is the current
        // second minus enterTime.
        long leaveTime = System.currentTimeMillis() / 1000;
        simpleEventWithUseTime(objectId, enterTime, leaveTime, new EventNotebookCloseJson());
    }

    public static void applicationForegroundEvent() {
        simpleEventWithoutId(new EventApplicationForegroundJson());
    }

    /**
     * Unlike the other use-time events, both ends come from the caller and the object id is always
     * 0. The two timestamps only need to share a unit, since use_time is their plain difference;
     * the event timestamp itself is still the current second.
     */
    public static void applicationBackgroundEvent(long foregroundEventTimestamp, long backgroundEventTimestamp) {
        simpleEventWithUseTime(0, foregroundEventTimestamp, backgroundEventTimestamp, new EventApplicationBackgroundJson());
    }

    public static void tileClickEvent(long objectId) {
        simpleEvent(objectId, new EventTileClickJson());
    }

    public static void searchClickEvent(long objectId, String filterString) {
        // The filter string is stored next to the clicked object's id, so each click keeps the
        // text that produced the result.
        simpleEventWithFilterString(objectId, filterString, new EventSearchClickJson());
    }

    public static void searchOpenEvent() {
        simpleEventWithoutId(new EventSearchOpen());
    }

    public static void subtreeSearchClickEvent(long objectId, String filterString) {
        simpleEventWithFilterString(objectId, filterString, new EventSubtreeSearchClickJson());
    }

    public static void subtreeSearchOpenEvent(long objectId) {
        simpleEvent(objectId, new EventSubtreeSearchOpen());
    }

    public static void calculatorUseEvent(long objectId) {
        simpleEvent(objectId, new EventCalculatorUseJson());
    }

    public static void audioPlayEvent(long objectId) {
        simpleEvent(objectId, new EventAudioPlayJson());
    }

    public static void audioPauseEvent(long objectId, long audioTimeInSeconds) {
        // The caller's position in seconds is stored as audio_time; the event timestamp is still
        // wall-clock time.
        simpleEventWithAudioTime(objectId, audioTimeInSeconds, new EventAudioPauseJson());
    }

    public static void audioUnpauseEvent(long objectId, long audioTimeInSeconds) {
        simpleEventWithAudioTime(objectId, audioTimeInSeconds, new EventAudioUnpauseJson());
    }

    public static void audioRewindEvent(long objectId, int from, int to) {
        // from and to are stored unchanged in the rewind data, in whatever unit the caller's
        // player uses.
        simpleEventWithRewindData(objectId, from, to, new EventAudioRewindJson());
    }

    public static void videoOpenEvent(long objectId) {
        simpleEvent(objectId, new EventVideoOpenJson());
    }

    public static void videoPlayEvent(long objectId) {
        simpleEvent(objectId, new EventVideoPlayJson());
    }

    public static void videoPauseEvent(long objectId) {
        simpleEvent(objectId, new EventVideoPauseJson());
    }

    public static void videoUnpauseEvent(long objectId) {
        simpleEvent(objectId, new EventVideoUnpauseJson());
    }

    public static void videoStopEvent(long objectId) {
        simpleEvent(objectId, new EventVideoStopJson());
    }

    public static void videoWatchEvent(long objectId, long enterTime) {
        long leaveTime = System.currentTimeMillis() / 1000;
        // Watch time is measured the same way as page use time: the current second minus the
        // caller's enterTime in seconds.
        simpleEventWithUseTime(objectId, enterTime, leaveTime, new EventVideoWatchJson());
    }

    public static void videoRewindEvent(long objectId, int from, int to) {
        simpleEventWithRewindData(objectId, from, to, new EventVideoRewindJson());
    }

    public static void noteDialogOpenEvent(long objectId) {
        simpleEvent(objectId, new EventNoteDialogOpen());
    }

    public static void noteDialogCloseEvent(long objectId, long enterTime) {
        long leaveTime = System.currentTimeMillis() / 1000;
        simpleEventWithUseTime(objectId, enterTime, leaveTime, new EventNoteDialogClose());
    }

    public static void websiteOpenEvent(long objectId, String siteUrl) {
        // The URL is stored as site_url in the event data; websiteCloseEvent later records only
        // the time spent, not the URL.
        simpleEventWithSiteUrl(objectId, siteUrl, new EventWebsiteOpen());
    }

    public static void websiteCloseEvent(long objectId, long enterTime) {
        long leaveTime = System.currentTimeMillis() / 1000;
        simpleEventWithUseTime(objectId, enterTime, leaveTime, new EventWebsiteClose());
    }

    /**
     * Called only from the upload error handler in sendEvents, so a failed upload leaves a record
     * in the next batch.
     */
    private static void logSendingFailedEvent() {
        simpleEventWithoutId(new EventLogSendingFailed());
    }

    /**
     * Shared path for events without extra data: set id and time, then serialize and store.
     */
    private static void simpleEvent(long objectId, EventWithNoDataJson eventTypeJson) {
        eventTypeJson.setObject_id(objectId);
        // Timestamps are whole seconds, from integer division of milliseconds by 1000.
        eventTypeJson.setTimestamp(System.currentTimeMillis() / 1000);

        insertEventToDb(eventTypeJson);
    }

    private static void simpleEventWithRewindData(long objectId, int from, int to, EventWithRewindDataJson eventTypeJson) {
        eventTypeJson.setObject_id(objectId);
        eventTypeJson.setTimestamp(System.currentTimeMillis() / 1000);
        EventRewindDataJson eventData = new EventRewindDataJson();
        eventData.setFrom(from);
        eventData.setTo(to);
        eventTypeJson.setEvent_data(eventData);

        insertEventToDb(eventTypeJson);
    }

    private static void simpleEventWithAudioTime(long objectId, long audioTimeSeconds, EventWithAudioTimeDataJson eventTypeJson) {
        eventTypeJson.setObject_id(objectId);
        eventTypeJson.setTimestamp(System.currentTimeMillis() / 1000);
        EventDataAudioTimeJson eventData = new EventDataAudioTimeJson();
        eventData.setAudio_time(audioTimeSeconds);
        eventTypeJson.setEvent_data(eventData);

        insertEventToDb(eventTypeJson);
    }

    private static void simpleEventWithSiteUrl(long objectId, String siteUrl, EventWithSiteUrlDataJson eventTypeJson) {
        eventTypeJson.setObject_id(objectId);
        eventTypeJson.setTimestamp(System.currentTimeMillis() / 1000);
        EventDataSiteUrlJson eventData = new EventDataSiteUrlJson();
        eventData.setSite_url(siteUrl);
        eventTypeJson.setEvent_data(eventData);

        insertEventToDb(eventTypeJson);
    }

    /**
     * use_time is leaveTime - enterTime, e.g. 1000 and 1090 give 90. The event timestamp is always
     * taken from the clock here, independent of leaveTime.
     */
    private static void simpleEventWithUseTime(long objectId, long enterTime, long leaveTime, EventWithDataUseTimeJson eventTypeJson) {
        eventTypeJson.setObject_id(objectId);
        eventTypeJson.setTimestamp(System.currentTimeMillis()/1000);
        EventDataUseTimeJson eventData = new EventDataUseTimeJson();
        eventData.setUse_time(leaveTime - enterTime);
        eventTypeJson.setEvent_data(eventData);

        insertEventToDb(eventTypeJson);
    }

    /**
     * Performs the same serialize-and-insert steps as insertEventToDb, inline, after attaching the
     * filter string data.
     */
    private static void simpleEventWithFilterString(long objectId, String filterString, EventWithDataFilterStringJson eventTypeJson) {
        eventTypeJson.setObject_id(objectId);
        eventTypeJson.setTimestamp(System.currentTimeMillis() / 1000);
        EventFilterStringJson eventData = new EventFilterStringJson();
        eventData.setFilter_string(filterString);
        eventTypeJson.setEvent_data(eventData);

        DaoSession daoSession = ThreeClicksApp.getDaoSession();
        Event event = new Event();
        ObjectMapper mapper = new ObjectMapper();
        try {
            String eventString = mapper.writeValueAsString(eventTypeJson);
            event.setData(eventString);
            daoSession.getEventDao().insert(event);
            Log.d(TAG, "Event inserted to db: " + eventString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves object_id unset; only the timestamp is filled in.
     */
    private static void simpleEventWithoutId(EventWithNoDataJson eventTypeJson) {
        eventTypeJson.setTimestamp(System.currentTimeMillis() / 1000);

        insertEventToDb(eventTypeJson);
    }

    /**
     * Stores the whole event, type and data included, as one JSON string in the Event row's data
     * column. A new ObjectMapper is built on each call.
     */
    private static void insertEventToDb(EventJson eventTypeJson) {
        DaoSession daoSession = ThreeClicksApp.getDaoSession();
        Event event = new Event();
        ObjectMapper mapper = new ObjectMapper();
        try {
            String eventString = mapper.writeValueAsString(eventTypeJson);
            event.setData(eventString);
            daoSession.getEventDao().insert(event);
            Log.d(TAG, "Event inserted to db: " + eventString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static void sendEvents(final Context context) {
        final DaoSession daoSession = ThreeClicksApp.getDaoSession();
        // Takes a snapshot of every stored row; this list, not the table, decides what is deleted
        // after a successful send.
        final List<Event> eventsList = daoSession.getEventDao().queryBuilder().list();
        List<EventJson> events = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        for (Event event : eventsList) {
            try {
                // Each stored string is parsed back as EventJson. Rows that fail to parse are left
                // out of the payload but remain in eventsList.
                events.add(mapper.readValue(event.getData(), EventJson.class));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        EventArrayJson eventArray = new EventArrayJson();
        // The array is built even when there are no rows, so an empty batch is still posted.
        eventArray.setData(events);

        // The endpoint is the server base and API prefix from string resources, followed by the
        // POST_EVENTS path.
        String url = context.getString(R.string.server) + context.getString(R.string.server_api) + Requests.POST_EVENTS.getUrl();

        PostEventsRequest request = new PostEventsRequest(Requests.POST_EVENTS.getMethod(), url, new Response.Listener<PostEventsJsonResponse>() {

            @Override
            public void onResponse(PostEventsJsonResponse response) {
                Log.i(TAG, "Events successfully sent to server");
                // Deletes only the snapshot rows, so events logged while the request was in flight
                // stay in the table for the next send.
                deleteEventsSentToServer(eventsList);

            }
        },  new NetworkErrorsHandler(context) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs the base handler first, then records the failure.
                super.onErrorResponse(error);
                // The snapshot rows are not deleted on error, so the same events are sent again on
                // the next call, together with this failure event.
                logSendingFailedEvent();
               }
        }, context) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the api token read from the private "prefs" file under key "api_token" to
                // the base headers as "apitoken".
                Map<String, String> headers = super.getHeaders();
                SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                String apiToken = preferences.getString("api_token", "");
                headers.put("apitoken", apiToken);
                return headers;
            }
        };


        // The body must be set before the request is queued; the queue sends it asynchronously,
        // and the callbacks above run when it completes.
        request.setJsonBody(eventArray);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Deletes the given rows one at a time through EventDao.
     */
    private static void deleteEventsSentToServer(List<Event> events) {
        EventDao eventDao = ThreeClicksApp.getDaoSession().getEventDao();
        for (Event event : events) {
            eventDao.delete(event);
        }
    }
}
