/*
 * Shows a flipper of panels: a countdown, a buy-tickets panel and a hashtag panel, each added only
 * when its own checks pass. The flipper is built once in onViewCreated. Each onResume loads
 * exposition details through DataLoader and, once loading finishes, starts a FestCountdown that
 * writes into the countdown panel's text views. onPause cancels and drops that timer, so the next
 * resume builds a fresh one. When NowAndNextUtils says no countdown should show, the whole flipper
 * is hidden and no panels are added.
 */
package com.bridania.master.countdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.nowandnext.NowAndNextUtils;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.web.WebActivity;
import com.garravik.data.wrapper.ExpositionDao;

public class CountdownFragment extends Fragment {

    private static final String TAG = CountdownFragment.class.getSimpleName();

    private ViewFlipper mViewFlipper;
    private View mCountdownLayout;
    private FestCountdown mCountdownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.countdown_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.countdown_view_flipper);
        setupViewFlipper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown starts only after the exposition data has loaded; a load error leaves the
        // timer unstarted.
        DataLoader.loadDetails(getActivity(), DataLoader.EXPOSITION_URL, new ExpositionDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                startCountdown();
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops ticks from updating views while paused, and clearing the field lets
        // startCountdown build a timer with a recomputed remaining time on resume.
        stopCountdown();
    }

    protected void setupViewFlipper() {
        if(!NowAndNextUtils.shouldShowCountdown()) {
            mViewFlipper.setVisibility(View.GONE);
        } else {
            setupCountdown();
            setupBuyTicketsView();
            setupHashtag();

            // Flipping starts only with two or more panels; a single panel stays static.
            if (mViewFlipper != null && mViewFlipper.getChildCount() > 1) {
                mViewFlipper.startFlipping();
            }
        }
    }

    protected void setupBuyTicketsView() {
        LayoutInflater inflater = getLayoutInflater(getArguments());
        View buyTicketsLayout   = inflater.inflate(R.layout.buy_tickets_layout, null, false);

        // The layout is inflated before the check because shouldShowBuyTickets passes it to
        // ViewUtils.shouldHideView; it joins the flipper only if every check passes.
        if(shouldShowBuyTickets(buyTicketsLayout)) {
            buyTicketsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().startActivity(WebActivity.createIntent(getActivity(), PreferencesFactory.getActiveAppPreferences().getTicketUrl(), getString(R.string.tickets_title)));
                }
            });
            mViewFlipper.addView(buyTicketsLayout);
        }
    }

    protected boolean shouldShowBuyTickets(View buyTicketsView) {
        String ticketsUrl = PreferencesFactory.getActiveAppPreferences().getTicketUrl();
        // Requires a non-null, non-empty ticket URL, a view not flagged as hidden, and the
        // preference enabling tickets in the countdown.
        return ticketsUrl != null && !ticketsUrl.isEmpty() && !ViewUtils.shouldHideView(buyTicketsView) && PreferencesFactory.getActiveAppPreferences().showBuyTicketsInCountdown();
    }

    protected void setupCountdown() {
        // When this check fails, mCountdownLayout stays null and startCountdown does nothing.
        if (NowAndNextUtils.shouldShowCountdown()) {
            LayoutInflater inflater = getLayoutInflater(getArguments());
            mCountdownLayout = inflater.inflate(R.layout.count_down_layout, null, false);
            mViewFlipper.addView(mCountdownLayout);
        }
    }

    private void startCountdown() {
        if(mCountdownLayout != null) {
            long eventStartTime = NowAndNextUtils.getCountdownTime();
            long now = TimeUtils.getCurrentTime();
            // If the event starts 10,000 ms from now this is 10,000; a past start gives zero or
            // less, and FestCountdown then hides the flipper.
            long millisUntilStart = eventStartTime - now;

            if (mCountdownTimer == null) {
                // FestCountdown looks up its text views inside the whole flipper, so the countdown
                // layout must already have been added.
                mCountdownTimer = new FestCountdown(millisUntilStart, mViewFlipper, new FestCountdownCallback() {
                    @Override
                    public void onCountdownFinish() {
                    }
                });
            }
            mCountdownTimer.start();
        }
    }

    private void stopCountdown() {
        if(mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    private void setupHashtag() {
        String hashTag = ExpositionManager.getCurrentExposition().getTwitterHash();

        LayoutInflater inflater = getLayoutInflater(getArguments());
        View twitterHashLayout = inflater.inflate(R.layout.twitter_hash_layout, null, false);

        if (shouldShowHashtag() && hashTag.length() != 0) {

            // A tag without '#' gets one prefixed, so "fest" shows as "#fest"; a '#' anywhere in
            // the tag suppresses the prefix.
            if (!hashTag.contains("#")) {
                hashTag = "#" + hashTag;
            }

            TextView hash = (TextView) twitterHashLayout.findViewById(R.id.landing_twitter_hash);
            hash.setText(hashTag);
            mViewFlipper.addView(twitterHashLayout);
        }
    }

    private boolean shouldShowHashtag() {
        return PreferencesFactory.getActiveAppPreferences().shouldShowTwitterHashtagInCountdown();
    }
}
