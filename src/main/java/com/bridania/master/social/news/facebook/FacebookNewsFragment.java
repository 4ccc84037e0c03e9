/*
 * Shows a Facebook page's posts in a list while a Facebook session is open, and otherwise a
 * connect landing screen or the page in a web view. The first load and each refresh go through a
 * Graph API request for the username stored on the active exposition, which fills mPosts or
 * prepends to it. A footer row then pages further back through LoadMoreTask, which appends to the
 * same list. Both paths drop posts with no message text and rebuild a FacebookNewsAdapter over
 * mPosts each time.
 */
package com.bridania.master.social.news.facebook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.model.FacebookPost;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.garravik.data.wrapper.ExpositionDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNewsFragment extends SocialFeedFragment {
    private static final String TAG = FacebookNewsFragment.class.getSimpleName();

    /**
     * Posts shown so far; null until the first successful feed request, and shared by the refresh
     * path and LoadMoreTask.
     */
    private List<FacebookPost> mPosts;

    private ListView mListView;
    /**
     * Footer inflated by makeFeedRequest when a next page exists; LoadMoreTask rewires its click
     * or removes it.
     */
    private LinearLayout loadMoreFooter;

    /**
     * Fetches one further page from a paging URL off the main thread and appends it to mPosts on
     * completion.
     */
    private class LoadMoreTask extends AsyncTask<String, Void, List<FacebookPost>> {

        /**
         * Paging URL of the page just loaded; stays empty on the last page or if parsing fails
         * before paging.next is read.
         */
        String nextUrl = "";

        @Override
        protected List<FacebookPost> doInBackground(String... url) {
            List<FacebookPost> posts = new ArrayList<>();
            InputStream inputStream = Utils.downloadHttps(url[0]);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                // Reads the whole response into one string, line by line, before any JSON parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inputStream.close();
                String json = sb.toString();

                JSONObject obj = new JSONObject(json);
                // An IOException or JSONException up to here leaves posts as the empty list and
                // nextUrl empty, so onPostExecute removes the footer.
                posts = FacebookPost.fromJsonArray(obj.getJSONArray("data"));

                for (int i = 0; i < posts.size(); i++) {
                    FacebookPost post = posts.get(i);

                    // Decrementing i and then removing at i+1 drops the current post and
                    // re-examines the same index on the next pass, since later items shift left;
                    // e.g. with messages [a, "", b], index 1 is removed and b, now at index 1, is
                    // checked next.
                    if (post.getMessage() == null || TextUtils.isEmpty(post.getMessage())) {
                        i--;
                        posts.remove(i + 1);
                    }
                }

                JSONObject paging = obj.optJSONObject("paging");
                // optString gives an empty string when next is absent, which marks the last page.
                nextUrl = paging != null ? paging.optString("next") : "";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return posts;
        }

        @Override
        protected void onPostExecute(List<FacebookPost> facebookPosts) {
            super.onPostExecute(facebookPosts);

            // New posts go after the existing ones, and the adapter is rebuilt over the whole
            // list; the list view is looked up again if it was never set.
            mPosts.addAll(facebookPosts);

            if (mListView == null) {
                mListView = (ListView) getView().findViewById(android.R.id.list);
            }

            mListView.setAdapter(new FacebookNewsAdapter(mPosts));
            // An empty nextUrl means no further page, so the footer goes; otherwise the footer is
            // pointed at this task's nextUrl, since each task holds its own.
            if (TextUtils.isEmpty(nextUrl)) {
                mListView.removeFooterView(loadMoreFooter);
            } else {
                loadMoreFooter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMore(nextUrl);
                    }
                });
            }
            // Scrolls to three rows above the first appended post; e.g. 25 old posts plus 10 new
            // gives 35 - 10 - 3 = 22.
            mListView.setSelection(mPosts.size() - facebookPosts.size() - 3);
        }
    }

    /**
     * An open session shows the list and records that Facebook was prompted, so a later closed
     * session leads to the web view instead of the landing screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            setViewState(ViewState.LISTVIEW);
            PreferencesFactory.getGlobalPreferences().putFacebookSocialPrompted(true);
        } else {
            if (!PreferencesFactory.getGlobalPreferences().isFacebookSocialPrompted()) {
                setViewState(ViewState.LANDING);
            } else {
                setViewState(ViewState.WEBVIEW);
            }
        }
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) getView().findViewById(android.R.id.list);
    }

    /**
     * Opens the post link in WebActivity, titled with the poster's name; a post without a link
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        FacebookPost post = (FacebookPost) list.getItemAtPosition(position);
        if (post != null) {
            String link = post.getLink();
            if (!TextUtils.isEmpty(link)) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("webview_url", post.getLink());
                intent.putExtra("title_string", post.getName());

                startActivity(intent);
            }
        }
    }

    /**
     * Refetches when asked to refresh or when nothing is cached, otherwise rebinds the cached
     * posts with no network call; nothing is fetched while the session is closed.
     */
    @Override
    protected void setListAdapter(final ListView listView, boolean refresh, final SwipeRefreshLayout swipeRefreshLayout) {
        if (refresh || mPosts == null || mPosts.isEmpty()) {
            Session session = Session.getActiveSession();
            if (session.isOpened()) {
                makeFeedRequest(session, listView);
            }
        } else {
            listView.setAdapter(new FacebookNewsAdapter(mPosts));
        }
    }

    /**
     * Requests the user's posts from the Graph API asynchronously, limited to the listed fields,
     * and handles the result in the callback.
     */
    private void makeFeedRequest(Session session, final ListView listView) {
        String userName = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getFacebookUsername();
        Request request = Request.newGraphPathRequest(session, String.format("%1$s/posts", userName), new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    final JSONObject json = response.getGraphObject().getInnerJSONObject();
                    try {
                        // The first response becomes the list as it is; later responses keep only
                        // posts that have a message and an id not already listed, and put them in
                        // front.
                        if (mPosts == null) {
                            mPosts = FacebookPost.fromJsonArray(json.getJSONArray("data"));
                        } else {
                            List<FacebookPost> newPosts = FacebookPost.fromJsonArray(json.getJSONArray("data"));
                            for (int i = 0; i < newPosts.size(); i++) {
                                FacebookPost newPost = newPosts.get(i);

                                if (newPost.getMessage() == null || TextUtils.isEmpty(newPost.getMessage())) {
                                    i--;
                                    newPosts.remove(i + 1);
                                } else {
                                    for (int j = 0; j < mPosts.size(); j++) {
                                        FacebookPost oldPost = mPosts.get(j);
                                        if (newPost.getId().equals(oldPost.getId())) {
                                            i--;
                                            newPosts.remove(i + 1);
                                        }
                                    }
                                }
                            }
                            mPosts.addAll(0, newPosts);
                        }

                        // Filters the whole list, so posts from the first response that have no
                        // message are removed here too.
                        for (int i = 0; i < mPosts.size(); i++) {
                            FacebookPost post = mPosts.get(i);

                            if (post.getMessage() == null || TextUtils.isEmpty(post.getMessage())) {
                                i--;
                                mPosts.remove(i + 1);
                            }
                        }

                        listView.setAdapter(new FacebookNewsAdapter(mPosts));
                        // A missing paging.next leaves nextUrl empty, so no footer is added.
                        JSONObject paging = json.optJSONObject("paging");
                        final String nextUrl = paging != null ? paging.optString("next") : "";
                        // The footer count check means only the first response that has a next
                        // page adds a footer; its listener captures that response's next URL.
                        if (nextUrl != null && !TextUtils.isEmpty(nextUrl) && listView.getFooterViewsCount() < 1) {
                            loadMoreFooter = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.facebook_load_more, null);
                            listView.addFooterView(loadMoreFooter);
                            loadMoreFooter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    loadMore(nextUrl);
                                }
                            });
                        }

                        setProgressShowing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed request logs the error and falls back to the web view of the page.
                    Log.e(TAG, response.getError().getErrorMessage());
                    setViewState(ViewState.WEBVIEW);
                }

                // Stops the pull-to-refresh spinner on success and failure alike; the list's
                // parent is cast to SwipeRefreshLayout.
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) listView.getParent();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "message,from,link,created_time,picture,object_id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each click starts a new LoadMoreTask, so every page carries its own nextUrl.
     */
    private void loadMore(String url) {
        Utils.executeSafely(new LoadMoreTask(), url);
    }

    /**
     * Loads the public Facebook page for the same stored username, shown when no session is open.
     */
    @Override
    protected void loadWebViewUrl(WebView webView) {
        String userName = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getFacebookUsername();
        String pageUrl = "http://www.facebook.com/" + userName;
        webView.loadUrl(pageUrl);
    }

    /**
     * Connecting goes through the settings screen, and is skipped while the fragment is detached.
     */
    @Override
    protected void onClickConnect() {
        if (getActivity() != null) {
            startActivity(SettingsActivity.createIntent(getActivity()));
        }
    }

    @Override
    protected int getConnectLayoutResId() {
        return R.layout.facebook_connect_layout;
    }

    @Override
    protected CharSequence getConnectText() {
        return getString(R.string.facebook_connect_text, PreferencesFactory.getGlobalPreferences().getFestivalName());
    }

    /**
     * Cancelling the landing screen counts as prompted, so onResume shows the web view from then
     * on.
     */
    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        PreferencesFactory.getGlobalPreferences().putFacebookSocialPrompted(true);
    }
}
