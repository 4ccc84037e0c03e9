/*
 * Onboarding screen that builds its page list from preference flags and shows a header row of
 * numbered circles, one per page, with one circle highlighted. The pager, page list and
 * previous-page index come from the base class. After those are set up, onCreate hides the action
 * bar, fills the header and applies the highlight. Finishing opens the landing or discover screen,
 * depending on the launch mode, records onboarding as completed and closes the activity.
 */
package com.mibevo.fightweek;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.onboarding.LocationSetupFragment;
import com.bridania.master.onboarding.OnsiteNotificationSetupFragment;
import com.bridania.master.onboarding.SharingSetupFragment;
import com.bridania.master.onboarding.SocialSetupFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.sync.SyncParentFragment;

import java.util.ArrayList;
import java.util.List;

public class OnboardingActivity extends BaseOnboardingActivity implements OnsiteNotificationSetupFragment.Callback, SharingSetupFragment.Callback{

    private LinearLayout mHeaderLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mHeaderLayout = (LinearLayout)findViewById(R.id.onboarding_position_header);

        updatePositionHeader(mPreviousPage, mPager.getCurrentItem());

        getSupportActionBar().hide();

        // The circles must exist before updatePositionHeader runs, because it finds them by child
        // index; this second call is the one that can actually style them.
        addHeaderValues(mFragmentList.size());
        updatePositionHeader(mPreviousPage, mPager.getCurrentItem());
    }


    /**
     * Pages appear in this order, and the header numbers follow it. For example, with only sharing
     * enabled the list is location, push tags, social, sharing, and the header shows 1 to 4.
     */
    @Override
    public List<Fragment> loadFragments(){
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        // The sync page is first only when schedule sync is on; otherwise location becomes page 1.
        if(PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled()) {
            fragmentList.add(SyncParentFragment.newInstance());
        }

        fragmentList.add(LocationSetupFragment.newInstance());
        fragmentList.add(PushTagSelectionFragment.newInstance(true));

        fragmentList.add(SocialSetupFragment.newInstance());

        if(PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled()) {
            fragmentList.add(SharingSetupFragment.newInstance());
        }

        if(PreferencesFactory.getActiveAppPreferences().hasBeaconFrameworkEnabled()) {
            fragmentList.add(OnsiteNotificationSetupFragment.newInstance());
        }

        return fragmentList;
    }

    /**
     * Adds pageCount circles labelled 1..pageCount, so the child at index i-1 matches pager
     * position i-1. A count of zero leaves the header empty.
     */
    private void addHeaderValues(int pageCount){

        for(int i=1; i <= pageCount; i++){
            LinearLayout valueLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.onboarding_position_value, null);
            TextView value = (TextView) valueLayout.findViewById(R.id.onboarding_position_number);
            value.setText(String.valueOf(i));
            mHeaderLayout.addView(valueLayout);
        }

    }

    /**
     * The first argument's circle gets the selected style and the second's gets the unselected
     * style, whatever the parameter names say.
     */
    @Override
    public void updatePositionHeader(int nextPage, int previousPage){
        // If an index has no circle, getChildAt returns null and findViewById throws. The
        // exception is printed and the header is left as it was, instead of crashing the activity.
        try{
            LinearLayout previousLayout = (LinearLayout) mHeaderLayout.getChildAt(previousPage);
            LinearLayout currentLayout = (LinearLayout) mHeaderLayout.getChildAt(nextPage);

            TextView previousText = (TextView) previousLayout.findViewById(R.id.onboarding_position_number);
            TextView currentText = (TextView) currentLayout.findViewById(R.id.onboarding_position_number);

            // Unselecting first means that if both indexes are equal, that circle still ends up
            // selected.
            unselectPositionText(previousText);
            selectPositionText(currentText);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void unselectPositionText(TextView textView){
        textView.setTextColor(getUnselectedTextColor());
        textView.setBackgroundResource(getUnselectedTextBackgroundResource());
    }

    /**
     * Selected means a main-colour number on a filled white circle; unselected means a white
     * number on a white outline.
     */
    private void selectPositionText(TextView textView){
        textView.setTextColor(getSelectedTextColor());
        textView.setBackgroundResource(getSelectedTextBackgroundResource());
    }

    private int getUnselectedTextColor(){
        return getResources().getColor(R.color.white);
    }

    private int getSelectedTextColor(){
        return getResources().getColor(R.color.main_fest_color);
    }

    private int getUnselectedTextBackgroundResource(){
        return R.drawable.white_circle_outline;
    }

    private int getSelectedTextBackgroundResource(){
        return R.drawable.white_circle_filled;
    }

    @Override
    protected void onOnboardingFinish() {
        // Launch modes other than HOME and DISCOVER start no new screen, but still mark onboarding
        // done and finish.
        switch(PreferencesFactory.getGlobalPreferences().getLaunchMode()) {
            case HOME:

                Intent landingIntent = new Intent(OnboardingActivity.this, LaunchManager.getLandingClass(this));
                startActivity(landingIntent);
                break;

            case DISCOVER:

                Intent discoverIntent = new Intent(OnboardingActivity.this, LaunchManager.getDiscoverClass(this));
                startActivity(discoverIntent);
                break;

            default:
                break;
        }

        // The completed flag is set in every case once the switch has run, so onboarding is not
        // shown again.
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);

        finish();
    }

    @Override
    public void onClickShareContinue() {
        // Continue on the sharing page does the same as the generic next action.
        onClickNext();
    }
}
