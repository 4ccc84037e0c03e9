/*
 * Runs a Twitter OAuth login inside a full-screen WebView and finishes with a result for the
 * caller. onCreate builds an OAuth client from the consumer key, secret and callback URL in the
 * social preferences and starts AuthorizeUrlTask, which fetches the authorization URL and loads
 * it. AuthorizationClient watches each load for the callback URL and passes its oauth_verifier to
 * AccessTokenTask, which fetches the user, posts the account info and returns the access token to
 * be saved. All three share mOauthClient, so the authorize step must come before the token step.
 */
package com.bridania.master.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.Locale;

import org.json.JSONObject;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.User;

public class TwitterLoginActivity extends AnalyticActivity {

	/**
	 * Holds the loaded authorization URL once AuthorizeUrlTask succeeds; empty before that.
	 */
	public String authUrl;
	private WebView mWebView;
    private OAuthSignpostClient mOauthClient;
    private final AuthorizationClient mWebClient = new AuthorizationClient();

    /**
     * Both tasks are kept so that onDestroy can cancel them.
     */
    private AccessTokenTask mTokenTask;
    private AuthorizeUrlTask mAuthTask;
	
	private static final String TAG = TwitterLoginActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        authUrl = "";
		mWebView = new WebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mWebView);
		
        String consumerKey = PreferencesFactory.getActiveSocialPreferences().getTwitterConsumerKey();
        String consumerSecret = PreferencesFactory.getActiveSocialPreferences().getTwitterConsumerSecret();

        mOauthClient = new OAuthSignpostClient(consumerKey, consumerSecret, PreferencesFactory.getActiveSocialPreferences().getTwitterCallbackUrl());
		mWebView.setWebViewClient(mWebClient);
		
		mAuthTask = new AuthorizeUrlTask();
        Utils.executeSafely(mAuthTask);
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) interrupts a running task and stops its onPostExecute from running, so
		// neither task touches the WebView or finishes the activity after it is destroyed.
		if (mAuthTask != null) mAuthTask.cancel(true);
		if (mTokenTask != null) mTokenTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		// The home button closes the activity without setting a result.
		case android.R.id.home:
			this.finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	private class AuthorizationClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Page starts go through the same callback check, and the normal start handling is
			// skipped when a callback URL was handled.
			if (!shouldOverrideUrlLoading(view, url)) {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean shouldOverride = true;
		    // Any URL that contains the callback URL is intercepted and kept out of the WebView;
		    // other URLs get the default decision.
		    if (url.contains(PreferencesFactory.getActiveSocialPreferences().getTwitterCallbackUrl())) {
		        Uri uri = Uri.parse(url);
		        String verifier = uri.getQueryParameter("oauth_verifier");

		        // A callback without an oauth_verifier finishes at once with RESULT_OK, and no
		        // token is stored.
		        if (verifier == null) {
					TwitterLoginActivity.this.setResult(RESULT_OK, new Intent());
					TwitterLoginActivity.this.finish();
				}
		        else {
		        	mTokenTask = new AccessTokenTask();
                    Utils.executeSafely(mTokenTask, verifier);
		        }
		    } else {
		    	shouldOverride = super.shouldOverrideUrlLoading(view, url);
		    }
		    return shouldOverride;
		}
	}

    private class AccessTokenTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String verifier = params[0];
            // The verifier is handed to the shared client before the Twitter object is built on
            // it.
            mOauthClient.setAuthorizationCode(verifier);
            try
            {
                Twitter twitter = new Twitter(null, mOauthClient);
                String name = twitter.getScreenName();
                User user = twitter.getSelf();
                long userId = user.getId();
                JSONObject twitterUserInfo = new JSONObject();
                twitterUserInfo.put("user_id", userId);
                // The user id is saved to preferences before the post, so it stays stored even if
                // the post then fails.
                PreferencesFactory.getActiveSocialPreferences().putUserTwitterId(userId);
                twitterUserInfo.put("username", name);
                // The posted body nests as
                // {"user":{"accounts":{"twitter":{"user_id":<id>,"username":<name>}}}}.
                JSONObject accountsDataObject = new JSONObject();
                accountsDataObject.put("twitter", twitterUserInfo);
                JSONObject userInfoObject = new JSONObject();
                userInfoObject.put("accounts", accountsDataObject);
                JSONObject userObject = new JSONObject();
                userObject.put("user", userInfoObject);

                Log.d(TAG, "Posting user info json: "+userObject.toString());

                DataLoader.postUserInfo(TwitterLoginActivity.this.getApplicationContext(), userObject);
            }
            catch (Exception e)
            {
                // Lookup or posting failures are printed and no token is returned or stored.
                e.printStackTrace();
                return null;
            }
            // Reached only after the lookup and the post succeed; onPostExecute stores this array
            // as the token and its secret.
            return mOauthClient.getAccessToken();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // A null result stops loading and finishes with RESULT_CANCELED; otherwise the token
            // is saved before finishing with RESULT_OK.
            if (result == null) {
                mWebView.stopLoading();
                setResult(RESULT_CANCELED, new Intent());
                TwitterLoginActivity.this.finish();
                return;
            }
            PreferencesFactory.getActiveSocialPreferences().setAccessTokenWithSecret(result);
            mWebView.stopLoading();

            setResult(RESULT_OK, new Intent());
            TwitterLoginActivity.this.finish();
        }
    }

    private class AuthorizeUrlTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            String url = null;
            try {
                url = mOauthClient.authorizeUrl().toASCIIString();
                // The device language is appended as a lang parameter, for example "&lang=de" on a
                // device set to German.
                url = url+"&lang="+Locale.getDefault().getLanguage();
            } catch (Exception e) {
                Log.e(TAG, "Unable to authenticate Twitter.", e);
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty URL leaves nothing to load, so a dialog that cannot be cancelled is
            // shown instead, and its OK button closes the activity.
            if (!TextUtils.isEmpty(result)) {
                authUrl = result;
                mWebView.loadUrl(result);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(TwitterLoginActivity.this);
                builder.setTitle(R.string.settings_twitter_error_title)
                        .setMessage(R.string.settings_twitter_error_message)
                        .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TwitterLoginActivity.this.finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
	
}
