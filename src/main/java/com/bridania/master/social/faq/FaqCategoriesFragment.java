/*
 * Loads the FAQ category index, then loads each category's content and lists the categories that
 * turn out to have children, each with its child count. Every load or pull-to-refresh in loadFaqs
 * starts a new FaqCategoryDataSet and adapter. Callbacks compare the set they captured with the
 * current field, so results of an older load are dropped. pendingCategoryLoads counts the category
 * loads still outstanding and decides when the refresh spinner stops and when the empty text
 * shows. A tap on a category with a non-zero count goes to the hosting activity through Callback.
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
import com.bridania.master.list.FestPullToRefreshList;
import com.garravik.data.model.Groups;
import com.garravik.data.wrapper.GroupsDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqCategoriesFragment extends BaseListFragment {

	private SwipeRefreshLayout mSwipeListViewLayout;
	private FestPullToRefreshList mFestPullToRefreshList;

	private ProgressBar mProgressBar;
	private FaqCategoryListAdapter mAdapter;
	private Callback mCallback;
    private FaqCategoryDataSet faqCategoryDataSet;

	/**
	 * The hosting activity must implement this; onAttach casts the activity to it.
	 */
	public interface Callback {
		void showFaqQuestions(String title, long id);
	}

    /**
     * Set to the number of categories when the index arrives and decremented as each category load
     * succeeds; 0 means nothing is pending, which is when categoryCheck shows the empty text.
     */
    private int pendingCategoryLoads = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mCallback = castActivity(Callback.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bridania_faq_activity, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
		mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		// The list is a child fragment inside this fragment's layout, so it is looked up through
		// the child fragment manager.
		mFestPullToRefreshList = (FestPullToRefreshList)
                getChildFragmentManager().findFragmentById(R.id.pull_refresh_list);

		mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh passes true, and that flag is forwarded to every DataLoader call
				// of the load; the first load passes false.
				loadFaqs(true);
			}
		});

		loadFaqs(false);
	}

	/**
	 * Data loading
	 */

	private void loadFaqs(final boolean refresh) {
	    // A fresh data set for each load; callbacks still holding an older one find it differs
	    // from this field and return early.
	    faqCategoryDataSet = new FaqCategoryDataSet();
	    final FaqCategoryDataSet dataSet = faqCategoryDataSet;
        // A new empty adapter clears the rows left from the previous load before any data arrives.
        mAdapter = new FaqCategoryListAdapter();
		setListAdapter(mAdapter);

        DataLoader.loadDetails(getActivity(), DataLoader.FAQ_URL, new GroupsDao(), refresh, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                if (dataSet != faqCategoryDataSet) return;
                List<Groups> faqsGroup = new GroupsDao().getFaqCategories();
                // Example: with 3 categories the counter becomes 3, and the spinner stops once the
                // third successful category load brings it back to 0.
                pendingCategoryLoads = faqsGroup.size();
                if (getActivity() == null) return;
                // With an empty index the counter is 0 here, so the empty text shows and the
                // spinner stops at once.
                categoryCheck();
                mProgressBar.setVisibility(View.GONE);
                if (pendingCategoryLoads == 0 && mSwipeListViewLayout != null) {
                    mSwipeListViewLayout.setRefreshing(false);
                }
                for (final Groups category : faqsGroup) {
                    if (category != null) {
                        DataLoader.loadDetails(getActivity(), category.getLink(), new GroupsDao(), refresh, new DataLoader.OnDataLoaderListener() {
                            @Override
                            public void onFinished() {
                                if (getActivity() == null) return;
                                if (dataSet != faqCategoryDataSet) return;
                                mProgressBar.setVisibility(View.GONE);
                                // Only categories with children enter the list, while
                                // loadFaqCategories runs either way and itself ignores a count of
                                // 0.
                                if (category.getChildrenCount() > 0) {
                                    faqCategoryDataSet.list.add(category);
                                }
                                loadFaqCategories(category);
                                // Only a successful load lowers the counter.
                                pendingCategoryLoads--;
                                if (pendingCategoryLoads == 0 && mSwipeListViewLayout != null) {
                                    mSwipeListViewLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError() {
                                if (getActivity() == null) return;
                                if (dataSet != faqCategoryDataSet) return;
                                mProgressBar.setVisibility(View.GONE);
                                // An error on one category stops the spinner even while other
                                // categories may still be loading, and leaves the counter
                                // unchanged.
                                if (mSwipeListViewLayout != null) {
                                    mSwipeListViewLayout.setRefreshing(false);
                                }
                                loadFaqCategories(category);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
                // The empty text appears here only if pendingCategoryLoads is still 0.
                categoryCheck();
                mProgressBar.setVisibility(View.GONE);
                if (mSwipeListViewLayout != null) {
                    mSwipeListViewLayout.setRefreshing(false);
                }
            }
        });
	}

    /**
     * Stores the category's child count under its groups id in the current data set and hands the
     * whole set to the adapter, which redraws; a count of 0 changes nothing.
     */
    private void loadFaqCategories(Groups category) {
        int count = category.getChildrenCount();
        if (count > 0) {
            faqCategoryDataSet.counts.put(category.getGroupsId(), count);
            mAdapter.updateList(faqCategoryDataSet);
        }
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final Groups faqCategory = mAdapter.getItem(position);
        // Only categories with a non-zero count open the question screen, identified by their
        // groups id.
        if (mAdapter.getCount(position) != 0) {
            mCallback.showFaqQuestions(faqCategory.getLabel(), faqCategory.getGroupsId());
        }
	}

	/**
	 * Adapter
	 */

	private static class FaqCategoryDataSet {
        /**
         * list holds categories in the order their loads finished, and counts maps a groups id to
         * its child count; the adapter reads both, so each listed category needs an entry in
         * counts.
         */
        public List<Groups> list = new ArrayList<>();
        public HashMap<Long, Integer> counts = new HashMap<>();
    }

	private class FaqCategoryListAdapter extends LifeCycleAdapter {

		private LayoutInflater mInflater;
        /**
         * Starts empty, so the list shows no rows until updateList is first called.
         */
        private FaqCategoryDataSet mData = new FaqCategoryDataSet();

		public FaqCategoryListAdapter(){
		}

		@Override
		public int getCount() {
            return mData.list.size();
		}

		@Override
		public Groups getItem(int position) {
			return mData.list.get(position);
		}

        /**
         * Child count of the category at the given row, looked up by its groups id.
         */
        public long getCount(int position) {
            return mData.counts.get(getItem(position).getGroupsId());
        }

		@Override
		public long getItemId(int position) {
			return mData.list.get(position).getGroupsId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Groups faqCategory = getItem(position);

			// Rows are inflated once and then recycled; the inflater is created lazily from the
			// parent's context.
			if(convertView == null) {
				if(mInflater == null)
					mInflater = LayoutInflater.from(parent.getContext());

				convertView = mInflater.inflate(R.layout.faq_list_item_with_count, parent, false);
			}

			((TextView) convertView.findViewById(R.id.faq_list_item_txt)).setText(faqCategory.getLabel());
            ((TextView) convertView.findViewById(R.id.faq_list_item_count_txt)).setText(String.valueOf(mData.counts.get(faqCategory.getGroupsId())));

			return convertView;
		}

		public void updateList(FaqCategoryDataSet data) {
			// Keeps a reference to the caller's set rather than a copy, so later additions to that
			// same set appear after the next notifyDataSetChanged.
			mData = data;
			notifyDataSetChanged();
		}
	}

    /**
     * Shows the empty text and hides the progress bar when no category loads are pending;
     * otherwise does nothing.
     */
    public void categoryCheck() {
        if(pendingCategoryLoads == 0) {
            mFestPullToRefreshList.showNothingHereYetText();
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
