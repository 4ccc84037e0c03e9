/*
 * Runs a three-step wristband registration flow inside one content frame: an info screen, a form
 * and a confirmation. Each fragment reports clicks through its Callback interface, and this
 * activity answers by swapping fragments with goToFragment, which records the step index in
 * curFragment. Fragment transactions are not put on the back stack, so onBackPressed reads
 * curFragment to step backwards by hand. The submitted wristband is kept in a field and in
 * preferences, and the confirm step is built from it. Finishing hands off to whichever launch
 * destination WristbandSplashActivity picks.
 */
package com.bridania.master.wristband;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class WristbandActivity extends BaseActivity implements RegistrationConfirmFragment.Callback, RegistrationFormFragment.Callback, RegistrationInfoFragment.Callback {

    private RegistrationConfirmFragment confirmFrag;
    private RegistrationFormFragment formFrag;
    private RegistrationInfoFragment infoFrag;
    private FestWristband wristband;
    /**
     * Step index shown in content_frame: 0 info, 1 form, 2 confirm. It drives onBackPressed and is
     * kept across recreation through the saved instance state.
     */
    private int curFragment = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, WristbandActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setTitle("Wristband Activation");

        // On recreation only curFragment comes back; the cached fragment fields and wristband
        // start out null, so the getters build new instances when next asked.
        if (savedInstanceState != null) {
            // The fragment manager restores the displayed fragment itself.
            curFragment = savedInstanceState.getInt("curFragment", 0);
            return;
        }
        // On first launch the info fragment is added directly rather than through getInfoFragment,
        // so infoFrag stays null until the user returns to step 0.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, RegistrationInfoFragment.newInstance());
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curFragment", curFragment);
    }

    @Override
    public void onClickWristbandInfoContinue() {
        goToFragment(1);
    }

    @Override
    public void onClickWristbandInfoSkip() {
    }

    @Override
    public void onClickWristbandFormSubmitted(BaseWristband wristband) {
        // The form must pass a FestWristband; any other BaseWristband subtype fails this cast with
        // ClassCastException.
        this.wristband = (FestWristband)wristband;
        PreferencesFactory.getActiveWristbandPreferences().storeCurrentWristband(wristband);
        goToFragment(2);
    }

    @Override
    public void onClickWristbandFormContinue() {
    }

    @Override
    public void onClickWristbandConfirmCancel() {
    }

    @Override
    public void onClickWristbandCompleted() {
        final Intent launchIntent = new Intent();
        WristbandSplashActivity.getLaunchIntent(this, launchIntent);
        // CLEAR_TOP removes any activities stacked above an existing instance of the destination
        // in its task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    private void goToFragment(final int fragIndex) {
        goToFragment(fragIndex, false);
    }

    /**
     * backPress selects the reverse slide animation. An index outside 0 to 2 matches no case but
     * is still stored in curFragment.
     */
    private void goToFragment(final int fragIndex, final boolean backPress) {
        switch (fragIndex) {
            case 0:
                performFragmentTransaction(getInfoFragment(), backPress);
                break;
            case 1:
                performFragmentTransaction(getFormFragment(), backPress);
                break;
            case 2:
                performFragmentTransaction(getConfirmFragment(), backPress);
                break;
        }

        curFragment = fragIndex;
    }

    /**
     * Uses replace, not add, so only one step fragment sits in content_frame at a time; a null
     * fragment leaves the screen unchanged.
     */
    private void performFragmentTransaction(final Fragment fragment, final boolean backPress) {
        if (fragment != null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (backPress) {
                ft.setCustomAnimations(R.anim.profile_in_left, R.anim.profile_out_right);
            } else {
                ft.setCustomAnimations(R.anim.profile_in_right, R.anim.profile_out_left);
            }
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        }
    }

    private Fragment getInfoFragment() {
        if (infoFrag == null) {
            infoFrag = RegistrationInfoFragment.newInstance();
        }
        return infoFrag;
    }

    private Fragment getFormFragment() {
        if (formFrag == null) {
            formFrag = RegistrationFormFragment.newInstance();
        }
        return formFrag;
    }

    /**
     * Rebuilt on every call so the confirm step shows the most recently submitted wristband; with
     * no wristband yet it returns null and performFragmentTransaction skips the switch.
     */
    private Fragment getConfirmFragment() {
        if (wristband == null) {
            return null;
        }
        confirmFrag = RegistrationConfirmFragment.newInstance(wristband);
        return confirmFrag;
    }

    /**
     * Example: on the confirm step (2), back returns to the form (1) with the reverse animation;
     * on the info step (0), the inherited back handling runs instead.
     */
    @Override
    public void onBackPressed() {
        if (curFragment == 0) {
            super.onBackPressed();
        } else if (curFragment == 1) {
            goToFragment(0, true);
        } else if (curFragment == 2) {
            goToFragment(1, true);
        }
    }
}
