/*
 * Runs requests described by Intents on the IntentService worker and reports each result as a
 * local broadcast. onHandleIntent reads and strips the requestType and method extras,
 * initBroadcast builds the reply Intent with requestType as its action, and sendRequest issues the
 * call with a handler that adds a "response" or "error" extra before broadcasting. mIntent,
 * mRequestType and mMethod carry the current request between these steps, so the read,
 * initBroadcast and sendRequest must run in that order.
 */
package com.bridania.master.appetize.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.master.R;

import java.net.ConnectException;

/**
 * Makes web requests in a background service and sends the result as a local broadcast
 * whose action is the request type.
 */
public class WebService extends IntentService {

    private LocalBroadcastManager mBroadcastManager;
    private AsyncHttpClientAppetize mClient;
    /**
     * The broadcast Intent for the request the service handled last. Each request's response
     * handler keeps its own.
     */
    private Intent mBroadcast = new Intent();
    private Intent mIntent;
    private String mRequestType;
    private String mMethod;

    /**
     * Takes the broadcast as a parameter, so each handler keeps the Intent built for its own
     * request even after mBroadcast is replaced for the next one.
     */
    private AsyncHttpResponseHandler newResponseHandler(final Intent broadcast) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response, Bundle headers) {
                if (response == null || "null".equals(response)) {
                    // A RuntimeException with no message and a null error text reach
                    // sendErrorBroadcast, where getLocalizedMessage returns null, so the "error"
                    // extra is null.
                    sendErrorBroadcast(broadcast, new RuntimeException(), null);
                } else {
                    broadcast.putExtra("response", response);
                    mBroadcastManager.sendBroadcast(broadcast);
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                String error = AppUtil.parseErrorResponse(content,
                    getResources().getString(R.string.appetize_error_uncaught));
                sendErrorBroadcast(broadcast, e, error);
            }
        };
    }

    public WebService() {
        super("com.appetizeapp.android.WebService");
    }

    @Override
    public void onCreate() {
        // Both are set before super.onCreate, and onHandleIntent uses both for every request.
        mClient = new AsyncHttpClientAppetize(getApplicationContext());
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            mIntent = intent;
            mRequestType = mIntent.getStringExtra("requestType");
            mMethod = mIntent.getStringExtra("method");
            // A request without a method extra is sent as a GET.
            if (mMethod == null) {
                mMethod = "get";
            }

            // Go ahead and remove custom extras regardless
            mIntent.removeExtra("requestType");
            // Removing these before sendRequest reads getExtras keeps them out of the bundle that
            // becomes the request parameters.
            mIntent.removeExtra("method");

            // initBroadcast must run first, because sendRequest hands mBroadcast to the new
            // response handler.
            initBroadcast();
            sendRequest();
        } else {
            // A null intent sends an error broadcast with a null error on mBroadcast, which is
            // either the empty Intent made at construction or the previous request's Intent.
            sendErrorBroadcast(mBroadcast, null, null);
        }
    }

    private void sendRequest() {
        // Only "get" and "post" send anything; any other method sends no request and no broadcast.
        // GET encodes the remaining extras into the URI, while POST sends them as request
        // parameters.
        if ("get".equals(mMethod)) {
            mClient.get(HttpUtils.getUriV3(mIntent.getAction(), mIntent.getExtras()).toString(),
                newResponseHandler(mBroadcast));
        } else if ("post".equals(mMethod)) {

            mClient.post(HttpUtils.getUriV3(mIntent.getAction(), null).toString(),
                HttpUtils.getRequestParams(mIntent.getExtras()), newResponseHandler(mBroadcast));

        }
    }

    private void initBroadcast() {
        mBroadcast = new Intent(mRequestType);

        if (mIntent.hasExtra("type")) {
            mBroadcast.putExtra("type", mIntent.getStringExtra("type"));
        }

        if (mIntent.hasExtra("limit")) {
            mBroadcast.putExtra("limit",
                mIntent.getStringExtra("limit"));
        }
    }

    private void sendErrorBroadcast(Intent broadcast, Throwable e, String errorStr) {
        String errorString = errorStr;

        // A ConnectException always replaces any parsed text with the no-connection string.
        // Otherwise an empty or null text falls back to the exception's localized message, or to
        // null when there is no exception.
        if (e instanceof ConnectException) {
            errorString = getString(R.string.appetize_no_connection);
        } else if ((errorString == null) || (errorString.length() == 0)) {
            errorString = e != null ? e.getLocalizedMessage() : null;
        }
        broadcast.putExtra("error", errorString);
        mBroadcastManager.sendBroadcast(broadcast);
    }

}
