/*
 * Fragment that shows a list inside a pull-to-refresh container, with an empty-state title and
 * message. onCreateView inflates the layout. onViewCreated then finds the views, hides the
 * empty-state text, and installs a scroll listener that enables swipe refresh only while the list
 * sits at its very top. Owners of the fragment use the show, hide and set methods for the
 * empty-state text. Show and hide need onViewCreated to have run first, while the setter skips
 * views that are not found yet.
 */
package com.bridania.master.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;

public class FestPullToRefreshList extends Fragment {

    private ListView mListView;
    private TextView mNothingHereYetMessage;
    private TextView mNothingHereYetTitle;

    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fest_pull_refresh_list_view, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mNothingHereYetMessage = (TextView) view.findViewById(R.id.nothing_here_message);
		mNothingHereYetTitle = (TextView) view.findViewById(R.id.nothing_here_title);

		// Hidden before any data arrives; owners show it again through showNothingHereYetText.
		hideNothingHereYetText();

		mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

		mListView = (ListView) view.findViewById(android.R.id.list);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stays false for a list with no laid-out children, so an empty list never allows
				// the refresh gesture.
				boolean enable = false;
				if ( mListView != null && mListView.getChildCount() > 0 ) {
				    // check if the first item of the list is visible
				    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
				    // check if the top of the first item is visible
				    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
				    // enabling or disabling the refresh layout
				    enable = firstItemVisible && topOfFirstItemVisible;
				}

				// Runs on each scroll-state change: when the list settles at position 0 with the
				// top edge at 0, refresh is enabled again, and when it is scrolled down by even
				// one pixel, refresh is blocked.
				mSwipeRefresh.setEnabled(enable);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
	}

	public void showNothingHereYetText() {
		mNothingHereYetTitle.setVisibility(View.VISIBLE);
		mNothingHereYetMessage.setVisibility(View.VISIBLE);
	}

	public void hideNothingHereYetText() {
		mNothingHereYetTitle.setVisibility(View.GONE);
		mNothingHereYetMessage.setVisibility(View.GONE);
	}

	/**
	 * Null checks let this run before onViewCreated without throwing, but text passed then is not
	 * applied anywhere.
	 */
	public void setNothingHereYetText(String title, String message) {
		if (mNothingHereYetTitle != null) {
			mNothingHereYetTitle.setText(title);
		}
		if (mNothingHereYetMessage != null) {
			mNothingHereYetMessage.setText(message);
		}
	}
}
