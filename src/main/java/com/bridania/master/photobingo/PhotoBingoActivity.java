/*
 * Hosts the photo bingo flow in one content frame and switches it between the landing screen and
 * the bingo board. It implements both fragments' Callback interfaces. The landing fragment's
 * choices start a board with a card mode, or open prizes or rules in the form set by app
 * preferences. The board's new-board request swaps back to the landing fragment. Fragments are
 * added only on first creation; after recreation the fragment manager restores whatever was
 * showing.
 */
package com.bridania.master.photobingo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;

public class PhotoBingoActivity extends BaseActivity implements PhotoBingoFragment.Callback, PhotoBingoLandingFragment.Callback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.photobingo_title);

        // On recreation the fragment manager has already restored the previous fragment, so adding
        // one here would stack a second fragment in the frame.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A preference flag with a false default, so a fresh install starts on the landing
        // fragment; when the flag is true the board opens directly through the no-argument
        // factory.
        boolean landingShown = PreferencesFactory.getActivePhotoBingoPreferences().getBingoBoolean("BINGO_01", false);

        if (!landingShown) {
            ft.add(R.id.content_frame, PhotoBingoLandingFragment.newInstance());
        } else {
            ft.add(R.id.content_frame, PhotoBingoFragment.newInstance());
        }

        ft.commit();

    }

    @Override
    public void onClickUseOfficial(View button){
        // card mode 0: official cards
        startPhotoBingo(0);
    }

    @Override
    public void onClickUseGenerated(View button){
        // card mode 1: generated cards
        startPhotoBingo(1);
    }

    /**
     * Replaces whatever is in the frame with a new board for the given mode. The transaction is
     * not added to the back stack, so back leaves the activity instead of returning to the landing
     * screen.
     */
    public void startPhotoBingo(int cardMode){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, PhotoBingoFragment.newInstance(cardMode));

        ft.commit();
    }

    @Override
    public void onClickPrizes(View button) {
        // The prizes mode from app preferences picks how prizes are shown: WEB opens the prizes
        // URL in WebActivity, DIALOG starts the separate prizes activity, and any other value
        // makes the tap do nothing.
        switch (PreferencesFactory.getActiveAppPreferences().getPhotoBingoPrizesMode()) {
            case WEB:
                Intent intent = WebActivity.createIntent(this, getString(R.string.photo_bingo_prizes_url), getString(R.string.photo_bingo_prizes_title));
                startActivity(intent);
                break;
            case DIALOG:
                Intent intentDialog = new Intent(this, PhotoBingoPrizesActivity.class);
                startActivity(intentDialog);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickRules() {
        // Uses the same mode scheme as prizes, but here DIALOG builds a dialog in place instead of
        // starting an activity.
        switch (PreferencesFactory.getActiveAppPreferences().getPhotoBingoRulesMode()){
            case WEB:
                Intent intent = WebActivity.createIntent(this, getString(R.string.AP_PHOTO_BINGO_OFFICIAL_RULES_URL), getString(R.string.photo_bingo_official_rules_title));
                startActivity(intent);
                break;
            case DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the dialog becomes its container through
                // setContentView.
                View view = inflater.inflate(R.layout.photobingo_official_rules_dialog, null);

                // Final so that the anonymous listener below can close it.
                final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                // Not cancelable, so back presses and outside taps are ignored and the cancel
                // button is the only way to close it.
                dialog.setCancelable(false);

                View cancel = view.findViewById(R.id.photo_bingo_rules_cancel_btn);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onNewBoard() {
        restartToLanding();
    }

    /**
     * Replaces the board with a fresh landing fragment, whose onCreate fetches the card data
     * again.
     */
    protected void restartToLanding(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, PhotoBingoLandingFragment.newInstance());

        ft.commit();
    }
}
