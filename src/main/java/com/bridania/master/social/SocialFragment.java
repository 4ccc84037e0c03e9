/*
 * Supplies the spinner entries for the social tab: a Twitter feed when the current exposition has
 * a Twitter name and an Instagram feed when it has an Instagram id, in that order. It also adds a
 * post menu action that opens PostDialogFragment.
 */
package com.bridania.master.social;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramSocialFragment;
import com.bridania.master.social.news.twitter.TwitterSocialFragment;
import com.garravik.data.model.Exposition;
import com.garravik.data.wrapper.ExpositionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows social feeds (Twitter, Instagram)
 */
public class SocialFragment extends SocialSpinnerFragment {

    /**
     * Built on the first getSpinnerItems call and reused afterwards, so this instance does not
     * pick up later changes to the exposition.
     */
    private List<SpinnerItem> mItems;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The post action shows the dialog under this fragment's TAG; any other item goes to
            // the base class.
            case R.id.menu_post:
                PostDialogFragment dialog = PostDialogFragment.newInstance();
                dialog.show(getFragmentManager(), TAG);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public List<SpinnerItem> getSpinnerItems() {
        if (mItems == null) {
            mItems = new ArrayList<SpinnerItem>();

            // The exposition is looked up by the id stored in the active app preferences.
            Exposition exposition = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId());

            if (exposition != null) {

                if (!TextUtils.isEmpty(exposition.getTwitterName())) {
                    mItems.add(new SimpleSpinnerItem(getString(R.string.twitter), TwitterSocialFragment.class));
                }

                if (!TextUtils.isEmpty(exposition.getInstagramId())) {
                    mItems.add(new SimpleSpinnerItem(getString(R.string.instagram), InstagramSocialFragment.class));
                }

            } else {
                // A missing exposition is only logged; the empty list is still cached and
                // returned, so no spinner items appear and the lookup is not tried again.
                Log.e(TAG, "Exposition is null!");
            }
        }

        return mItems;
    }

    @Override
    public void onSpinnerItemSelected(Fragment currentFragment, String tag) {
        // Do nothing
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

}
