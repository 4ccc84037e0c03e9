/*
 * Shows one of three lists picked from an action-bar spinner: performers ranked by like count, the
 * user's liked performers, and events ranked by how many attendees scheduled them. mTab records
 * the current list, and each onClick method reloads only when the tab changes or when a
 * swipe-to-refresh has set mIsRefreshing. The two ranked lists are sorted in AsyncTasks, and their
 * callbacks apply a result only if mTab still names that tab. A sponsor banner header is added
 * when sponsors are cached and enabled, and is refilled on each resume. The first visible row is
 * saved to preferences on pause and cleared on destroy, keyed by TAG.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.list.FestPullToRefreshList;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.LikedPerformerDao;
import com.garravik.data.wrapper.PerformerDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhatsHotFragment extends BaseListFragment {

	private static final String TAG = WhatsHotFragment.class.getSimpleName();
	/**
	 * Set by a swipe-to-refresh so that onClickMostLiked or onClickMostScheduled reloads the tab
	 * already shown. It is cleared when the load completes.
	 */
	private boolean mIsRefreshing = false;

	protected ProgressBar mProgressBar;

	/**
	 * Starts as null, so the first onClickMostLiked passes its tab check and loads.
	 */
	private LineupWhatsHotTab mTab;
	private FestPullToRefreshList mPullRefreshList;
    private SwipeRefreshLayout mSwipeListViewLayout;
	private long lineupFilterId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whats_hot_activity, container, false);
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The My Likes tab has no background load, so a refresh there just stops the spinner right
        // away.
        mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefreshing = true;

                if (mTab == LineupWhatsHotTab.MostLiked) {
                    onClickMostLiked();
                } else if (mTab == LineupWhatsHotTab.MostScheduled) {
                    onClickMostScheduled();
                } else if (mTab == LineupWhatsHotTab.MyLikes) {
                    mIsRefreshing = false;
                    mSwipeListViewLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ListView on older Android versions accepts header views only before an adapter is set,
        // so any adapter already set is detached and then reattached around the add.
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
            ListAdapter adapter = null;
            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }
            getListView().addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null), null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }

        mPullRefreshList = (FestPullToRefreshList) getChildFragmentManager().findFragmentById(R.id.pull_refresh_list);
        // Uses -3 when the fragment arguments do not carry "lineup_filter_id".
        lineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, getArguments());

        // Loads the default tab. This works because mTab is still null at this point.
        onClickMostLiked();
    }

    private void setEmptyTextMyLikes() {

        String title = getString(R.string.whats_hot_no_likes_header);
        String message = getString(R.string.whats_hot_no_likes_body);

        mPullRefreshList.setNothingHereYetText(title, message);
    }

	private void setDefaultEmptyText() {

		String title = getString(R.string.lineup_nothing_here_header);
		String message = getString(R.string.lineup_nothing_here_body);

		mPullRefreshList.setNothingHereYetText(title, message);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.spinner_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_spinner);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);
        ViewUtils.setSpinnerColor(spinner, getResources());
        String[] entries = getResources().getStringArray(R.array.whats_hot_entries);
        // entries and values are parallel arrays. Each value is read as a resource id, and 0 is
        // used for an entry that is not a resource reference.
        TypedArray ar = getResources().obtainTypedArray(R.array.whats_hot_values);
        int[] values = new int[ar.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ar.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once its values have been copied out.
        ar.recycle();
        spinner.setAdapter(new ActionBarArraySpinnerAdapter(entries, values));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener dispatches on the item id l, matched against the menu ids from
                // whats_hot_values. An id matching none of the three branches is ignored, and
                // selecting the tab already shown does nothing because of the guards in the
                // onClick methods.
                if (l == R.id.whats_hot_most_liked) {
                    onClickMostLiked();
                } else if (l == R.id.whats_hot_my_likes) {
                    onClickMyLikes();
                } else if (l == R.id.whats_hot_most_scheduled) {
                    onClickMostScheduled();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
	public boolean isAutomaticTrackingEnabled() {
		// Screen views are reported by hand from the onClick methods, once per tab switch.
		return false;
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {

		// Row taps are handled by the click listeners that each adapter's getView sets on its
		// rows, which open the detail screens.
		if (id != -1L && SponsorsCache.hasSponsors()
				&& PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
		}

	}

	public void onClickMostLiked() {

		// The tab reloads when it differs from the current one or when a refresh is in progress.
		// For example, choosing Most Liked while it is already shown skips the reload, while a
		// swipe on it runs the reload.
		if (mIsRefreshing || mTab != LineupWhatsHotTab.MostLiked) {

			mTab = LineupWhatsHotTab.MostLiked;

			setDefaultEmptyText();


            // The boolean passed to execute selects the task's data source: the lineup groups when
            // true, and all performers when false.
            new LoadMostLikedTask(new LoadMostLikedTask.Callback() {
                @Override
                public void onComplete(List<Performer> performerList) {

                    // true turns on the rank numbers. A load that finishes after the user moved
                    // to another tab leaves that tab's list alone.
                    LikesAdapter likesAdapter = new LikesAdapter(performerList, true);
                    if (mTab == LineupWhatsHotTab.MostLiked) {
                        setListAdapter(likesAdapter);
                    }

                    // The spinner and the refresh flag are reset even when the result is
                    // discarded, so a refresh cannot stay stuck on.
                    if (mSwipeListViewLayout != null) {
                        mSwipeListViewLayout.setRefreshing(false);
                    }
                    mIsRefreshing = false;
                    mProgressBar.setVisibility(View.GONE);
                }
            }).execute(PreferencesFactory.getActiveAppPreferences().useLineupGroup());



            // For this tab the screen view is reported when the load starts, not when it finishes.
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_most_liked));
		}
	}

	public void onClickMyLikes() {

		// No refresh check is needed here, because the swipe handler never reloads this tab. The
		// liked performers are read straight away on the calling thread and shown without rank
		// numbers.
		if (mTab != LineupWhatsHotTab.MyLikes) {

			mTab = LineupWhatsHotTab.MyLikes;

			setEmptyTextMyLikes();

			List<Performer> performerList = new LikedPerformerDao().getPerformers();
			LikesAdapter likesAdapter = new LikesAdapter(performerList);
			setListAdapter(likesAdapter);

			AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_my_likes));
		}
	}

	public void onClickMostScheduled() {

		// This guard works the same way as in onClickMostLiked: the list reloads on a tab change
		// or during a refresh.
		if (mIsRefreshing || mTab != LineupWhatsHotTab.MostScheduled) {
			mTab = LineupWhatsHotTab.MostScheduled;

			setDefaultEmptyText();


            new LoadMostScheduledTask(new LoadMostScheduledTask.Callback() {
                @Override
                public void onComplete(List<Event> eventList) {
                    // Dropped once the screen has been left.
                    if (getActivity() == null) return;
                    // An empty result shows the "nothing here" text explicitly. A load that
                    // finishes after the user moved to another tab leaves that tab's list alone.
                    if (mTab == LineupWhatsHotTab.MostScheduled) {
                        if (eventList.size() == 0) {
                            mPullRefreshList.showNothingHereYetText();
                        } else {
                            mPullRefreshList.hideNothingHereYetText();
                        }
                        MostScheduledAdapter mostScheduledAdapter = new MostScheduledAdapter(eventList);
                        setListAdapter(mostScheduledAdapter);
                    }

                    if (mSwipeListViewLayout != null) {
                        mSwipeListViewLayout.setRefreshing(false);
                    }
                    mIsRefreshing = false;
                    mProgressBar.setVisibility(View.GONE);

                    // This runs after the tab check, so the screen view is reported even when the
                    // user has already moved to another tab.
                    AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_most_scheduled));
                }
            }).execute();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		saveListPosition();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		clearListPosition();
	}
	
	public void clearListPosition(){
		PreferencesFactory.getActiveAppPreferences().clearListPosition(TAG);
	}
	
	public void saveListPosition(){
	    // The first visible position counts header views, such as the sponsor banner, as list
	    // positions.
	    int listPosition = getListView().getFirstVisiblePosition();
	    PreferencesFactory.getActiveAppPreferences().setListPosition(listPosition, TAG);
	}

    @Override
    public void onResume() {
        super.onResume();
        // The banner view exists only when the header was added in onViewCreated under this same
        // condition.
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
            NetworkImageView banner = (NetworkImageView) getView().findViewById(R.id.sponsor_banner);
            SponsorsCache.setupNextSponsor(banner, getActivity());
        }
    }

	/**
	 * Caches a row's child views through setTag, so a recycled row skips findViewById. Both
	 * adapters share it because both inflate lineup_list_item.
	 */
	private static class Holder {
		NetworkImageView image;
		TextView name;
		TextView info;
		ImageView alert;
	}

    /**
     * Sorts performers by like count off the main thread and hands the list to the callback on the
     * main thread.
     */
    public static class LoadMostLikedTask extends AsyncTask<Boolean, Void, List<Performer>> {

        private Callback mCallback;

        public interface Callback {
            void onComplete(List<Performer> performerList);
        }

        public LoadMostLikedTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected List<Performer> doInBackground(Boolean...useLineup) {
            List<Performer> performerList;
            // Exactly one Boolean must be passed to execute. Calling it with no argument fails at
            // index 0.
            if (useLineup[0]) {
                performerList = new GroupsDao().getLineup();
            } else {
                performerList = new PerformerDao().getAll();
            }

            Collections.sort(performerList, new Comparator<Performer>() {
                @Override
                public int compare(Performer lhs, Performer rhs) {
                    // Sorts in descending order: for like counts of 5 and 12, rhs minus lhs is
                    // positive when rhs holds 12, so 12 comes first. Collections.sort is stable,
                    // so performers with equal counts keep the order the DAO returned them in.
                    return rhs.getLikesCount() - lhs.getLikesCount();
                }
            });

            return performerList;
        }

        @Override
        protected void onPostExecute(List<Performer> lineup) {
            // onPostExecute runs on the main thread. A task built without a callback just drops
            // its result.
            if (mCallback != null) {
                mCallback.onComplete(lineup);
            }
        }
    }

    /**
     * Does the same job as LoadMostLikedTask, but for all events ranked by attendee count.
     */
    public static class LoadMostScheduledTask extends AsyncTask<Void, Void, List<Event>> {

        private Callback mCallback;

        public interface Callback {
            void onComplete(List<Event> eventList);
        }

        public LoadMostScheduledTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected List<Event> doInBackground(Void... v) {
            List<Event> events = new EventDao().getAll();

            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    // Sorts events by attendee count in descending order. Events with the same
                    // count keep the order EventDao returned them in.
                    return rhs.getAttendingsCount() - lhs.getAttendingsCount();
                }
            });

            return events;
        }

        @Override
        protected void onPostExecute(List<Event> events) {
            if (mCallback != null) {
                mCallback.onComplete(events);
            }
        }
    }

	/**
	 * Binds ranked events to list rows. Row ids are event ids.
	 */
	private class MostScheduledAdapter extends BaseAdapter {

		private List<Event> mEventList;

		public MostScheduledAdapter(List<Event> eventList) {
			this.mEventList = eventList;
		}

		public int getCount() {
			return mEventList.size();
		}

		public Event getItem(int position) {
			return mEventList.get(position);
		}

		public long getItemId(int position) {
			return mEventList.get(position).getEventId();
		}

		/**
		 * Each bind fills the cached views again, because a recycled row still holds the last
		 * event's text, color and listener.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {

			Holder holder;

			if (convertView == null) {

				holder = new Holder();

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.lineup_list_item, null);

				holder.image = (NetworkImageView) convertView.findViewById(R.id.lineup_list_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.lineup_list_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.lineup_list_item_likes);
				holder.alert = (ImageView) convertView.findViewById(R.id.lineup_list_item_alert_toggle);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Event event = mEventList.get(position);


            // The crop query is appended to the stored URL's own query, if any. For example,
            // "…/a.jpg" becomes "…/a.jpg?fit=crop&crop=face&w=100&h=100".
            if (event.getOriginalImageUrl() != null) {
                holder.image.setImageUrl(ImageUrlBuilder.appendQuery(event.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"),
                        DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
            }
			// NetworkImageView shows this drawable while it has no loaded image.
			holder.image.setDefaultImageResId(R.drawable.list_view_default_ic);

			// The rank is always shown. For example, position 0 gives "1. " followed by the name.
			holder.name.setText((position + 1) + ". " + event.getName());

			String scheduledLabel;
			// The scheduled state is looked up in AttendingDao each time a row is bound, and it
			// picks the name color.
			boolean isScheduled = new AttendingDao().isScheduled(event.getEventId());
			if (isScheduled) {
				holder.name.setTextColor(ThemeManager.getScheduledTextColor(convertView.getContext()));
			} else {
				holder.name.setTextColor(convertView.getContext().getResources()
						.getColor(R.color.lineup_list_item_not_scheduled));
			}

			scheduledLabel = convertView.getContext().getString(R.string.scheduled_label);
			// The info line reads as the count followed by the label, for example "42 " plus
			// scheduled_label.
			holder.info.setText(event.getAttendingsCount() + " " + scheduledLabel);

			holder.alert.setVisibility(View.GONE);

			// The listener is replaced on every bind, so a recycled row opens the event it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = EventDetailActivity.createEventIntent(v.getContext(),
							event.getEventId(), event.getLink());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Binds performers to rows. Rank numbers appear only when mShowPosition is true, which is set
	 * by the two-argument constructor. The ranked Most Liked list passes true, and My Likes uses
	 * the one-argument form, which passes false.
	 */
	private class LikesAdapter extends BaseAdapter {

		private List<Performer> mPerformerList;
		private boolean mShowPosition;

		public LikesAdapter(List<Performer> performerList) {
			this(performerList, false);
		}

		public LikesAdapter(List<Performer> performerList, boolean showPosition) {
			this.mPerformerList = performerList;
			this.mShowPosition = showPosition;
		}


		public int getCount() {
			return mPerformerList.size();
		}

		public Performer getItem(int position) {
			return mPerformerList.get(position);
		}

		public long getItemId(int position) {
			return mPerformerList.get(position).getPerformerId();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder;

			if (convertView == null) {

				holder = new Holder();

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.lineup_list_item, null);

				holder.image = (NetworkImageView) convertView.findViewById(R.id.lineup_list_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.lineup_list_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.lineup_list_item_likes);
				holder.alert = (ImageView) convertView.findViewById(R.id.lineup_list_item_alert_toggle);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Performer performer = mPerformerList.get(position);

			if (performer.getOriginalImageUrl() != null) {
                holder.image.setImageUrl(ImageUrlBuilder.appendQuery(performer.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"),
                        DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
            }
			holder.image.setDefaultImageResId(R.drawable.list_view_default_ic);
			
			// With ranks on, position 2 shows "3. " followed by the name. With ranks off, only the
			// name is shown.
			String name = mShowPosition ? (position + 1) + ". " + performer.getName() : performer.getName();
			holder.name.setText(name);

			// Performer rows are colored by whether any of the performer's events is scheduled, as
			// answered by AttendingDao.
			boolean isScheduled = new AttendingDao().isPerformerScheduled(performer.getPerformerId());

			if (isScheduled) {
				holder.name.setTextColor(ThemeManager.getScheduledTextColor(convertView.getContext()));
			} else {
				holder.name.setTextColor(convertView.getContext().getResources()
						.getColor(R.color.lineup_list_item_not_scheduled));
			}

			String label;
			String likeLabel = convertView.getContext().getString(R.string.like_label);
			String likesLabel = convertView.getContext().getString(R.string.likes_label);
			// The singular label is used only for a count of exactly 1. For example, counts of 0
			// and 3 both take likes_label.
			label = (performer.getLikesCount() == 1) ? likeLabel : likesLabel;
			holder.info.setText(performer.getLikesCount() + " " + label);


			holder.alert.setVisibility(View.GONE);

			// Rebinding replaces the listener, so a recycled row opens the performer it currently
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = PerformerDetailActivity.createPerformerIntent(v.getContext(),
							performer.getPerformerId(), performer.getLink());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Names the list that mTab says is shown. The refresh handler and the load callbacks compare
	 * against these values.
	 */
	public enum LineupWhatsHotTab {
		MostLiked,
		MyLikes,
		MostScheduled
	}

}
