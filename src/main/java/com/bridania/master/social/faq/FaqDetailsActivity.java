/*
 * Opens either the question list of one FAQ category or the details of one question, chosen by the
 * screen extra of the launching Intent together with its id and title extras. From the question
 * list, showFaqDetails loads the chosen Faq, detaches the list and adds a details fragment on the
 * back stack, so Back returns to the list. The first fragment is tagged with TAG so it can be
 * found again after the activity is recreated.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.crashlytics.android.Crashlytics;
import com.garravik.data.model.Faq;
import com.garravik.data.wrapper.FaqDao;

/**
 * Shows the questions for the given faq
 * category, and details of a particular
 * question within that category.
 */
public class FaqDetailsActivity extends BaseActivity implements FaqQuestionsFragment.Callback {
    private final static String TAG = FaqDetailsActivity.class.getSimpleName();

    private Fragment mTopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        long faqId = BundleChecker.getExtraOrThrow("id", Long.class, extras);
        String faqTitle = BundleChecker.getExtraOrThrow("title", String.class, extras);
        int screen = BundleChecker.getExtraOrThrow("screen", Integer.class, extras);
        Crashlytics.log("FaqId: " + faqId);

        setTitle(faqTitle);

        // Screen 1 enables the drawer only in slide-in menu mode; screen 2 always disables it; any
        // other value throws.
        switch(screen) {
            case 1: {
                // Question list of a category
                if(PreferencesFactory.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
                    setDrawerAllEnabled(false);
                } else {
                    setDrawerAllEnabled(true);
                }
                mTopFragment = FaqQuestionsFragment.newInstance(faqTitle, faqId);
            } break;
            case 2: {
                // Details of a single question
                try {
                    setDrawerAllEnabled(false);
                } catch(Exception e) {
                    Log.e(TAG, "Null Faq model returned from id " + faqId, e);
                    finish();
                    return;
                }
                mTopFragment = FaqDetailsFragment.newInstance(faqId);
            } break;
            default:
                throw new IllegalArgumentException("INTENT_SCREEN must be set to a valid value.");
        }

        // After recreation the fragment manager has already restored the tagged fragment, so the
        // newly built one is dropped instead of adding a second copy.
        if(savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG);
            if(restored != null) {
                mTopFragment = restored;
                return;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, mTopFragment, TAG);
        ft.commit();
    }

    @Override
    public void showFaqDetails(String title, long id) {
        Faq faq;
        // If loading the question throws, the error is logged and the screen stays on the list.
        try {
            faq = new FaqDao().getItem(id);
        } catch(Exception e) {
            Log.e(TAG, "Null Faq model returned from id " + id, e);
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Detaching rather than removing keeps the list fragment in the manager, so popping the
        // back stack reattaches it.
        ft.detach(mTopFragment);
        ft.add(R.id.content_frame, FaqDetailsFragment.newInstance(faq.getFaqId()));
        ft.setBreadCrumbShortTitle(title);

        ft.addToBackStack(null);

        ft.commit();
    }
}
