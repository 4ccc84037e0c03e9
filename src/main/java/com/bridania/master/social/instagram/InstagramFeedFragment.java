/*
 * Shows a swipe-refreshable list of Instagram posts that subclasses supply through getPosts.
 * onViewCreated wires the refresh gesture and starts a background load. Each load first cancels
 * any unfinished one, fetches 20 posts off the main thread, then hands them to setListAdapter,
 * which adds an optional header, installs the adapter and stops the refresh spinner. The progress
 * bar is hidden once a result arrives, tapping a post opens its link in WebActivity, and
 * destroying the view cancels any pending load.
 */
package com.bridania.master.social.instagram;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.InstagramPost;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

import java.util.List;

public abstract class InstagramFeedFragment extends BaseListFragment {

    /**
     * Only the most recent load is kept; an unfinished one is cancelled before a new task replaces
     * this reference.
     */
    private LoadInstagramPostsTask mTask;

    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mPtrLayout;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview_progress, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //setup views
        mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        mPtrLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptrLayout);

        //swipe refresh reloads the posts
        mPtrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeNewInstagramTask();
            }
        });

        //kick off initial posts task
        executeNewInstagramTask();
    }

    @Override
    public void onDestroyView() {
        cancelInstagramTask();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // getItemAtPosition reads through the list's own adapter, so positions include the header
        // row; that row was added with null data, yields null here and opens nothing.
        InstagramPost post = (InstagramPost) l.getItemAtPosition(position);
        if (post != null) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("webview_url", post.link);
            intent.putExtra("title_string", post.username);
            startActivity(intent);
        }
    }

    /**
     * Called from doInBackground of LoadInstagramPostsTask, so implementations can block but must
     * not touch views.
     */
    protected abstract List<InstagramPost> getPosts(final int loadCount);

    private void executeNewInstagramTask() {
        cancelInstagramTask();
        mTask = new LoadInstagramPostsTask();
        // The single argument is the number of posts to request; doInBackground reads it as
        // params[0].
        Utils.executeSafely(mTask, new Integer[]{20});
    }

    private void cancelInstagramTask() {
        // A finished task needs no cancel; cancel(true) also interrupts the worker thread, and a
        // cancelled AsyncTask skips onPostExecute.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        boolean showHeader = PreferencesFactory.getActiveAppPreferences().getShowSocialListHeader();
        if (showHeader) {
            View v = getLayoutInflater(getArguments()).inflate(R.layout.social_list_header, null);
            
            // Every reload passes through here, so this check keeps a second header from stacking
            // on each refresh.
            if (getListView().getHeaderViewsCount() < 1)
                getListView().addHeaderView(v, null, false);
            }
            
        super.setListAdapter(adapter);
        // Ends the swipe-refresh animation whether the load came from the gesture or from the
        // initial start.
        mPtrLayout.setRefreshing(false);
    }

    private class LoadInstagramPostsTask extends AsyncTask<Integer, Void, List<InstagramPost>> {

        @Override
        protected List<InstagramPost> doInBackground(Integer... params) {
            int loadCount = params[0];
            return getPosts(loadCount);
        }

        @Override
        protected void onPostExecute(List<InstagramPost> result) {
            super.onPostExecute(result);

            // Runs on the main thread; a null result from getPosts becomes an empty list inside
            // InstagramSocialAdapter.
            setListAdapter(new InstagramSocialAdapter(result));
            mProgressBar.setVisibility(View.GONE);
        }

    }
}
