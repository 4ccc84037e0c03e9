package com.bridania.master.eventbrite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class EventbriteTicketActivity extends BaseActivity implements EventbriteLoginWebviewFragment.OnLoginSuccessfulCallback, EventbriteTicketsFragment.OnTicketClickListener {

    /**
     * Built once when the class is initialised, using the app key present then. With
     * response_type=token the token comes back in the redirect URL, which the webview fragment
     * parses.
     */
    public static final String EVENTBRITE_OAUTH = PreferencesFactory.getActiveAppPreferences().getResString(R.string.AP_EVENTBRITE_OAUTH_URL) + "?response_type=token&client_id=" + PreferencesFactory.getActiveAppPreferences().getEventbriteAppKey();
    private EventbriteLoginFragment eventbriteLoginFragment;
    private EventbriteLoginWebviewFragment eventbriteLoginWebviewFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we have no token, show the login screen to have the user login
        // Else, if we are online, show the webview for fresh data and to have the user
        // log out from eventbrite.
        // Else, show the user's stored tickets
        if (PreferencesFactory.getUserPreferences().getEventbriteToken() == null) {
            showLogin();
        } else if (Utils.hasNetwork(EventbriteTicketActivity.this)) {
            showLoginWebview();
        } else {
            showTickets();
        }
    }

    /* FRAGMENT ROUTING */

    public void showLogin() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        eventbriteLoginFragment = new EventbriteLoginFragment();
        ft.replace(R.id.content_frame, eventbriteLoginFragment);
        ft.commit();
    }

    public void showLoginWebview(){
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        eventbriteLoginWebviewFragment = EventbriteLoginWebviewFragment.newInstance(EVENTBRITE_OAUTH);
        ft.replace(R.id.content_frame, eventbriteLoginWebviewFragment);
        // Added to the back stack so Back returns to the screen shown before the webview.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showTickets() {

        // Remove fragments
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Back-stack entries are popped, including the ones showLoginWebview adds, so Back from
        // the ticket list does not return to the login screens. Each popBackStack call removes one
        // entry.
        ft.replace(R.id.content_frame, new EventbriteTicketsFragment());

        final FragmentManager fm = getSupportFragmentManager();

        if (eventbriteLoginFragment != null) {
            ft.remove(eventbriteLoginFragment);
            fm.popBackStack();  // Delete Fragment from Back Stack
            fm.popBackStack();  // Delete Fragment from Back Stack
        }
        if (eventbriteLoginWebviewFragment != null) {
            ft.remove(eventbriteLoginWebviewFragment);
            fm.popBackStack();  // Delete Fragment from Back Stack
        }
        ft.commit();
    }

    public void showTicketInfo(long ticketId) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added rather than replaced, so the ticket list stays underneath. The "ticketinfo" tag is
        // how onOptionsItemSelected finds it, and the back-stack entry lets Back remove it.
        ft.add(R.id.content_frame, EventbriteTicketInfoFragment.newInstance(ticketId), "ticketinfo");

        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Called when the login button is clicked
     */
    public void onClickLogin(View v){
        // Launch Eventbrite connect webview
        showLoginWebview();
    }


    /**
     * Called when the logout button is clicked;
     * loads the Eventbrite logout page in the webview
     */
    public void onClickLogout(View v){
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack. When the webview later finishes a page whose URL ends with
        // "/login/", the fragment reports logout and showLogin runs.
        ft.replace(R.id.content_frame, EventbriteLoginWebviewFragment.newInstance(getString(R.string.AP_EVENTBRITE_LOGOUT_URL)));
        ft.commit();
        PreferencesFactory.getActiveAppPreferences().setEventbriteDialogShown(false);
    }


    /**
     * Called by EventbriteLoginWebviewFragment when webview is loaded with correct response
     */
    @Override
    public void onLoginSuccessfulCallback(){
        showTickets();
    }


    /**
     * Called by EventbriteLoginWebviewFragment when webview is loaded with correct response
     */
    @Override
    public void onLogoutSuccessfulCallback(){
        showLogin();
    }


    /**
     * Called by EventbriteTicketsFragment when ticket clicked on
     */
    @Override
    public void onTicketClickListener(long id){
        // Show ticket info
        showTicketInfo(id);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed, because true is returned whatever was tapped.
        if(!mDrawerToggle.onOptionsItemSelected(item)){//they didn't click hamburger icon
            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    // Home closes the ticket details if they are showing; otherwise it leaves the
                    // activity.
                    final EventbriteTicketInfoFragment currentFragment = (EventbriteTicketInfoFragment)getSupportFragmentManager().findFragmentByTag("ticketinfo");
                    if(currentFragment != null && currentFragment.isVisible()){
                        onBackPressed();
                    }
                    else{
                        EventbriteTicketActivity.this.finish();
                    }
                    break;
            }
        }
        return true;
    }
}
