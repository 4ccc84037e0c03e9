/*
 * Talks to a remote presence server over HTTP in three ways: fetching the exposition's
 * configurations, posting usage reports built from rules, reactions and groups, and fetching the
 * live message for one reaction. Each request runs on an AsyncTask background thread. Each opens
 * its own DefaultHttpClient and shuts it down in a finally block. The result reaches the caller
 * through a callback from onPostExecute, which runs on the main thread. All three share the URLs
 * and token held in static fields. Both GET requests read their body through
 * interpretServerResponse, which handles gzip and plain responses.
 */
package com.bridania.master.proximity.network;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityClient {

	private static final String TAG = ProximityClient.class.getSimpleName();

	/**
	 * These values are read from the active app preferences once, when the class is initialized,
	 * so this class does not see a later change to the preferences.
	 */
	private static final long EXPOSITION_ID = PreferencesFactory.getActiveAppPreferences().getPresenceExpositionId();
	private static final String API_AUTH_TOKEN = PreferencesFactory.getActiveAppPreferences().getPresenceToken();
	private static final String API_BASE_URL = PreferencesFactory.getActiveAppPreferences().getPresenceUrl();
	/**
	 * Paths are appended straight onto the base URL, so the base must end with a slash. With an
	 * exposition id of 7 this gives base + "expositions/7/configurations".
	 */
	private static final String API_CONFIGURATIONS_URL = API_BASE_URL + "expositions/" + EXPOSITION_ID + "/configurations";
	/**
	 * The trailing slash lets LiveMsgRetrieverTask append a reaction id directly.
	 */
	private static final String API_LIVE_MESSAGE_URL = API_BASE_URL + "expositions/" + EXPOSITION_ID + "/live_messages/";
	private static final String API_LOGS_URL = API_BASE_URL + "expositions/" + EXPOSITION_ID + "/logs";
	
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Fetches the configurations JSON. The callback gets onSuccess with the parsed object, or
	 * onFailure(-1, "", empty object) for any error, since no status code is passed on.
	 */
	public static void getProximity(final Context ctx, final ProximityResponseCallback callback){
		AsyncTask<Object,Object,JSONObject> configurationsTask = new AsyncTask<Object, Object, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Object... params) {
				Log.d("Proximity", "Requesting configurations for device: " + API_CONFIGURATIONS_URL);
				Log.d("Proximity", DeviceInfo.getUserAgentKeyString() +": "+ DeviceInfo.getUserAgentValueString());
				HttpResponse response = null;
				JSONObject responseJSON = null;

				// A new client is built for every request, and the finally block shuts its
				// connection manager down whether the request succeeds or throws.
				HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
				try{
					HttpGet request = new HttpGet(API_CONFIGURATIONS_URL);
					request.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
					request.addHeader("accept", "application/vnd.bridania.presence.v2+json");
					// The server may answer gzip-compressed, and interpretServerResponse
					// decompresses that.
					request.addHeader("Accept-Encoding", "gzip");
					request.addHeader("Authorization", API_AUTH_TOKEN);

					// Initiate request
					response = httpClient.execute(request);

					// Read server response
					String serverResponseString = interpretServerResponse(response);
					// A non-200 response gives an empty string, which makes the JSONObject
					// constructor throw. The catch then leaves responseJSON null, so onFailure
					// runs.
					responseJSON = new JSONObject(serverResponseString);

				}catch (Exception e){
					e.printStackTrace();
				}finally{
					httpClient.getConnectionManager().shutdown();
				}


				return responseJSON;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(-1, "", new JSONObject());
				}
			}
		};
		
		Utils.executeSafely(configurationsTask);
	}

    /**
     * Returns the whole body as one string only for status 200. Any other status returns ""
     * without reading the entity. A read error returns whatever was appended before it.
     */
    private static String interpretServerResponse(HttpResponse response) {
        StringBuilder responseBody = new StringBuilder();

        StatusLine statusLine = response.getStatusLine();

        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
            // Use appropriate reader for zipped/uncompressed contents
            Log.d("Proximity Client", "Retrieved response successfully");

            try {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader;
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // The header is compared case-insensitively and only "gzip" is decompressed. Any
                // other encoding, or no header, is read as plain text.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    GZIPInputStream gzipInputStream = new GZIPInputStream(content);
                    // With no charset given, InputStreamReader uses the platform default charset.
                    InputStreamReader gzipReader = new InputStreamReader(gzipInputStream);
                    reader = new BufferedReader(gzipReader);
                } else {
                    InputStreamReader uncompressedInuptReader = new InputStreamReader(content);
                    reader = new BufferedReader(uncompressedInuptReader);
                }

                String lineIn;
                // readLine strips line terminators, so the lines are joined with no newline
                // between them. JSON still parses, but any line breaks in the body are lost.
                while ((lineIn = reader.readLine()) != null) {
                    responseBody.append(lineIn);
                }
                content.close();

            } catch (Exception e) {
                // Errors are only logged; whatever was read so far is returned
                Log.e("Proximity Client", "Error handling response", e);
            }
        }
        return responseBody.toString();

    }

    /**
     * The request body is built on the calling thread before the task starts, so the lists are
     * read at call time. On HTTP 200 the callback gets onSuccess with an empty JSONObject.
     * Otherwise it gets onFailure(-1, "", empty object).
     */
    public static void postLogs(ArrayList<Rule> ruleList, ArrayList<Reaction> reactionList, ArrayList<Group> groupList, Location location, ProximityResponseCallback callback){
		final JSONObject jsonParams = getDefaultJSONParamObject();
		JSONArray rules = new JSONArray();
		JSONArray groups = new JSONArray();
		JSONArray reactions = new JSONArray();
		// Each array holds one report per model, in list order. An empty list gives an empty
		// array, and that array is still sent.
		addReports(rules,ruleList, location);
		addReports(reactions,reactionList, location);
		addReports(groups,groupList, location);

		try{
			jsonParams.put("rules", rules);
			jsonParams.put("groups", groups);
			jsonParams.put("reactions", reactions);
			
		}catch (JSONException e) {
			Log.e("Proximity Logs","Json error",e);
		}

		AsyncTask<Object,Void,Boolean> postLogsTask = new AsyncTask<Object, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Object... params) {
				HttpResponse response = null;
				boolean successful = false;
				HttpClient httpClient = null;

				try{
					httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
					HttpPost request = new HttpPost(API_LOGS_URL);
					request.addHeader("Content-Type", "application/json");
					request.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
					request.addHeader("accept", "application/vnd.bridania.presence.v2+json");
					request.addHeader("Accept-Encoding", "gzip");
					request.addHeader("Authorization", API_AUTH_TOKEN);

					// Set message body
					StringEntity jsonEntity = getStringEntityFromJSON(jsonParams);
					request.setEntity(jsonEntity);

					Log.d("Proximity Logs", "Posting log object: " + jsonParams.toString());
					
					// Initiate request
					response = httpClient.execute(request);

					// Read server response
					StatusLine statusLine = response.getStatusLine();

					// Only status 200 counts as success. Every other status, other 2xx codes
					// included, is reported as a failure.
					if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						Log.d("Proximity Logs", "Logs posted successfully");
						successful = true;
					}else{
						Log.d("Proximity Logs", "Posting logs failed");
					}
				}catch (Exception e){
					Log.e("Proximity Logs","Error posting logs",e);
				}finally{
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
				return successful;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The value comes from a primitive boolean, so it is never null here and unboxing
				// is always possible.
				if (result) {
					callback.onSuccess(new JSONObject());
				} else {
					callback.onFailure(-1, "", new JSONObject());
				}
			}
		};

		Utils.executeSafely(postLogsTask);
	}

    /**
     * Calls createReport(location) on each model and appends the result to jsonArray. reportList
     * must not be null.
     */
    private static void addReports(JSONArray jsonArray, ArrayList<? extends ProximityBaseModel> reportList, Location location){
        for(int i = 0;i<reportList.size();i++){
            JSONObject report = reportList.get(i).createReport(location);
            jsonArray.put(report);
        }
    }

	/**
	 * A task that requests and parses the live message of the given reaction.
	 */
	public static final class LiveMsgRetrieverTask extends AsyncTask<Reaction,Void,Reaction>{
		public interface LiveMsgRetrieverCallback{
			public void onSuccess(Reaction retrieved);
			public void onFailure();
		}
		
		private LiveMsgRetrieverCallback mCallback;
		
		public LiveMsgRetrieverTask(LiveMsgRetrieverCallback callback){
			mCallback = callback;
		}

		@Override
		protected Reaction doInBackground(Reaction... params) {
			HttpResponse response = null;
			Reaction action = null;
			HttpClient httpClient = null;

			try{
				// Only the first reaction is used. Calling execute with no argument throws here,
				// the catch takes it, and onFailure runs.
				Reaction reaction = params[0];
				
				httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
				// The reaction id is appended to the live-message URL. With id 12 this gives base
				// + "expositions/<id>/live_messages/12".
				HttpGet request = new HttpGet(API_LIVE_MESSAGE_URL + reaction.id);
				request.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
				request.addHeader("accept", "application/vnd.bridania.presence.v2+json");
				request.addHeader("Accept-Encoding", "gzip");
				request.addHeader("Authorization", API_AUTH_TOKEN);

				// Initiate request
				response = httpClient.execute(request);

				// Read server response
				String serverResponseString = interpretServerResponse(response);
				// A non-200 response or bad JSON makes this throw, so action stays null and
				// mCallback.onFailure runs in onPostExecute.
				action = Reaction.fromJson(new JSONObject(serverResponseString));

			}catch (Exception e){
				Log.e("Proximity Logs","Error handling live message request", e);
			}finally{
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return action;
		}

		@Override
		protected void onPostExecute(Reaction result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the callback can touch views.
			if(result != null){
				mCallback.onSuccess(result);
			}else{
				mCallback.onFailure();
			}
		}
	}

	/**
	 * Callbacks for the result of a Proximity server request.
	 */
	public interface ProximityResponseCallback{
		public void onSuccess(JSONObject response);
		public void onFailure(int statusCode, String responseString, JSONObject error);
	}
	
	/**
	 * Returns a new empty object on each call, so separate postLogs calls never share a body.
	 */
	private static JSONObject getDefaultJSONParamObject(){
		return new JSONObject();
	}
	
	/**
	 * Serializes the JSON with the default encoding of the StringEntity(String) constructor. If
	 * that throws UnsupportedEncodingException, the method returns null.
	 */
	private static StringEntity getStringEntityFromJSON(JSONObject jsonParams){
		StringEntity jsonEntity = null;
		try {
			String jsonContent = jsonParams.toString();
			jsonEntity = new StringEntity(jsonContent);
		} catch (UnsupportedEncodingException e) {
			//ignore this exception, accept defaults
		}
		
		return jsonEntity;
	}
}
