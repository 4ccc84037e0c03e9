/*
 * Sends a listener's song request to the server as JSON over HTTP POST. sendRooRequest wraps the
 * request and callback in an AsyncTask. doInBackground builds a body with device id, timestamp,
 * app id and whichever of song, artist and album are non-empty, posts it, and reports the result
 * as a Boolean. onPostExecute turns that result into a success() or failure() call on the
 * callback.
 */
package com.bridania.master.radio;

import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RooRadioRequestUtil
{

	private static final String TAG = RooRadioRequestUtil.class.getSimpleName();

	/**
	 * Built once when the class loads, from the server host in global preferences, so a later host
	 * change is not picked up.
	 */
	private static final String post_request_url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Radio.svc/request";


	public interface RooRadioRequestCallback
	{
		public void success();
		public void failure();
	}

	private static class SendRooRequestTask extends AsyncTask<Void, Void, Boolean> {

		private RooRadioRequestCallback callback;
		private RooRadioRequest rooRadioRequest;

		public SendRooRequestTask(RooRadioRequest rooRadioRequest, RooRadioRequestCallback callback)
		{
			this.callback = callback;
			this.rooRadioRequest = rooRadioRequest;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			StringBuilder response = new StringBuilder();

			// A new client is made for each request, and its connection manager is shut down in
			// finally.
			HttpClient client = new DefaultHttpClient(getHttpConnectionParams());

			HttpResponse httpResponse;
			HttpEntity entity;
			InputStream content;
			boolean success = true;
			try
			{
				HttpPost post = new HttpPost(post_request_url);

				JSONObject obj = new JSONObject();
				obj.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
				// The timestamp uses 24-hour "yyyy-MM-dd HH:mm:ss" in the device's default time
				// zone; the ENGLISH locale keeps the digits ASCII.
				obj.put("RequestDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
				obj.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());

				// Null or empty fields are left out of the JSON, so a request with only a song
				// sends Udid, RequestDate, AppId and SongName.
				if (rooRadioRequest.SongName != null && !"".equalsIgnoreCase(rooRadioRequest.SongName))
				{
					obj.put("SongName", rooRadioRequest.SongName);
				}

				if (rooRadioRequest.ArtistName != null && !"".equalsIgnoreCase(rooRadioRequest.ArtistName))
				{
					obj.put("ArtistName", rooRadioRequest.ArtistName);
				}

				if (rooRadioRequest.AlbumName != null && !"".equalsIgnoreCase(rooRadioRequest.AlbumName))
				{
					obj.put("AlbumName", rooRadioRequest.AlbumName);
				}

				StringEntity ent = new StringEntity(obj.toString(), "UTF-8");
				post.setEntity(ent);
				// The body is the JSON string encoded as UTF-8, sent under a text/plain content
				// type.
				post.addHeader("Content-Type", "text/plain");

				httpResponse = client.execute(post);

				StatusLine statusLine = httpResponse.getStatusLine();
				// Both 200 and 400 count as success; the reply body is read line by line and the
				// stream is closed in finally. Any other status counts as failure.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK ||
						statusLine.getStatusCode() == HttpStatus.SC_BAD_REQUEST)
				{
					entity = httpResponse.getEntity();
					content = entity.getContent();

					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String lineIn;
						while ((lineIn = reader.readLine()) != null)
						{
							response.append(lineIn);
						}
					}
					finally
					{
						content.close();
					}
				}
				else
				{
					success = false;
				}


			}
			catch (Exception ex)
			{
				// Any exception while building, sending or reading also counts as failure.
				Log.e(TAG, "RetrieveTimelinePostsTask.doInBackground()", ex);
				success = false;
			}
			finally
			{
				client.getConnectionManager().shutdown();
			}

			return success;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			if(callback != null){
				if(success){
					callback.success();
				}else{
					callback.failure();
				}
			}
		}

	}

	/**
	 * Only the connection timeout (30000 ms) is set; the socket read timeout keeps the library
	 * default.
	 */
	private static HttpParams getHttpConnectionParams()
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		return httpParams;
	}

	public static class RooRadioRequest
	{
		public String SongName;
		public String ArtistName;
		public String AlbumName;

		public RooRadioRequest(String song, String artist, String album)
		{
			this.SongName = song;
			this.ArtistName = artist;
			this.AlbumName = album;
		}

	}

	/**
	 * Returns without waiting; the HTTP work and the callback happen later through the task.
	 */
	public static void sendRooRequest(RooRadioRequest rooRadioRequest, RooRadioRequestCallback callback)
	{
		Utils.executeSafely(new SendRooRequestTask(rooRadioRequest, callback));
	}

}
