/*
 * Walks a first run through all six onboarding pages until the home screen opens. On every page
 * the test checks that the pager is on that page and that only the matching header circle has the
 * festival color. It then clicks that page's button by its text. On the social page the Facebook
 * toggle goes to the settings screen and back, and must then be checked. The run must end on
 * LandingActivity with onboarding marked complete.
 */
package com.mibevo.fightweek;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.ScreenText;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.view.FestToggle;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A first run walks the onboarding pages, the header circle following the page, logs in to Facebook on the way, and ends on the home screen. */
@RunWith(HostRunner.class)
public class OnboardingActivityTest {

    @Test
    public void firstRunWalksEveryPageThenOpensHome() throws Exception {
        AppHost.server(true);
        // Onboarding is marked incomplete, so the launch opens OnboardingActivity.
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
        AppHost host = new AppHost().launch();
        OnboardingActivity onboarding = host.waitFor(OnboardingActivity.class, 20000);

        LinearLayout header = (LinearLayout) onboarding.findViewById(R.id.onboarding_position_header);
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.onboarding_view_pager);
        // sync, location, push topics, social, sharing, on-site notifications
        String[] buttons = {"Skip", "Continue", "Save and Continue", "Save and Continue", "Continue", "Next"};
        // One header circle per page, so there are six circles.
        assertEquals(buttons.length, header.getChildCount());
        int selected = onboarding.getResources().getColor(R.color.main_fest_color);
        int unselected = onboarding.getResources().getColor(R.color.white);

        for (int page = 0; page < buttons.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < buttons.length; i++) {
                TextView circle = (TextView) header.getChildAt(i).findViewById(R.id.onboarding_position_number);
                // Circles are labeled from 1, so the circle at index i shows i + 1.
                assertEquals(String.valueOf(i + 1), circle.getText().toString());
                // Only the circle for the current page is in the festival color. For example, on
                // page index 2 circle "3" is colored and the other five are white.
                assertEquals("circle " + (i + 1) + " on page " + (page + 1), i == page ? selected : unselected,
                        circle.getCurrentTextColor());
            }
            // The page's view is taken from the adapter's fragment at that position.
            View shown = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
            // Index 3 is the social page in the order listed above.
            if (page == 3) {
                // the Facebook toggle logs in through the settings screen
                shown.findViewById(R.id.social_facebook_status_btn).performClick();
                host.waitFor(SettingsActivity.class, 3000);
                // Waits for the settings screen to finish logging in, then goes back to
                // onboarding.
                host.settle(1000).top().onBackPressed();
                host.waitFor(OnboardingActivity.class, 3000);
                assertTrue(((FestToggle) shown.findViewById(R.id.social_facebook_status_btn)).isChecked());
            }
            // Clicks the page's button by its text. On the last page, "Next" ends onboarding.
            ScreenText.find(shown, buttons[page]).performClick();
            host.settle(300);
        }

        host.waitFor(LandingActivity.class, 5000);
        // Finishing the last page saves onboarding as complete, so later launches open the home
        // screen.
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnboardingComplete());
    }
}
