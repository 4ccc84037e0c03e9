/*
 * Dialog offering Twitter or Facebook as the place to post, built on BaseDialogFragment's click
 * registration. It owns a Facebook UiLifecycleHelper created in onCreate and forwards each
 * lifecycle callback to it: resume, pause, save state, destroy and activity result. Twitter closes
 * the dialog at once. Facebook leaves it open until onActivityResult reports back.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.data.ExpositionManager;
import com.facebook.UiLifecycleHelper;
import com.garravik.data.model.Exposition;

/**
 * Asks where to post: Twitter opens a new tweet with the festival hashtag, Facebook opens the
 * share dialog through SocialShareUtils. The dialog stays open while the Facebook share runs and
 * closes when it ends.
 */
public class PostDialogFragment extends BaseDialogFragment {

    private UiLifecycleHelper mUiHelper;

    public static PostDialogFragment newInstance() {
        return new PostDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with a null session callback, so session changes are not observed here; the saved
        // state lets the helper restore itself after recreation.
        mUiHelper = new UiLifecycleHelper(getActivity(), null);
        mUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.social_select_service);
        return inflater.inflate(R.layout.post_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps on both service buttons arrive in onClick below.
        registerForClickListener(R.id.post_dialog_twitter, R.id.post_dialog_facebook);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_dialog_twitter) {
            SocialShareUtils.launchNewTweet(this, getTweetText());
            dismiss();
        } else if (v.getId() == R.id.post_dialog_facebook) {
            // There is no dismiss here, because the fragment must stay alive to receive the
            // share's onActivityResult.
            SocialShareUtils.launchFacebook(this, mUiHelper);
        } else {
            super.onClick(v);
        }
    }

    /**
     * The festival hashtag with a leading "#", or an empty tweet when none is set.
     */
    private String getTweetText() {
        Exposition exposition = ExpositionManager.getCurrentExposition();
        String hash = exposition != null ? exposition.getTwitterHash() : null;
        if (TextUtils.isEmpty(hash)) {
            return "";
        }
        // Both "fest" and "#fest" give "#fest " with a trailing space, so the user can type
        // straight after the tag.
        return (hash.startsWith("#") ? hash : "#" + hash) + " ";
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The helper is shut down before the fragment itself, the reverse of the order used in
        // onCreate.
        mUiHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper handles the result before the dialog closes, so a finished login or share is
        // processed first. Any request code then closes the dialog, and the state-loss variant
        // avoids an exception if the host has already saved its state.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
        // The login (1) or the share dialog (2) has finished.
        dismissAllowingStateLoss();
    }
}
