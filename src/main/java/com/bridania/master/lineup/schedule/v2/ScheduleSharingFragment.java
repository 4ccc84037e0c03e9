/*
 * Container fragment for schedule sharing that offers two spinner entries, the user's own schedule
 * and the friends list, and manages a grid-view menu item. The host activity must implement
 * OnClickGridViewCallback, which receives grid-view menu taps. Each resume also counts as a
 * significant event for the app rating prompt.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.interfaces.OnClickGridViewCallback;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.ArrayList;
import java.util.List;

import org.codechimp.apprater.AppRater;

public class ScheduleSharingFragment extends SocialSpinnerFragment {
    private OnClickGridViewCallback mCallback;

    protected List<SpinnerItem> mItems;

    public static ScheduleSharingFragment newInstance() {
        return new ScheduleSharingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binds the host activity as the grid-view callback used by onOptionsItemSelected.
        this.mCallback = castActivity(OnClickGridViewCallback.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Rebuilds the options menu so onPrepareOptionsMenu sets visibility for the currently
        // selected entry.
        getActivity().supportInvalidateOptionsMenu();
        
        // App Rater
        Log.d(AppRater.TAG, "Significant Event occured from class: " + getClass().getSimpleName());
        // Each resume adds the configured weight for viewing the schedule to the rating counter.
        AppRater.incrementSignificantEventCount(getActivity(),
        		PreferencesFactory.getGlobalPreferences().getAppRatingViewMyScheduleEventWeight());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid-view item exists only when grid view is enabled; otherwise the lookup in
        // onPrepareOptionsMenu finds nothing.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem gridViewMenuItem = menu.findItem(R.id.menu_gridview);

        // The item is shown on the "me" entry and hidden on the friends entry; with no item or no
        // current tag, visibility stays as inflated.
        if (gridViewMenuItem != null && ScheduleSharingFragment.this.getCurrentTag() != null) {
            if(ScheduleSharingFragment.this.getCurrentTag().equals(getString(R.string.schedule_share_spinner_me))) {
                gridViewMenuItem.setVisible(true);
            } else if(ScheduleSharingFragment.this.getCurrentTag().equals(getString(R.string.schedule_share_spinner_friends))) {
                gridViewMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onSpinnerItemSelected(Fragment fragment, String tag) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = true;
        // The grid-view tap is handled here and reported as consumed; other items go to the base
        // class.
        if (item.getItemId() == R.id.menu_gridview) {
            this.mCallback.onClickGridView(10);
        } else {
            return_value = super.onOptionsItemSelected(item);
        }
        return return_value;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public List<SpinnerItem> getSpinnerItems() {
        // Items are built once and reused, and both share one empty Bundle. The first entry's
        // fragment class is chosen by LaunchManager for the activity, while the second is always
        // FriendsScheduleSharingFragment.
        if (mItems == null) {
            mItems = new ArrayList<SpinnerItem>();
            Bundle args = new Bundle();
            mItems.add(new SimpleSpinnerItem(getString(R.string.schedule_share_spinner_me), LaunchManager.getMyScheduleSharingFragmentClass(getActivity()), args, 0));
            mItems.add(new SimpleSpinnerItem(getString(R.string.schedule_share_spinner_friends), FriendsScheduleSharingFragment.class, args, 1));
        }
        return mItems;
    }
}
