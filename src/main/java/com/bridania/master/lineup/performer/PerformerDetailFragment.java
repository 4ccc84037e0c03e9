/*
 * Shows a performer's profile: header image, name, like count and up to three tabs filled from
 * local data. newInstance stores the artist id, an event id and the details URL as arguments;
 * onActivityCreated reads them, requests fresh details through DataLoader and, whether that
 * succeeds or fails, loads the performer from PerformerDao and binds it. bindData builds the tabs
 * and header from the inherited mPerformer, and mDataLoaded gates liking until that first load is
 * done.
 */
package com.bridania.master.lineup.performer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.LikedPerformerDao;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.PerformerEventDao;

import java.util.ArrayList;
import java.util.List;

public class PerformerDetailFragment extends ProfileFragment {

    private final static String TAG = PerformerDetailFragment.class.getSimpleName();

    /**
     * Artist id meaning none was given; PerformerDetailActivity passes -1 when the intent has no
     * id.
     */
    private final long NO_ID = -1;

    /**
     * Header background image, found in onViewCreated and filled from a pre-draw listener.
     */
    private NetworkImageView mImageView;

    /**
     * Set by setTabs for each tab added; bindHeaderData picks the first tab to open from them.
     */
    private boolean hasSchedule, hasAbout, hasShare;

    /**
     * Becomes true after the details request ends either way; canLike depends on it.
     */
    private boolean mDataLoaded = false;

