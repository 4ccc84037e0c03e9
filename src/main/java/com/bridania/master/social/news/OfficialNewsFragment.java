/*
 * Shows the official news articles, newest first, in a list with a header carrying a dated title.
 * After DataLoader finishes loading articles, loadArticles attaches the header, reads every stored
 * article, sorts it by publish time and binds it through NewsAdapter. The first visible position
 * is saved to preferences on pause and reapplied after the list is rebuilt. A click passes the
 * article id to the hosting activity's Callback and records a per-article flag in the NEWS_PREFS
 * preferences file.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Article;
import com.garravik.data.wrapper.ArticleDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfficialNewsFragment extends BaseListFragment {
    public static final String TAG = OfficialNewsFragment.class.getSimpleName();

    public SharedPreferences mPrefs;
    protected NewsAdapter mNewsAdapter;
    protected TextView newsHeaderTitle;
    protected TextView newsHeaderDetail;
    protected View mHeader;
    public int NEWS_LIST_INDEX = 0;

    private Callback mCallback;

    public interface Callback {
        void onClickNewsItem(long articleId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must provide Callback, since onListItemClick calls mCallback
        // without a null check.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is added later to the ListView as a header, not to
        // the container.
        mHeader = inflater.inflate(R.layout.news_header, null);
        return inflater.inflate(R.layout.news_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPrefs = getActivity().getSharedPreferences("NEWS_PREFS", Context.MODE_PRIVATE);

        // Loads through DataLoader each time the view is created, so articles appear only once
        // this load reports finished.
        DataLoader.loadList(getActivity(), DataLoader.NEWS_ARTICLES_URL, new ArticleDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                // The load can finish after the fragment is detached or its view is gone, so
                // articles are only bound while its view is present.
                if (getActivity() != null && getView() != null) {
                    loadArticles();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Runs on every finished load, rebuilding the header texts and the adapter from the stored
     * articles.
     */
    public void loadArticles() {
        ListAdapter preAdapter = null;
        // ListView on older platform versions rejects addHeaderView while an adapter is set, so
        // any existing adapter is detached first and put back after the header is added.
        if(getListAdapter() != null){
            preAdapter = getListAdapter();
            setListAdapter(null);
        }

        String timezone = ExpositionManager.getCurrentExposition().getTimezone();

        // Built as the header title string, the current year in the exposition's timezone, and the
        // postfix string, separated by single spaces.
        String title = getString(R.string.news_header_title) + " " + Utils.getYear(TimeUtils.getCurrentTime(), timezone) + " " + getString(R.string.news_header_title_postfix);
        String detail = Utils.getNewsDate(System.currentTimeMillis(), timezone);

        newsHeaderTitle = (TextView) getHeader().findViewById(R.id.header_title_text);
        newsHeaderTitle.setText(title);

        newsHeaderDetail = (TextView) getHeader().findViewById(R.id.header_detail_text);
        newsHeaderDetail.setText(detail);

        // Passing false makes the header not selectable, so it does not react as a list item.
        getListView().addHeaderView(getHeader(), null, false);

        // The empty view carries the same header ids and gets the same texts, so the title and
        // date still show when there are no articles.
        newsHeaderTitle = (TextView) getListView().getEmptyView().findViewById(R.id.header_title_text);
        newsHeaderTitle.setText(title);

        newsHeaderDetail = (TextView) getListView().getEmptyView().findViewById(R.id.header_detail_text);
        newsHeaderDetail.setText(detail);

        if (preAdapter != null){
            setListAdapter(preAdapter);
        }

        List<Article> articleList = new ArticleDao().getAll();

        // Sorts newest first: if article 1 was published earlier than article 2 the comparator
        // returns 1, placing article 1 after article 2, and equal times return 0.
        Collections.sort(articleList, new Comparator<Article>() {
                    @Override
                    public int compare(Article object1, Article object2) {
                        return Utils.getTimeInMillis(object1.getPublishedAt()) < Utils.getTimeInMillis(object2.getPublishedAt()) ? 1 :
                                (Utils.getTimeInMillis(object1.getPublishedAt()) == Utils.getTimeInMillis(object2.getPublishedAt()) ? 0 : -1);
                    }
                });

        mNewsAdapter = new NewsAdapter(getActivity(), articleList);
        setListAdapter(mNewsAdapter);

        // Restoring after the new adapter is set keeps the saved position from being applied to
        // the old list.
        restoreListPosition();
    }

    @Override
    public void onPause() {
        if (mNewsAdapter != null) {
            mNewsAdapter.onPause();
        }

        super.onPause();

        // Saves the first visible row, not the exact scroll offset, under this fragment's data
        // tag.
        saveListPostion();
    }

    @Override
    public void onResume() {
        // Rebinds the rows on resume so they reflect any changes made while the screen was hidden.
        if (mNewsAdapter != null) {
            mNewsAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    protected View getHeader() {
        return mHeader;
    }

    /**
     * Key under which the list position is saved and restored.
     */
    protected String getDataTag() {
        return TAG;
    }

    public void saveListPostion(){
        int listPosition = getListView().getFirstVisiblePosition();
        PreferencesFactory.getActiveAppPreferences().setListPosition(listPosition, getDataTag());
        Log.d(TAG, "Saving list state at position = " + listPosition);
    }

    /**
     * Returns true as soon as a valid saved position exists, even though the selection is applied
     * later, once the posted runnable runs.
     */
    public boolean restoreListPosition() {
        boolean listPositionRestored = false;

        if (PreferencesFactory.getActiveAppPreferences().hasValidListPosition(getDataTag())) {
            // Posted so the selection is applied after the current layout pass, once the new
            // adapter's rows exist.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    final int pos = PreferencesFactory.getActiveAppPreferences().loadListPosition(getDataTag());
                    try {
                        getListView().setSelectionFromTop(pos, 0);
                        Log.d(TAG, "Restoring list view with position = " + pos);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Unable to restore list position.");
                    }
                }
            });
            listPositionRestored = true;
        }
        return listPositionRestored;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // l.getAdapter() returns the adapter wrapping the header, so the clicked position maps to
        // the right article despite the header row.
        mCallback.onClickNewsItem(l.getAdapter().getItemId(position));

        // The key combines a fixed prefix with the row id, so an article with id 42 is stored as
        // news_id_42 = true.
        mPrefs.edit().putBoolean("news_id_" + id, true).apply();
    }
}
