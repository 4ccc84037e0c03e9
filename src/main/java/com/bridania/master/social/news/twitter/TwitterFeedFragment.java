/*
 * Base for Twitter feed screens that choose between a tweet list, a connect landing screen and a
 * web view of the timeline, and that handle the reply, retweet and open actions from list rows.
 * Subclasses supply the statuses to show, the timeline HTML and a fallback URL. TwitterFeedTask
 * fills the list by calling getTwitterStatusList off the main thread with the Twitter client read
 * from preferences in onResume. RetweetTask uses the same client.
 */
package com.bridania.master.social.news.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.SocialShareUtils;
import com.bridania.master.social.TwitterLoginActivity;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.util.Utils;

import java.util.List;

import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.TwitterException;

public abstract class TwitterFeedFragment extends SocialFeedFragment implements TwitterNewsAdapter.StatusCallback {
    private static final String TAG = TwitterFeedFragment.class.getSimpleName();

    /**
     * Read from global preferences on the first onResume and kept afterwards; it can stay null
     * when no client is stored.
     */
    private Twitter mTwitter;
    /**
     * Latest feed task, kept so onPause can cancel it.
     */
    private TwitterFeedTask mFeedTask;

    @Override
    public void onResume() {
        super.onResume();

        if (mTwitter == null) {
            mTwitter = PreferencesFactory.getGlobalPreferences().getPrivateTwitter();
        }

        // The list needs both a stored client and the logged-in flag; otherwise the landing screen
        // shows until the user has been prompted once, and the web view after that.
        if (mTwitter != null && PreferencesFactory.getGlobalPreferences().isTwitterLoggedIn()) {
            setViewState(ViewState.LISTVIEW);
            PreferencesFactory.getGlobalPreferences().putTwitterSocialPrompted(true);
        } else {
            if (!PreferencesFactory.getGlobalPreferences().isTwitterSocialPrompted()) {
                setViewState(ViewState.LANDING);
            } else {
                setViewState(ViewState.WEBVIEW);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling an unfinished load on pause keeps its result from being bound; onCancelled
        // then hides the progress indicators.
        if (mFeedTask != null && mFeedTask.getStatus() != AsyncTask.Status.FINISHED) {
            mFeedTask.cancel(true);
        }
    }

    @Override
    protected void setListAdapter(ListView listView, boolean refresh, SwipeRefreshLayout swipeRefreshLayout) {
        // Builds a fresh task for each load, since an AsyncTask can only be executed once.
        mFeedTask = new TwitterFeedTask(mTwitter, listView, refresh, swipeRefreshLayout);
        Utils.executeSafely(mFeedTask);
    }

    @Override
    protected int getConnectLayoutResId() {
        return R.layout.twitter_connect_layout;
    }

    @Override
    protected CharSequence getConnectText() {
        return getString(R.string.twitter_connect_text, PreferencesFactory.getGlobalPreferences().getFestivalName());
    }

    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        PreferencesFactory.getGlobalPreferences().putTwitterSocialPrompted(true);
    }

    @Override
    protected void onClickConnect() {
        startActivity(new Intent(getActivity(), TwitterLoginActivity.class));
    }

    @Override
    protected void loadWebViewUrl(WebView webView) {
        String webData = getTimelineWebData();
        if (webData != null) {
            // The base URL lets relative links in the timeline HTML resolve against the mobile
            // site; a null page from the subclass falls back to a plain URL.
            webView.loadDataWithBaseURL("http://mobile.twitter.com", webData, "text/html", "UTF-8", null);
        } else {
            Log.e(TAG, "Unable to load Twitter timeline. Falling back to mobile user page.");
            webView.loadUrl(getFallbackWebViewUrl());
        }
    }

    /**
     * Returns HTML for the web view, or null to use getFallbackWebViewUrl instead.
     */
    protected abstract String getTimelineWebData();

    protected abstract String getFallbackWebViewUrl();

    /**
     * Runs on a background thread; a null return makes TwitterFeedTask switch to the web view.
     */
    protected abstract List<winterwell.jtwitter.Status> getTwitterStatusList(Twitter twitter, boolean refresh);

    @Override
    public void onClickOpen(winterwell.jtwitter.Status status) {
        String id = status.getId();
        String username = status.getUser().getScreenName();

        // The status id is kept as a string and converted to BigInteger for the tweet launcher; a
        // non-numeric id would throw NumberFormatException.
        SocialShareUtils.launchTweet(this, username, new java.math.BigInteger(id));
    }

    @Override
    public void onClickReply(winterwell.jtwitter.Status status) {
        String message = "@" + status.getUser().getScreenName() + " ";

        SocialShareUtils.launchNewTweet(this, message); // Launch with prefilled input for target's @username.
    }

    @Override
    public void onClickRetweet(winterwell.jtwitter.Status status) {
        // Login is checked in the active social preferences here; without it a dialog offers to
        // open settings through createIntentForAutoLoginTwitter.
        if (PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
            Utils.executeSafely(new RetweetTask(), status);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.social_twitter_must_log_in))
                    .setTitle(getString(R.string.twitter));
            builder.setNegativeButton(getString(R.string.social_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.social_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(SettingsActivity.createIntentForAutoLoginTwitter(getActivity()));
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Retweets one status in the background and toasts a success or failure message; both texts
     * are resolved when the task is created on the main thread.
     */
    private class RetweetTask extends AsyncTask<winterwell.jtwitter.Status, Object, String> {
        private final String mSuccessText = getString(R.string.media_retweet_success);
        private final String mFailureText = getString(R.string.media_retweet_failure);

        @Override
        protected String doInBackground(winterwell.jtwitter.Status... params) {
            String retval = mSuccessText;

            winterwell.jtwitter.Status tweet = params[0];
            try {
                mTwitter.retweet(tweet);
            } catch (TwitterException e) {
                Log.e(TAG, String.format("Retweet Error: %s", e.getMessage()));
                retval = mFailureText;
            }

            return retval;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have detached during the request, in which case no toast is shown.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads statuses through the subclass and binds them to a TwitterNewsAdapter, with this
     * fragment as the row action callback.
     */
    private class TwitterFeedTask extends AsyncTask<Object, Object, List<winterwell.jtwitter.Status>> {

        /**
         * Captured at construction, so a later change to the fragment's client does not reach a
         * running task.
         */
        private Twitter mTwitter;
        private ListView mListView;
        private boolean mRefresh;
        private SwipeRefreshLayout mSwipeRefreshLayout;

        public TwitterFeedTask(Twitter twitter, ListView listView, boolean refresh, SwipeRefreshLayout swipeRefreshLayout) {
            mTwitter = twitter;
            mListView = listView;
            mRefresh = refresh;
            mSwipeRefreshLayout = swipeRefreshLayout;
        }

        @Override
        protected List<winterwell.jtwitter.Status> doInBackground(Object... params) {
            return getTwitterStatusList(mTwitter, mRefresh);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Touches the UI only while the fragment is still attached.
            if (getActivity() != null) {
                setProgressShowing(false);

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        protected void onPostExecute(List<winterwell.jtwitter.Status> result) {
            super.onPostExecute(result);
            // A null list counts as a failed load and switches to the web view; an empty list
            // still binds an empty adapter.
            if (result == null) {
                setViewState(ViewState.WEBVIEW);
            } else {
                mListView.setAdapter(new TwitterNewsAdapter(result, TwitterFeedFragment.this));
                setProgressShowing(false);

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

}