    /**
     * Keys match the extras PerformerDetailActivity reads, so the same names carry the values from
     * intent to arguments.
     */
    public static PerformerDetailFragment newInstance(long artistId, long specificEventId, String url) {
        PerformerDetailFragment fragment = new PerformerDetailFragment();
        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", artistId);
        args.putLong("SHOW_SPECIFIC_EVENT", specificEventId);
        args.putString("PERFORMER_URL", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the performer from the local store and binds it; if getItem returns null,
     * bindHeaderData skips tabs and header.
     */
    private void loadPerformerInfo(long artistId){
        mPerformer = new PerformerDao().getItem(artistId);
        bindData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = (NetworkImageView) view.findViewById(R.id.prof_hdr_image_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read back from the arguments set in newInstance.
        final long performerRequestId = BundleChecker.getExtraOrThrow("OPEN_ARTIST_BY_ID", Long.class, getArguments());
        final String performerUrl = BundleChecker.getExtraOrThrow("PERFORMER_URL", String.class, getArguments());

        // Without an artist id the screen is closed and no load is started.
        if(performerRequestId == NO_ID) {
            getActivity().finish();
            return;
        }

        // Both outcomes run the same steps, so a failed download still shows whatever the local
        // store already holds.
        DataLoader.loadDetails(getActivity(), performerUrl, new PerformerDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                // getActivity is null once the fragment is detached, so a late result is dropped.
                if (getActivity() != null) {
                    loadPerformerInfo(performerRequestId);
                    mDataLoaded = true;
                    // Rebuilds the options menu now that data has loaded.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }


            @Override
            public void onError() {
                if (getActivity() != null) {
                    loadPerformerInfo(performerRequestId);
                    mDataLoaded = true;
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item is added only when the active app preferences allow it.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adds the schedule, about and share tabs, in that order, each only when it has content. All
     * are committed in one transaction, allowing state loss so the child fragments are still
     * attached when the load finishes after the state has been saved.
     */
    public void setTabs(Performer performer) {
        ArrayList<String> tabTitles = new ArrayList<>();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        long id = performer.getPerformerId();
        // The schedule tab appears only when the performer has at least one event in the local
        // store.
        final List<Event> events = new PerformerEventDao().getEventsOfPerformer(id);

        if(events.size() > 0){
            ScheduleFragment s = ScheduleFragment.newInstance(performer.getPerformerId());
            ft.replace(R.id.profile_schedule_container, s);
            tabTitles.add(PROFILE_SCHEDULE);
            hasSchedule = true;
        }

        if (hasAboutSection(performer)) {
            AboutFragment.Builder builder = new AboutFragment.Builder();
            builder.setDescription(performer.getBio());
            builder.setWebsiteUrl(performer.getWebsiteUrl()).setFacebook(performer.getFacebookUrl())
                    .setTwitter(performer.getTwitterUsername()).setSoundCloudUrl(performer.getSoundcloudUrl())
                    .setVideoUrl(performer.getVideoUrl());

            AboutFragment about = builder.build();
            ft.replace(R.id.profile_about_container, about);
            tabTitles.add(PROFILE_ABOUT);
            hasAbout = true;
        }

        // The share tab needs a non-null, non-empty message, which is passed to ShareFragment.
        if (performer.getMessage() != null && !performer.getMessage().equals("")) {
            ft.replace(R.id.profile_share_container, ShareFragment.newInstance(performer.getMessage()));
            tabTitles.add(PROFILE_SHARE);
            hasShare = true;
        }

        // Tab titles are set up in the order added, before the transaction is committed.
        setupProfileTabs(tabTitles);

        try {
            // If the commit still throws IllegalStateException, the trace is printed and the
            // method returns normally with the tab titles already set up.
            ft.commitAllowingStateLoss();
        }
        catch(IllegalStateException ise){
            ise.printStackTrace();
        }
    }

    /**
     * True when any one of bio, Facebook URL, website URL, Twitter username, SoundCloud URL or
     * video URL is non-null and non-empty; a whitespace-only value still counts.
     */
    protected boolean hasAboutSection(Performer performer) {
        return (performer.getBio() != null && !performer.getBio().equals("")) ||
                (performer.getFacebookUrl() != null && !performer.getFacebookUrl().equals("")) ||
                (performer.getWebsiteUrl() != null && !performer.getWebsiteUrl().equals("")) ||
                (performer.getTwitterUsername() != null && !performer.getTwitterUsername().equals("")) ||
                (performer.getSoundcloudUrl() != null && !performer.getSoundcloudUrl().equals("")) ||
                (performer.getVideoUrl() != null && !performer.getVideoUrl().equals(""));
    }

    @Override
    public boolean canLike() {
        // Liking needs both the likes feature enabled and the first load finished.
        return PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && mDataLoaded;
    }

    protected void bindData() {
        bindHeaderData(false);
    }

    protected void bindHeaderData(boolean refreshData) {
        mImageView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // A pre-draw listener is added on each call and returns true so drawing goes ahead; it
        // waits for a performer and uses the measured height so the image URL is sized to the
        // screen width and the view's height.
        mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mPerformer == null) {
                    return true;
                }
                int viewHeight = mImageView.getMeasuredHeight();

                // The default header image is shown while the image loads.
                mImageView.setDefaultImageResId(R.drawable.profile_default_header_bg);

                String url = ImageUrlBuilder.getImageUrl(mPerformer.getOriginalImageUrl(), getResources().getDisplayMetrics().widthPixels, viewHeight);
                mImageView.setImageUrl(url, DataFetcher.getInstance(getActivity().getApplicationContext()).getImageLoader());

                return true;
            }
        });

        final String likesLabel = getString(R.string.likes_label);

        if(mPerformer != null) {
            // A first bind builds tabs and the full header; a refresh only updates the likes text
            // and liked state.
            if (!refreshData) {
                setTabs(mPerformer);

                // Opens the first tab that exists, checking schedule, then about, then share.
                if (hasSchedule) {
                    chooseTab(PROFILE_SCHEDULE);
                } else if (hasAbout) {
                    chooseTab(PROFILE_ABOUT);
                } else if (hasShare) {
                    chooseTab(PROFILE_SHARE);
                }

                // Likes text is the count, a space and the label, so a count of 42 gives "42 "
                // followed by the label.
                setupHeader(mPerformer.getName(),
                        false,
                        "",
                        mPerformer.getLikesCount() + " " + likesLabel,
                        new LikedPerformerDao().isLiked(mPerformer.getPerformerId()),
                        mPerformer.getOriginalImageUrl());

            } else {
                refreshHeader(false,
                        mPerformer.getLikesCount() + " " + likesLabel,
                        new LikedPerformerDao().isLiked(mPerformer.getPerformerId()));
            }

        }
    }
}
