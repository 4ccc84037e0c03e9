/*
 * Landing screen where the player picks official or generated cards, or opens prizes and rules.
 * Creating the fragment starts the card download in PhotoBingoClient, so the data can arrive
 * before a choice is made. onViewCreated registers the buttons that app preferences enable and
 * hides the rest. onClick logs analytics for the two card choices and passes every registered
 * button to the host activity through Callback, which the host must implement.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

public class PhotoBingoLandingFragment extends BaseFragment implements View.OnClickListener {

    private Callback mCallback;
    private Button mOfficialBtn;

    public static PhotoBingoLandingFragment newInstance(){
        return new PhotoBingoLandingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host's Callback, resolved through the base class; all button actions go through it.
        mCallback = castActivity(Callback.class);
    }

    public interface Callback {

        void onClickUseOfficial(View button);
        void onClickUseGenerated(View button);
        void onClickPrizes(View button);
        void onClickRules();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each optional button follows one pattern: if its preference is on, its id is registered
        // for clicks; otherwise the button is hidden and never registered, so onClick never sees
        // it. A NullPointerException, for example from a button absent in the layout, is logged
        // and the remaining buttons are still set up.
        try {
            if (PreferencesFactory.getActiveAppPreferences().photoBingoRulesEnabled()) {
                registerForClickListener(new int[]{R.id.btn_photobingo_official_rules});
            } else {
                Button rulesBtn = (Button) view.findViewById(R.id.btn_photobingo_official_rules);
                rulesBtn.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            if (PreferencesFactory.getActiveAppPreferences().photoBingoRandomEnabled()) {
                registerForClickListener(new int[]{R.id.btn_photobingo_use_generated_card});
            } else {
                Button randomizeBtn = (Button) view.findViewById(R.id.btn_photobingo_use_generated_card);
                randomizeBtn.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The official card button is registered in every configuration.
        registerForClickListener(new int[]{R.id.btn_photobingo_use_offical_card});

        try{

            if (PreferencesFactory.getActiveAppPreferences().photoBingoPrizesEnabled()) {
                registerForClickListener(new int[]{R.id.btn_photobingo_prizes});
            } else {
                Button prizesBtn = (Button) view.findViewById(R.id.btn_photobingo_prizes);
                prizesBtn.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mOfficialBtn = (Button) view.findViewById(R.id.btn_photobingo_use_offical_card);

        // The label is a format string filled with the festival name from global preferences.
        mOfficialBtn.setText(getString(R.string.photo_bingo_official_btn_txt, PreferencesFactory.getGlobalPreferences().getFestivalName()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, before the view exists; each return to the landing
        // screen creates a new instance and so sends a new request.
        PhotoBingoClient.retrievePhotoBingo(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the id decides which callback fires.
        super.onClick(v);

        int id = v.getId();

        if(id == R.id.btn_photobingo_use_offical_card) {

            // Only the two card choices are tracked; prizes and rules taps go straight to the
            // host.
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_bingo),
                    getString(R.string.analytics_action_view),
                    getString(R.string.analytics_label_officail));
            mCallback.onClickUseOfficial(v);

        } else if (id == R.id.btn_photobingo_use_generated_card) {

            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_bingo),
                    getString(R.string.analytics_action_view),
                    getString(R.string.analytics_label_random));
            mCallback.onClickUseGenerated(v);

        } else if (id == R.id.btn_photobingo_prizes) {

            mCallback.onClickPrizes(v);

        } else if (id == R.id.btn_photobingo_official_rules) {

            mCallback.onClickRules();
        }
    }
}
