/*
 * Fetches recent Instagram media for the active exposition, either posts by its account or posts
 * under its hashtag, and turns the JSON feed into InstagramPost objects. Both public entry points
 * build a path and hand it to load, which issues the GET with the default token. On a 503
 * response, load refreshes the stored token list through loadCreds and parseCreds, moves to the
 * next token and retries, up to five requests in all. Credentials live in global preferences, so
 * each retry reads, changes and stores them back. Failures inside load give null rather than an
 * exception.
 */
package com.bridania.master.social;

import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.garravik.data.wrapper.ExpositionDao;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramPostLoader {
	private static final String TAG = InstagramPostLoader.class.getSimpleName();

	public static List<InstagramPost> loadUserPosts(int count) {
		// The id comes from the exposition currently selected in app preferences and becomes the
		// users/<id> path segment.
		final String idToSearch = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getInstagramId();
		return load("users/" + idToSearch, PreferencesFactory.getActiveSocialPreferences().getInstagramDefaultToken(), count, 0);
	}

	public static List<InstagramPost> loadTaggedPosts(int count) {
		String hash = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getInstagramHash();

		// A leading '#' is dropped, so '#summer' and 'summer' both request tags/summer.
		if(hash.startsWith("#")) {
			hash = hash.substring(1);
		}
		
		return load("tags/"+hash, PreferencesFactory.getActiveSocialPreferences().getInstagramDefaultToken(), count, 0);
	}

	private static List<InstagramPost> load(String methodCall, String access_token, int count, int tryCount) {
		// Caps the retry chain: tryCount values 0 to 4 each make a request, so at most five
		// requests are made before null.
		if(tryCount >= 5)
			return null;

		StringBuilder postFeedBuilder = new StringBuilder();
		HttpClient postClient = new DefaultHttpClient(Utils.getHttpConnectionParams());

		try {
			// Builds for example <base>users/123/media/recent?access_token=...&count=20;
			// methodCall has no leading slash, so the base URL must end with one.
			HttpGet postGet = new HttpGet(PreferencesFactory.getActiveSocialPreferences().getInstagramApiUrl()+
					methodCall +
					"/media/recent?access_token=" + 
					access_token + 
					"&count=" + 
					count
					);
			HttpResponse postResponse = postClient.execute(postGet);
			StatusLine searchStatus = postResponse.getStatusLine();
			// Only 200 and 503 are handled; any other status falls through to the final null.
			if (searchStatus.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity postEntity = postResponse.getEntity();
				InputStream postContent = postEntity.getContent();
				InputStreamReader postInput = new InputStreamReader(postContent);
				BufferedReader postReader = new BufferedReader(postInput);
				String lineIn;
				while ((lineIn = postReader.readLine()) != null) {
					postFeedBuilder.append(lineIn);
				}
				return parsePosts(postFeedBuilder.toString());
			} else if (searchStatus.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {

				// Token rate limited: refresh the creds and retry with the next token
				loadCreds();

				// Read after loadCreds so it sees any token list that parseCreds has just stored.
				InstagramCreds creds = PreferencesFactory.getGlobalPreferences().getInstagramCreds();
				// version -1 is what a fresh InstagramCreds holds, so creds never loaded from the
				// token URL are not used.
				if(creds != null && creds.version != -1 && creds.hasAccessTokens()) {

					// Wraps to 0 past the last token, e.g. with 3 tokens the index goes 0, 1, 2,
					// then back to 0.
					creds.incrementIndex();

					// Stored before the retry so the advanced index persists even if the next
					// attempt fails.
					PreferencesFactory.getGlobalPreferences().storeInstagramCreds(creds);

					// The retry uses the newly current token rather than the default one, and
					// counts one more try.
					return InstagramPostLoader.load(methodCall, creds.getCurrentAccessToken(), count, tryCount + 1);
				} else {
					return null;
				}
			}
		}
		catch(Exception e) {
			Log.e(TAG, "Error loading posts", e);
		}
		finally {
			// Runs on every path, including the returns inside try, so each call's client is shut
			// down.
			postClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Downloads the token list JSON and hands it to parseCreds; a non-200 status or an exception
	 * leaves the stored creds unchanged.
	 */
	public static void loadCreds() {
		StringBuilder postFeedBuilder = new StringBuilder();
		HttpClient postClient = new DefaultHttpClient(Utils.getHttpConnectionParams());

		try {
			HttpGet httpGet = new HttpGet(PreferencesFactory.getActiveSocialPreferences().getInstagramTokenUrl());
			HttpResponse postResponse = postClient.execute(httpGet);
			StatusLine searchStatus = postResponse.getStatusLine();
			if (searchStatus.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity postEntity = postResponse.getEntity();
				InputStream postContent = postEntity.getContent();
				InputStreamReader postInput = new InputStreamReader(postContent);
				BufferedReader postReader = new BufferedReader(postInput);
				String lineIn;
				while ((lineIn = postReader.readLine()) != null) {
					postFeedBuilder.append(lineIn);
				}
				parseCreds(postFeedBuilder.toString());
			}
		}
		catch(Exception e) {
			Log.e(TAG, "Error loading creds", e);
		}
		finally {
			postClient.getConnectionManager().shutdown();
		}
	}

	private static void parseCreds(String result) {
		try {
			InstagramCreds creds = PreferencesFactory.getGlobalPreferences().getInstagramCreds();
			List<String> tokens = new ArrayList<String>();
			JSONObject resultObject = new JSONObject(result);

			int version = resultObject.getInt("version");

			// Only a strictly higher version replaces the tokens, so repeated 503s keep advancing
			// the index instead of resetting it to 0.
			if (version > creds.version){

				// Only the 'android' array is read; each element must be an object holding an
				// access_token string.
				JSONArray tokenArray = resultObject.getJSONArray("android");

				for (int t = 0; t < tokenArray.length(); t++) {
					String token = tokenArray.getJSONObject(t).getString("access_token");
					tokens.add(token);
				}

				creds.version = version;
				creds.tokens = tokens;
				// The index restarts at 0 because the old position may not exist in the new list.
				creds.index = 0;

				PreferencesFactory.getGlobalPreferences().storeInstagramCreds(creds);
			}
		} catch(JSONException e) {
			Log.e(TAG, "Instagram Creds Error", e);
		}
	}

	private static List<InstagramPost> parsePosts(String result) {

		Log.d(TAG, result);

		try {
			List<InstagramPost> posts = new ArrayList<InstagramPost>();

			JSONObject resultObject = new JSONObject(result);

			JSONArray postArray = resultObject.getJSONArray("data");

			for(int t=0; t < postArray.length(); t++) {
				InstagramPost post = new InstagramPost();

				JSONObject postObject = postArray.getJSONObject(t);
				// created_time is in seconds, e.g. '1400000000' becomes 1400000000000 ms for Date.
				long date = 1000 * Long.valueOf(postObject.getString("created_time"));
				post.created_time = new Date(date);
				post.link = postObject.getString("link");
				post.id = postObject.getString("id");

				// If caption is not an object with text, getJSONObject throws and the raw value is
				// read as a string instead.
				try{
					JSONObject captionObject = postObject.getJSONObject("caption");
					post.caption = captionObject.getString("text");
				}
				catch(JSONException e){
					post.caption = postObject.getString("caption");
				}

				// A JSON null caption can read back as the string 'null' through getString, so it
				// is turned into a real null here.
				if("null".equals(post.caption))
					post.caption = null;

				JSONObject imagesObject = postObject.getJSONObject("images");
				// thumbnail_url takes the standard_resolution image URL.
				JSONObject thumbnailObject = imagesObject.getJSONObject("standard_resolution");
				post.thumbnail_url = thumbnailObject.getString("url");

				//user
				JSONObject userObject = postObject.getJSONObject("user");
				post.username = userObject.getString("username");
				post.profile_picture = userObject.getString("profile_picture");

				//comments
				JSONObject commentsObject = postObject.getJSONObject("comments");
				post.commentCount = commentsObject.getInt("count");

				JSONObject likesObject = postObject.getJSONObject("likes");
				post.likeCount = likesObject.getInt("count");

				posts.add(post);
			}

			return posts;
		}
		catch (JSONException e) {
			// Any missing required field drops the whole feed, so the result is null rather than a
			// partial list of posts.
			Log.e(TAG, "Instagram Parsing Error", e);
			return null;
		}
	}
}
