/*
 * Shows an Eventbrite web page in a WebView and watches each finished page URL to spot a completed
 * login or logout. The start URL comes from the arguments set by newInstance, and onAttach binds
 * the host activity as the callback. When a finished URL contains access_token, the token is saved
 * to user preferences, posted to the server inside a nested JSON object, and the login callback
 * runs. A URL ending in /login/ instead clears the saved token and the stored tickets, then runs
 * the logout callback.
 */
package com.bridania.master.eventbrite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.wrapper.EventbriteTicketDao;

import org.json.JSONObject;

public class EventbriteLoginWebviewFragment extends BaseFragment {
    public static final String TAG = EventbriteLoginWebviewFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity; the page-finished handler calls it without a null
     * check.
     */
    public OnLoginSuccessfulCallback callback;
    private ProgressBar mProgressBar;
    /**
     * Becomes true on the first finished page that matches either the token or the logout case and
     * is never reset, so each fragment instance reports login or logout at most once.
     */
    private boolean hasLoaded = false;

    public interface OnLoginSuccessfulCallback {
        void onLoginSuccessfulCallback();

        void onLogoutSuccessfulCallback();
    }

    /**
     * The URL is stored under "eventbrite_url" and read back in onViewCreated, so it survives the
     * fragment being recreated from its arguments.
     */
    public static EventbriteLoginWebviewFragment newInstance(String url) {
        EventbriteLoginWebviewFragment eventbriteLoginWebviewFragment = new EventbriteLoginWebviewFragment();
        Bundle args = new Bundle();
        args.putString("eventbrite_url", url);
        eventbriteLoginWebviewFragment.setArguments(args);
        return eventbriteLoginWebviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eventbrite_webview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) return;

        setTitle(getString(R.string.eventbrite_tickets));

        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_spinner);

        String url = getArguments().getString("eventbrite_url");
        WebView eventbriteWebview = (WebView) view.findViewById(R.id.eventbrite_webview);
        eventbriteWebview.getSettings().setJavaScriptEnabled(true);
        eventbriteWebview.loadUrl(url);

        eventbriteWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView and reported as handled, so
                // redirects stay here and reach onPageFinished, where the token URL is checked.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);

                if (url.contains("access_token") && !hasLoaded) {
                    hasLoaded = true;
                    // The token is taken as the value of the access_token parameter. For
                    // "...#access_token=abc&token_type=bearer" it is "abc".
                    String tokenPart = url.substring(url.indexOf("access_token=") + "access_token=".length());
                    // If no "&" follows the token, split returns the whole remainder, so a URL
                    // ending in "access_token=abc" also yields "abc".
                    final String eventbrite_token = tokenPart.split("&")[0];
                    PreferencesFactory.getUserPreferences().setEventbriteToken(eventbrite_token);
                    try {
                        // Builds {"user":{"accounts":{"eventbrite":{"token":<token>}}}} from the
                        // inside out.
                        JSONObject jsonToken = new JSONObject();
                        jsonToken.put("token", eventbrite_token);
                        JSONObject jsonEventbriteObject = new JSONObject();
                        jsonEventbriteObject.put("eventbrite", jsonToken);
                        JSONObject jsonUserInfoObject = new JSONObject();
                        jsonUserInfoObject.put("accounts", jsonEventbriteObject);
                        JSONObject jsonUserObject = new JSONObject();
                        jsonUserObject.put("user", jsonUserInfoObject);
                        Log.d(EventbriteLoginWebviewFragment.TAG, "Posting user info json");
                        DataLoader.postUserInfo(getActivity().getApplicationContext(), jsonUserObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when building or posting the JSON throws, because the catch above
                    // swallows every exception; the token is already saved by then.
                    callback.onLoginSuccessfulCallback();
                } else if (url.endsWith("/login/") && !hasLoaded) {
                    hasLoaded = true;
                    PreferencesFactory.getUserPreferences().setEventbriteToken(null);
                    EventbriteTicketDao.removeAll();
                    callback.onLogoutSuccessfulCallback();
                }
            }
        });

        eventbriteWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so the matching key-up does not step back a
                // second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                // Returning false when there is no web history left lets Back fall through to the
                // normal fragment or activity handling.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails here with a message naming
            // it, instead of failing later at the first callback.
            callback = (OnLoginSuccessfulCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoginSuccessfulCallback");
        }
    }
}
