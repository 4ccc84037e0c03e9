/*
 * Shows one event as a profile screen. When the view is created, it reads the event id from its
 * arguments and asks DataLoader to refresh details from the event URL into the EventDao store.
 * Once that finishes, with or without error, it reads the event from the local store, looks up its
 * performer and binds the header and tabs. Tabs are built in one child transaction: Schedule
 * always, About when the event description or any performer detail is non-empty, and Share when
 * the event has a message. Liking is enabled only after a load callback has run and the app
 * preferences allow likes.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.DataLoader;
import com.bridania.master.lineup.performer.AboutFragment;
import com.bridania.master.lineup.performer.ScheduleFragment;
import com.bridania.master.lineup.performer.ShareFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.LikedPerformerDao;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.PerformerEventDao;

import java.util.ArrayList;

//EventDetailFragment contains performer details, name, image, description, and performer's schedule
public class EventDetailFragment extends ProfileFragment {

	private static final String TAG = EventDetailFragment.class.getSimpleName();

	/**
	 * Sentinel for an absent event id, the same value EventDetailActivity uses as its default.
	 */
	private final long NO_ID = -1l;

	/**
	 * Set in both load callbacks and read by canLike.
	 */
	private boolean mDataLoaded = false;
	protected long mEventRequestId = NO_ID;

	/**
	 * Null until loadEventInfo finds the event. bindHeaderData and setTabs dereference it, so they
	 * must only run after a successful lookup.
	 */
	private Event event;
	
	public static EventDetailFragment newInstance(long specificEventRequestId, String eventUrl) {
        EventDetailFragment fragment = new EventDetailFragment();

        Bundle args = new Bundle();
		args.putLong("SHOW_SPECIFIC_EVENT", specificEventRequestId);
		args.putString("EVENT_URL", eventUrl);
        fragment.setArguments(args);
        
        return fragment;
    }

	private void loadEventInfo(long requestId) {
		EventDao dao = new EventDao();
		event = dao.getItem(requestId);
		// If the event is not in the local store, nothing is bound and the view stays as laid out.
		if (event == null) {
			return;
		}

		PerformerEventDao peDao = new PerformerEventDao();
		// A performer id of 0 is treated as "no performer" in bindHeaderData and setTabs.
		long perfId = peDao.getPerformerId(event.getEventId());

		PerformerDao pDao = new PerformerDao();
		mPerformer = pDao.getItem(perfId);

		bindData();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// newInstance always puts this key, so the id is expected in the arguments.
		mEventRequestId = BundleChecker.getExtraOrThrow("SHOW_SPECIFIC_EVENT", Long.class, getArguments());
		if(mEventRequestId == NO_ID){
			getActivity().finish();
		}

        String eventUrl = BundleChecker.getExtra("EVENT_URL", DataLoader.BASE_URL + "/events/1", getArguments());
		// Both callbacks do the same work, so a failed refresh still binds whatever the local
		// store already holds. The getActivity() check skips binding once the fragment is
		// detached.
		DataLoader.loadDetails(getActivity(), eventUrl, new EventDao(), new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {
				if(getActivity() != null){
					loadEventInfo(mEventRequestId);
					// The flag is set even when loadEventInfo returned early because the event was
					// missing.
					mDataLoaded = true;
				}
			}

			@Override
			public void onError() {
				if(getActivity() != null){
					loadEventInfo(mEventRequestId);
					mDataLoaded = true;
				}
			}
		});
	}

	protected void bindData() {
		bindHeaderData(false);
	}
	
	/**
	 * With refreshLikesOnly false, the tabs and the full header are rebuilt. With true, only the
	 * like count and liked state in the header are refreshed. It is called here only with false,
	 * from bindData.
	 */
	protected void bindHeaderData(boolean refreshLikesOnly){
		final NetworkImageView imageView = (NetworkImageView) getView().findViewById(R.id.prof_hdr_image_bg);
		imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
		ViewTreeObserver vto = imageView.getViewTreeObserver(); 
	    // The image URL needs the view's measured height, which is known at pre-draw. The listener
	    // stays registered, so the URL is recomputed before every draw of the view.
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        @Override
	        public boolean onPreDraw() {
	        	int height = imageView.getMeasuredHeight();
	        	  imageView.setDefaultImageResId(com.bridania.master.R.drawable.profile_default_header_bg);
					// The requested size is the screen width by the measured header height.
					String url = ImageUrlBuilder.getImageUrl(event.getOriginalImageUrl(), getResources().getDisplayMetrics().widthPixels, height);
					imageView.setImageUrl(url, DataFetcher.getInstance(getActivity().getApplicationContext()).getImageLoader());

	            // Returning true lets the current draw go ahead.
	            return true;
	        }
	    });
        

		String likesDisplay = getString(R.string.likes_label);
		PerformerEventDao peDao = new PerformerEventDao();
		// The performer is looked up again here, separately from the lookup in loadEventInfo.
		long perfId = peDao.getPerformerId(event.getEventId());
		
		PerformerDao pDao = new PerformerDao();
		mPerformer = pDao.getItem(perfId);

		// With a performer, the header shows the like count, for example 12 gives "12 " followed
		// by the likes label. Without one, the header gets only the event name.
		if(perfId != 0 && mPerformer != null){
			int likes = mPerformer.getLikesCount();
				
				if(!refreshLikesOnly) {
					setTabs(event);
					chooseTab(PROFILE_SCHEDULE);
					
					setupHeader(event.getName(), false, "", likes + " " + likesDisplay , new LikedPerformerDao().isLiked(mPerformer.getPerformerId()), event.getOriginalImageUrl());
				}else{
					refreshHeader(false, likes + " " + likesDisplay, new LikedPerformerDao().isLiked(mPerformer.getPerformerId()));
				}
		}else{
			setupHeader(event.getName());
			setTabs(event);
			chooseTab(PROFILE_SCHEDULE);
		}
	}
    
    /**
     * Builds the child fragments and commits them in one transaction. setupProfileTabs gets the
     * tab keys in order: Schedule, then About if present, then Share if present. For example, an
     * event with a description and no message gives Schedule and About.
     */
    public void setTabs(Event event) {
		ArrayList<String> tabs = new ArrayList<String>();
		FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		
    	PerformerEventDao peDao = new PerformerEventDao();
		
		long perfId = peDao.getPerformerId(event.getEventId());
		// For perfId 0, the Schedule tab shows only this event through
		// SingleEventScheduleFragment; otherwise it shows the performer's full schedule.
		if(perfId != 0){
			ScheduleFragment sched = ScheduleFragment.newInstance(perfId);
			fragmentTransaction.replace(R.id.profile_schedule_container, sched);
			tabs.add(PROFILE_SCHEDULE);
		}else{
			SingleEventScheduleFragment sched = SingleEventScheduleFragment.newInstance(event.getEventId());
			fragmentTransaction.replace(R.id.profile_schedule_container, sched);
			tabs.add(PROFILE_SCHEDULE);
		}

		PerformerDao pDao = new PerformerDao();
		// The DAO is queried even for perfId 0, so performer may be null below.
		Performer performer = pDao.getItem(perfId);
		
			//
			// About Section
			// If either there is a performer or if there is a non empty event description, 
			// then create the 'About' section
        if((event.getEventDescription() != null && !event.getEventDescription().equals("")) ||
        hasAboutSection(performer)) {

        	String about;
            // The event description takes priority over the performer bio. For example, an empty
            // description with a performer who has a bio shows the bio.
            if (event.getEventDescription() != null && !event.getEventDescription().equals("")) {
				about = event.getEventDescription();
            } else if (performer != null) {
				about = performer.getBio();
            } else {
				about = "";
            }

			AboutFragment.Builder aboutBuilder = new AboutFragment.Builder();
			aboutBuilder.setDescription(about);

			// Add the performer's links when there is a performer
			if(performer != null) {
				// The links are copied only when a performer exists; an event-only About tab has
				// just the description.
				aboutBuilder.setWebsiteUrl(performer.getWebsiteUrl()).setFacebook(performer.getFacebookUrl()).setTwitter(performer.getTwitterUsername()).setSoundCloudUrl(performer.getSoundcloudUrl()).setVideoUrl(performer.getVideoUrl());
			}

			AboutFragment about_frag = aboutBuilder.build();
			fragmentTransaction.replace(R.id.profile_about_container, about_frag);
        	tabs.add(PROFILE_ABOUT);
        }

        if((event.getMessage() != null && !event.getMessage().equals(""))){
        	ShareFragment share = ShareFragment.newInstance(event.getMessage());
        	fragmentTransaction.replace(R.id.profile_share_container, share);
        	tabs.add(PROFILE_SHARE);
        }

        if (tabs != null) {
            setupProfileTabs(tabs);
        }

        try {
            // commitAllowingStateLoss lets the commit go through when the load callback arrives
            // after the state has been saved, at the cost of that child state not being restored.
            // The catch handles the IllegalStateException it can still throw, such as after the
            // fragment manager is destroyed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

	/**
	 * With a performer, the result is true when any of the bio or the five link fields is
	 * non-empty. setTabs ORs this with its own description check, so a description alone still
	 * produces the tab.
	 */
	protected boolean hasAboutSection(Performer performer) {
		boolean aboutSection = true;
		// There is no About section if both of these are true:
		// 1) There's no performer related to a given event, AND 
		// 2) The event's description is empty
		if(performer == null) {
			if(this.event.getEventDescription() == null || this.event.getEventDescription().equals("")) {
				aboutSection = false;
			}
		} else { 
			aboutSection = (performer.getBio() != null && !performer.getBio().equals("")) ||
			(performer.getFacebookUrl() != null && !performer.getFacebookUrl().equals("")) ||
			(performer.getWebsiteUrl() != null && !performer.getWebsiteUrl().equals("")) ||
			(performer.getTwitterUsername() != null && !performer.getTwitterUsername().equals("")) ||
			(performer.getSoundcloudUrl() != null && !performer.getSoundcloudUrl().equals("")) ||
			(performer.getVideoUrl() != null && !performer.getVideoUrl().equals("")); 
		}
		return aboutSection;
	}
    
    @Override
    public boolean canLike() {
    	// Likes stay disabled until a load callback has set mDataLoaded, even when the preferences
    	// enable them.
    	return PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && mDataLoaded;
    }

}
