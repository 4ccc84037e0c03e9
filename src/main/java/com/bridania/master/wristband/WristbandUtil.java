/*
 * Sends wristband registration and activation requests to the app's server off the main thread and
 * reports the outcome through callbacks. Each public method wraps a task in Utils.executeSafely;
 * the task optionally shows a progress dialog in onPreExecute, posts a JSON body in doInBackground
 * with a fresh HttpClient, and in onPostExecute dismisses the dialog and calls the success or
 * failure callback on the UI thread. Both endpoints use the same request shape: JSON sent as
 * text/plain, with the body read only on HTTP 200. A non-200 status or exception ends the request
 * with a null result, which the tasks treat as failure.
 */
package com.bridania.master.wristband;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WristbandUtil {

    private static final String TAG = WristbandUtil.class.getSimpleName();
    /**
     * Built once when the class is initialised, so a server host changed later in preferences does
     * not affect these URLs.
     */
    private static final String register_wristband_url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Wristband.svc/register";
    private static final String activate_wristband_url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Wristband.svc/activate";

    public static void activateWristband(int ticketNumber,
        ProgressDialog progressDialog,
        ActivateWristbandCallack callback) {
        Utils.executeSafely(new ActivateWristbandTask(ticketNumber, progressDialog, callback));
    }

    /**
     * Variant without a dialog; the task then holds null and skips show and dismiss.
     */
    public static void registerWristband(BaseWristband wristband, RegisterWristbandCallback callback) {
        Utils.executeSafely(new RegisterWristbandTask(wristband, callback));
    }
    
    public static void registerWristband(BaseWristband wristband, ProgressDialog progressDialog, RegisterWristbandCallback callback) {
        Utils.executeSafely(new RegisterWristbandTask(wristband, progressDialog, callback));
    }

    /**
     * Private base for RegisterWristbandCallback; onPostExecute passes ERROR.Other for every
     * failure.
     */
    private static interface FailureCallback {
        public void failure(ERROR error, String message);
    }

    public static enum ERROR {
        Authentication,
        Other
    }

    public static interface RegisterWristbandCallback extends FailureCallback {
        public void success(BaseWristband wristband);
    }
    
    /**
     * Separate from FailureCallback: activation failures carry only a message string, not an
     * ERROR.
     */
    public static interface ActivateWristbandCallack {
        public void onSuccess(String message);
        public void onFailure(String errorMessage);
    }

    /**
     * The result is the same wristband object passed in, filled in by parseWristbandResponse, or
     * null when the request failed.
     */
    private static class RegisterWristbandTask extends AsyncTask<Object, Void, BaseWristband> {
        
        private BaseWristband wristband;
        private ProgressDialog progressDialog;
        private RegisterWristbandCallback callback;

        public RegisterWristbandTask(BaseWristband wristband,
                RegisterWristbandCallback callback) {
            this(wristband, null, callback);
        }
        
        public RegisterWristbandTask(BaseWristband wristband, ProgressDialog progressDialog, RegisterWristbandCallback callback) {
            this.wristband = wristband;
            this.callback = callback;
            this.progressDialog = progressDialog;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected BaseWristband doInBackground(Object... params) {

            // Setup
            final StringBuilder stringBuilder = new StringBuilder();
            // A new client per request; the finally block shuts down its connection manager
            // whether the request succeeds, fails or throws.
            final HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());

            try {
                final String url = register_wristband_url;
                final HttpPost registerWristbandPost = new HttpPost(url);

                // The body is whatever JSON the wristband subtype builds.
                final JSONObject obj = wristband.getWristbandJSONObject();

                Log.d(TAG, obj.toString());

                final StringEntity bodyEntity = new StringEntity(obj.toString());
                registerWristbandPost.setEntity(bodyEntity);
                // Sent as text/plain although the body is JSON; the activate task uses the same
                // header.
                registerWristbandPost.addHeader("Content-Type", "text/plain");

                final HttpResponse response = httpClient.execute(registerWristbandPost);
                final StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    final HttpEntity responseEntity = response.getEntity();
                    final InputStream responseContent = responseEntity.getContent();
                    final InputStreamReader responseInput = new InputStreamReader(responseContent);
                    final BufferedReader responseReader = new BufferedReader(responseInput);

                    String lineIn;
                    // Lines are joined without separators, which JSON parsing does not need.
                    while ((lineIn = responseReader.readLine()) != null) {
                        stringBuilder.append(lineIn);
                    }
                    
                    // Parsing works on the wristband in place; onPostExecute later reads
                    // isRegistrationSuccess and getRegistrationMessage from this same object.
                    wristband.parseWristbandResponse(stringBuilder.toString());

                    responseContent.close();
                    return wristband;
                }
            } catch (Exception e) {
                Log.e(TAG, "PostTimelineTask.doInBackground()", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // Reached on any non-200 status or caught exception.
            return null;
        }

        @Override
        protected void onPostExecute(BaseWristband wristband) {
            // Two gates: the HTTP exchange must have worked and the wristband must report success.
            // Example: a 200 for which isRegistrationSuccess returns false still reaches failure
            // with the wristband's own message, while a network error gives null and an empty
            // message.
            if (wristband != null && wristband.isRegistrationSuccess()) {
                callback.success(wristband);
            } else {
                callback.failure(ERROR.Other, (wristband != null) ? wristband.getRegistrationMessage() : "");
            }
            
            // Here the callback runs before the dialog is dismissed, the reverse of the order in
            // ActivateWristbandTask.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private static class ActivateWristbandTask extends AsyncTask<Void, Void, String> {

        private int mTicketNumber;
        private ProgressDialog mProgressDialog;
        private ActivateWristbandCallack mCallback;
        
        public ActivateWristbandTask(int ticketNumber, ProgressDialog progressDialog, ActivateWristbandCallack callback) {
            mTicketNumber = ticketNumber;
            mProgressDialog = progressDialog;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Setup
            String result = null;
            final StringBuilder stringBuilder = new StringBuilder();            
            final HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());

            try {
                final String url = activate_wristband_url;
                final HttpPost activateWristbandPost = new HttpPost(url);

                // The request body holds the active app id and the ticket number as a JSON number.
                final JSONObject activateObject = new JSONObject();
                activateObject.put("AppId", PreferencesFactory.getActiveAppPreferences().getAppId());
                activateObject.put("TicketNumber", mTicketNumber);

                final StringEntity bodyEntity = new StringEntity(activateObject.toString());
                activateWristbandPost.setEntity(bodyEntity);
                activateWristbandPost.addHeader("Content-Type", "text/plain");

                final HttpResponse response = httpClient.execute(activateWristbandPost);
                final StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    final HttpEntity httpEntity = response.getEntity();
                    final InputStream inputStream = httpEntity.getContent();
                    final InputStreamReader responseInput = new InputStreamReader(inputStream);
                    final BufferedReader responseReader = new BufferedReader(responseInput);

                    String lineIn;
                    while ((lineIn = responseReader.readLine()) != null) {
                        stringBuilder.append(lineIn);
                    }

                    final JSONObject responseObj = new JSONObject(stringBuilder.toString());
                    // optString returns an empty string when ResponseMessage is missing, so a 200
                    // without that key still counts as success with an empty message; a body that
                    // is not JSON throws, is caught and ends as null.
                    result = responseObj.optString("ResponseMessage");

                    inputStream.close();
                    return result;

                }
            } catch (Exception e) {
                Log.e(TAG, "PostTimelineTask.doInBackground()", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String responseMessage) {
            super.onPostExecute(responseMessage);
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Null means no usable response: non-200 status, network error or unparseable JSON.
            // The server's message is passed on only on success.
            if(responseMessage == null) {
                mCallback.onFailure("Unknown error occurred");
            } else {
                mCallback.onSuccess(responseMessage);
            }
        }
    }
}
