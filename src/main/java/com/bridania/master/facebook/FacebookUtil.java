/*
 * Wraps Facebook SDK Graph requests made with the active session. The account is fetched either
 * asynchronously with a callback or blocking with a return value, and both paths map the Graph
 * user to a FacebookAccount through getFacebookAccountFromUser. retrieveCoverImageUrl requests
 * only a profile's cover field and reports its source URL. Each async response counts as valid
 * only if the session that sent it is still the active one and no Graph error came back. Otherwise
 * the error callback gets the Graph error text or "Session error".
 */
package com.bridania.master.facebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

	private static final String TAG = FacebookUtil.class.getSimpleName();

	public interface RetrieveAccountCallback extends FacebookUtilErrorCallback {
		public void onComplete(FacebookAccount facebookAccount);
	}

	/**
	 * The session is captured when the request is built, so the callback can tell whether the
	 * active session changed while the request was in flight.
	 */
	public static void retrieveAccount(final RetrieveAccountCallback callback) {
		final Session session = Session.getActiveSession();
		Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				final FacebookRequestError facebookRequestError = response.getError();
				// A changed session, a Graph error or a null user all end in onError rather than
				// onComplete.
				if (session == Session.getActiveSession() && facebookRequestError == null && user != null) {
					final String userJson = user.getInnerJSONObject().toString();
					if (!TextUtils.isEmpty(userJson)) {
						Log.d(TAG, userJson);
					}
					FacebookAccount facebookAccount = getFacebookAccountFromUser(user);
					callback.onComplete(facebookAccount);
				} else {
					if (facebookRequestError != null) {
						callback.onError(new Exception(facebookRequestError.toString()));
					} else {
						callback.onError(new Exception("Session error"));
					}
				}

			}
		});

		// Exceptions thrown while preparing or starting the request go to onError here. Errors
		// that come back with the response are handled in the callback above.
		try {
			Bundle params = new Bundle();
			meRequest.setParameters(params);
			meRequest.executeAsync();
		} catch (Exception e) {
			callback.onError(e);
		}
	}

	/**
	 * Synchronous, through executeAndWait, so it belongs on a background thread. It returns null
	 * if the session changed, the Graph call failed or anything threw; no error details reach the
	 * caller beyond the log.
	 */
	public static FacebookAccount retrieveAccount() {
		FacebookAccount facebookAccount = null;

		final Session session = Session.getActiveSession();
		Request meRequest = Request.newMeRequest(session, null);
		try {
			Bundle params = new Bundle();
			meRequest.setParameters(params);
			final Response response = meRequest.executeAndWait();
			final FacebookRequestError facebookRequestError = response.getError();
			if (session == Session.getActiveSession() && facebookRequestError == null) {
				GraphUser user = response.getGraphObjectAs(GraphUser.class);
				facebookAccount = getFacebookAccountFromUser(user);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error retrieving account.", e);
		}

		return facebookAccount;
	}

	private static FacebookAccount getFacebookAccountFromUser(GraphUser user) {
		Log.d(TAG, "cover:" + user.getProperty("cover"));
		FacebookAccount facebookAccount = new FacebookAccount();
		facebookAccount.name = user.getName();
		facebookAccount.id = user.getId();
		facebookAccount.firstname = user.getFirstName();
		facebookAccount.lastname = user.getLastName();
		try {
			// The user map may have no email entry, in which case toString throws. That exception
			// is caught and the account is returned with email left unset.
			facebookAccount.email = user.asMap().get("email").toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return facebookAccount;
	}

	/**
	 * Shared error method for both public callback interfaces, so each caller implements onError
	 * together with its own onComplete.
	 */
	private interface FacebookUtilErrorCallback {
		public void onError(Exception error);
	}

	public interface RetrieveCoverImageUrlCallback extends FacebookUtilErrorCallback {
		public void onComplete(String imageUrl);
	}

	public static void retrieveCoverImageUrl(String facebookId, final RetrieveCoverImageUrlCallback retrieveCoverImageUrlCallback) {
		final Session session = Session.getActiveSession();
		Request meRequest = Request.newGraphPathRequest(session, facebookId,
				new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						final FacebookRequestError facebookRequestError = response.getError();
						if (session == Session.getActiveSession() && facebookRequestError == null) {
							try {
								GraphObject graphResponse = response.getGraphObject();

								Log.e(TAG, graphResponse.getInnerJSONObject().toString());

								JSONObject coverJsonObject = graphResponse.getInnerJSONObject().optJSONObject("cover");

								// Defaults to an empty string, so a profile without a cover
								// reaches onComplete with "" rather than null or an error.
								String url = "";
								if (coverJsonObject != null) {
									url = coverJsonObject.getString("source").toString();
								}
								retrieveCoverImageUrlCallback.onComplete(url);
							} catch (JSONException e) {
								retrieveCoverImageUrlCallback.onError(e);
							}


						} else {
							if (facebookRequestError != null) {
								retrieveCoverImageUrlCallback.onError(new Exception(facebookRequestError.toString()));
							} else {
								retrieveCoverImageUrlCallback.onError(new Exception("Session error"));
							}
						}

					}
				});

		try {
			Bundle params = new Bundle();
			// Limits the Graph response to the cover field that is read in the callback.
			params.putString("fields", "cover");
            meRequest.setHttpMethod(HttpMethod.GET);
			meRequest.setParameters(params);
			meRequest.executeAsync();
		} catch (Exception e) {
			retrieveCoverImageUrlCallback.onError(e);
		}
	}
}
