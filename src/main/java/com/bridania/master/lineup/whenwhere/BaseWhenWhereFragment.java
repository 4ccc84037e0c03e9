/*
 * Abstract list-fragment base for the when/where screens: it inflates a shared layout, finds the
 * pull-to-refresh list child fragment and hands swipe refreshes to the subclass's refresh(). When
 * sponsors exist and are enabled in preferences, it adds a banner header to the list at view
 * creation and fills that banner on every resume. A grid-view menu item is shown unless the
 * "hide_grid_btn" argument or the preferences turn it off. onAttach reads that argument before the
 * options menu is built, and getHeaderCount tells subclasses whether list positions are shifted by
 * the banner.
 */
package com.bridania.master.lineup.whenwhere;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.interfaces.OnClickGridViewCallback;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.list.FestPullToRefreshList;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.android.volley.toolbox.NetworkImageView;

public abstract class BaseWhenWhereFragment extends BaseListFragment {

	public final static String TAG = BaseWhenWhereFragment.class.getSimpleName();

	public FestPullToRefreshList mFestPullToRefreshList;
	public SwipeRefreshLayout mSwipeListViewLayout;
	private OnClickGridViewCallback mCallback;
	/**
	 * Read in onAttach from the "hide_grid_btn" argument, false when absent, and checked later in
	 * onCreateOptionsMenu.
	 */
	private boolean hideGridBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mCallback = castActivity(OnClickGridViewCallback.class);
		hideGridBtn = BundleChecker.getExtra("hide_grid_btn", false, getArguments());
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.when_where_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs in onViewCreated because the list view must already exist for getListView() to
		// accept a header.
		setupSponsorHeader();

		// The list is a child fragment declared in the layout, so it is looked up through the
		// child fragment manager rather than findViewById.
		mFestPullToRefreshList = (FestPullToRefreshList) getChildFragmentManager()
				.findFragmentById(R.id.pull_refresh_list);
		mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		// A swipe calls the abstract refresh(), so each subclass decides what to reload.
		mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				BaseWhenWhereFragment.this.refresh();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (!hideGridBtn && PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
			inflater.inflate(R.menu.shared_gridview_menu, menu);
		}
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean didOptionClick = true;
		// Only the grid item is handled here; any other id goes to the superclass, and its return
		// value is passed on.
		switch (item.getItemId()) {
			case R.id.menu_gridview:
				startActivity(GridViewActivity.createIntent(getActivity(), 20, -1L));
				break;
			default:
				didOptionClick = super.onOptionsItemSelected(item);
				break;
		}

		return didOptionClick;
	}

	public abstract void refresh();
	
	private void setupSponsorHeader() {
		if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
			// The banner is inflated with no parent because the ListView becomes its parent
			// through addHeaderView.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
        	v.setTag("sponsor_header");
        	
        	// Detach any existing adapter while the header is added, then restore it
        	ListAdapter adapter = null;
        	if(getListAdapter() != null) {
        		adapter = getListAdapter();
        		setListAdapter(null);
        	}

        	// Older ListView versions reject addHeaderView once an adapter is set, which is why
        	// the adapter is detached first; the false argument makes the header not selectable.
        	getListView().addHeaderView(v, null, false);
        	
        	if(adapter != null) {
        		setListAdapter(adapter);
        	}
		}
		
	}

	private void loadSponsor() {

		// The banner lives inside the header added in setupSponsorHeader, so it is only found when
		// that header was added.
		NetworkImageView banner = (NetworkImageView) getView().findViewById(R.id.sponsor_banner);
		
		if(banner != null) {
			banner.setVisibility(View.VISIBLE);
			NetworkImageView sponsorBanner = (NetworkImageView) getView().findViewById(R.id.sponsor_banner);
			SponsorsCache.setupNextSponsor(sponsorBanner, getActivity());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
			loadSponsor();
		}
	}
	
	/**
	 * Uses the same test as setupSponsorHeader, so it returns 1 when the banner header occupies
	 * list position 0; for example, list position 3 is then data item 2.
	 */
	public int getHeaderCount() {
		return (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled() ? 1 : 0);
	}
}
