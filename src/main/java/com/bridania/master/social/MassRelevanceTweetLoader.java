/*
 * Fetches a JSON array of tweets from the URL held in social preferences and turns each entry into
 * a jtwitter Status. runSearch does the GET and reads the body. parseTweets builds one Status per
 * element from its user, date, id and text. A non-200 status, a network error or any bad entry
 * yields null, with no retry and, in runSearch, no log.
 */
package com.bridania.master.social;

import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import winterwell.jtwitter.Status;
import winterwell.jtwitter.User;

public class MassRelevanceTweetLoader {
	private static final String TAG = MassRelevanceTweetLoader.class.getSimpleName();

	public static List<Status> runSearch() {
		StringBuilder tweetFeedBuilder = new StringBuilder();
		HttpClient tweetClient = new DefaultHttpClient(Utils.getHttpConnectionParams());

		try {
			Log.d(TAG, "Getting tweets");
			HttpGet tweetGet = new HttpGet(PreferencesFactory.getActiveSocialPreferences().getMassRelevanceUrl());
			HttpResponse tweetResponse = tweetClient.execute(tweetGet);
			StatusLine searchStatus = tweetResponse.getStatusLine();
			// Any status other than 200 skips parsing and ends in null.
			if (searchStatus.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity tweetEntity = tweetResponse.getEntity();
				InputStream tweetContent = tweetEntity.getContent();
				InputStreamReader tweetInput = new InputStreamReader(tweetContent);
				BufferedReader tweetReader = new BufferedReader(tweetInput);
				String lineIn;
				while ((lineIn = tweetReader.readLine()) != null) {
					tweetFeedBuilder.append(lineIn);
				}

				return parseTweets(tweetFeedBuilder.toString());
			}
		}
		catch(Exception e) {

		}
		finally {
			// Shuts down this call's own client on every path, including after the return above.
			tweetClient.getConnectionManager().shutdown();
		}
		return null;
	}

	private static List<Status> parseTweets(String result) {

		try {
			List<Status> tweets = new ArrayList<Status>();

			Log.d(TAG, "Request result: " + result);

			// The body must be a top-level JSON array, not an object.
			JSONArray tweetArray = new JSONArray(result);

			for(int t=0; t < tweetArray.length(); t++) {
				JSONObject tweetObject = tweetArray.getJSONObject(t);
				JSONObject userObject = tweetObject.getJSONObject("user");
				// Date(String) parses the created_at text; an unparseable value throws, and the
				// whole list becomes null.
				Date date = new Date(tweetObject.getString("created_at"));
				// Reads id_str, the string form of the id, into BigInteger so every digit is kept.
				BigInteger id = new BigInteger(tweetObject.getString("id_str"));
				String text = tweetObject.getString("text");

				User user = new User(userObject.getString("screen_name"));
				// A malformed profile image URL throws URISyntaxException and, like any error
				// here, makes the method return null.
				user.profileImageUrl = new URI(userObject.getString("profile_image_url"));

				Status tweet = new Status(user, text, id, date);

				tweets.add(tweet);
			}

			return tweets;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
