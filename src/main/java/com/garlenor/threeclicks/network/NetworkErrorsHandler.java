/*
 * Turns failed Volley requests into reactions inside the app. When the error carries a response
 * body, it switches on the HTTP status and either broadcasts the decoded body within the app or
 * shows a toast. Without a body, it picks a toast by error type. A 401 logs the user out through
 * ThreeClicksHelper and then also broadcasts. A 403 or 412 sends the body on the network-error
 * action, and a 409 sends it on the force-new-version action. Receivers read the body from the
 * ERROR_MESSAGE_JSON extra.
 */
package com.garlenor.threeclicks.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NetworkErrorsHandler implements Response.ErrorListener {
    private static final String TAG = NetworkErrorsHandler.class.getName();

    /**
     * Intent extra key for the raw error body string, used by both broadcast actions below.
     */
    public static final String ERROR_MESSAGE_JSON = "error_message_json";

    /**
     * Needed by all three kinds of reaction: logout, local broadcasts and toasts.
     */
    private Context mContext;

    public NetworkErrorsHandler(Context context){
        mContext = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "Network error");
        NetworkResponse networkResponse = error.networkResponse;
        // A response whose body is null is handled like no response at all, in the else branch.
        if(networkResponse != null && networkResponse.data != null) {
            switch (networkResponse.statusCode) {
                // bad credentials
                case 401:
                    // There is no break here, so after logout control falls into the 403 case and
                    // a 401 body is still broadcast as a network error.
                    ThreeClicksHelper.logout(mContext);
                // authorization error -> forbidden access to server
                case 403:
                    String errorJsonString = null;
                    try {
                        // Decodes the bytes with the charset named in the Content-Type header, or
                        // with Volley's default when none is given.
                        errorJsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        Intent intentError = new Intent("com.garlenor.threeclicks.utils.BROADCAST_NETWORK_ERROR");
                        intentError.putExtra(ERROR_MESSAGE_JSON, errorJsonString);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentError);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // force new version
                case 409: {
                    try {
                        // This case sits in braces so that its errJsonStr and broadcast locals do
                        // not clash with the same names declared in the 412 case. It returns
                        // instead of breaking.
                        final String errJsonStr = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        Intent broadcast = new Intent("com.garlenor.threeclicks.utils.BROADCAST_FORCE_NEW_VERSION");
                        broadcast.putExtra(ERROR_MESSAGE_JSON, errJsonStr);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // precondition failed
                case 412:
                    String errJsonStr;
                    try {
                        errJsonStr = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        Intent broadcast = new Intent("com.garlenor.threeclicks.utils.BROADCAST_NETWORK_ERROR");
                        broadcast.putExtra(ERROR_MESSAGE_JSON, errJsonStr);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;

                // Any other status with a body, for example 500, gets only a generic toast and no
                // broadcast.
                default:
                    Toast.makeText(mContext, R.string.connection_error_other_title, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // Reached when there is no response or no body; only a NoConnectionError gets the
            // connection description, and every other error gets the generic title.
            if (error instanceof NoConnectionError) {
                Log.d(TAG, "No connection error");
                Toast.makeText(mContext, R.string.connection_error_description, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.connection_error_other_title, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
