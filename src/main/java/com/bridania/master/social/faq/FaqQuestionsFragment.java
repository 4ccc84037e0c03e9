/*
 * Shows the questions of one FAQ category as a list with pull-to-refresh. onViewCreated reads the
 * category id, sets up the views and adapter, then calls loadQuestions. That method either shows
 * the stored questions at once or asks DataLoader to fetch the category and shows them when it
 * finishes or fails. showQuestions reads the stored questions, replaces the adapter's list and
 * hides the progress bar and the refresh indicator. A tap on a row passes that question's text and
 * id to the host through Callback.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataLoader;
import com.garravik.data.model.Faq;
import com.garravik.data.model.Groups;
import com.garravik.data.wrapper.GroupsDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions of one FAQ category in the category's order. Picking a question hands its
 * text and id to the host's Callback.
 */
public class FaqQuestionsFragment extends BaseListFragment {

    /**
     * Implemented by the host activity, where onAttach looks it up.
     */
    public interface Callback {
        void showFaqDetails(String title, long id);
    }

    private Callback mCallback;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;
    private View mNothingHereTitle;
    private FaqQuestionListAdapter mAdapter;
    private long mCategoryId;

    /**
     * The category id goes in under "id", which onViewCreated reads back.
     */
    public static FaqQuestionsFragment newInstance(String title, long categoryId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putLong("id", categoryId);

        FaqQuestionsFragment fragment = new FaqQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up again on each attach and used by onListItemClick.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_questions_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the first loadQuestions, since both it and showQuestions look up the
        // category by this id.
        mCategoryId = getArguments().getLong("id");

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mNothingHereTitle = view.findViewById(R.id.nothing_here_title);

        // The adapter is set before the first load, so showQuestions always has an adapter to
        // fill.
        mAdapter = new FaqQuestionListAdapter();
        setListAdapter(mAdapter);

        mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull passes refresh as true to DataLoader; the first load below passes false.
                loadQuestions(true);
            }
        });

        loadQuestions(false);
    }

    /**
     * Reloads the category (its children are the questions), then shows what is stored, also when
     * the load fails.
     */
    private void loadQuestions(boolean refresh) {
        // Without a stored category or a link to load it from, the stored questions are shown
        // right away. Possibly none are stored. Showing them also stops the progress bar and any
        // pull-to-refresh indicator.
        Groups category = new GroupsDao().getItem(mCategoryId);
        if (category == null || category.getLink() == null) {
            showQuestions();
            return;
        }

        // Both outcomes end in showQuestions, so the indicators are cleared either way.
        DataLoader.loadDetails(getActivity(), category.getLink(), new GroupsDao(), refresh, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                showQuestions();
            }

            @Override
            public void onError() {
                showQuestions();
            }
        });
    }

    private void showQuestions() {
        // The loader may answer after the fragment has left its activity, and then the views are
        // not touched.
        if (getActivity() == null) return;

        // Orderings whose question is not stored give null entries; they are left out.
        List<Faq> faqs = new ArrayList<>();
        for (Faq faq : new GroupsDao().getFaqCategoryItems(mCategoryId)) {
            if (faq != null) {
                faqs.add(faq);
            }
        }
        // The adapter takes this new list in place of the old one, so a reload replaces rows
        // rather than adding to them.
        mAdapter.updateList(faqs);

        mNothingHereTitle.setVisibility(faqs.isEmpty() ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mSwipeListViewLayout.setRefreshing(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Faq faq = mAdapter.getItem(position);
        mCallback.showFaqDetails(faq.getQuestion(), faq.getFaqId());
    }

    /**
     * Holds the questions shown. getItemId returns each question's faq id, not its position.
     */
    private static class FaqQuestionListAdapter extends LifeCycleAdapter {

        private List<Faq> mData = new ArrayList<>();

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Faq getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mData.get(position).getFaqId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The count view is hidden only when a row is first inflated; recycled rows come
                // back with it already hidden.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_list_item_with_count, parent, false);
                // A question has no count.
                convertView.findViewById(R.id.faq_list_item_count_txt).setVisibility(View.GONE);
            }

            ((TextView) convertView.findViewById(R.id.faq_list_item_txt)).setText(getItem(position).getQuestion());

            return convertView;
        }

        public void updateList(List<Faq> data) {
            // The list is kept as passed, not copied, and notifyDataSetChanged redraws the rows.
            mData = data;
            notifyDataSetChanged();
        }
    }
}
