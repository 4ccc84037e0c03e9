/*
 * Hosts a fragment that writes a status of up to 140 characters and posts it to Twitter, Facebook
 * or both. The activity copies the launch extras into fragment arguments, and the fragment uses
 * them to prefill the text and pick the starting network toggles. Send checks that a network is
 * chosen and the text is not empty. For Facebook it first makes sure an open session has publish
 * permission. makeMeRequest then starts the Facebook request and runs a PostTask for Twitter. The
 * fragment state shared across these steps is the two send flags, the link and the status box.
 */
package com.bridania.master.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.NamedAsyncTask;
import com.bridania.master.util.Utils;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.garravik.data.model.Exposition;
import com.garravik.data.wrapper.ExpositionDao;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import winterwell.jtwitter.Twitter;

/**
 * Only adds the composing fragment to R.id.content_frame; all posting logic lives in
 * NewPostFragment.
 */
public class NewPostActivity extends BaseActivity {

    private static final String TAG = NewPostActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only these six keys are copied into the fragment arguments. Defaults apply when an
        // extra is absent.
        Bundle initExtras = getIntent().getExtras();

        String message = BundleChecker.getExtra("message", null, initExtras);
        boolean fromArtist = BundleChecker.getExtra("fromArtist", false, initExtras);
        String handle = BundleChecker.getExtra("handle", null, initExtras);
        String link = BundleChecker.getExtra("link_url", null, initExtras);
        boolean isFacebook = BundleChecker.getExtra("is_facebook", false, initExtras);
        boolean isTwitter = BundleChecker.getExtra("is_twitter", false, initExtras);

        Bundle extras = new Bundle();
        extras.putString("message", message);
        extras.putBoolean("fromArtist", fromArtist);
        extras.putString("handle", handle);
        extras.putString("link_url", link);
        extras.putBoolean("is_facebook", isFacebook);
        extras.putBoolean("is_twitter", isTwitter);

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragementTransaction = mFragmentManager.beginTransaction();
        // The fragment is built on every onCreate, but it is added only when there is no saved
        // state, so the argument bundle matters only the first time.
        Fragment mFrag = Fragment.instantiate(this, NewPostFragment.class.getName(), extras);

        // This adds the fragment on the first onCreate only; after a configuration change the restored one is kept.
        if (savedInstanceState == null) {
            mFragementTransaction.add(R.id.content_frame, mFrag);
            mFragementTransaction.commit();
        }
    }

    /**
     * Flow of a post: onClickSend validates, then goes to requestPublishPermissions for Facebook
     * or straight to makeMeRequest for Twitter only. makeMeRequest starts the Facebook request and
     * runs a PostTask that does the Twitter post in the background.
     */
    public static class NewPostFragment extends BaseFragment {

        private UiLifecycleHelper uiHelper;
        /**
         * Compared with the session's granted permissions before posting to Facebook; a missing
         * entry triggers a new publish-permission request.
         */
        private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

        /**
         * These dialog and label strings are filled from resources inside the click handlers and
         * task that use them, not when the fragment is created.
         */
        private String selectService;
        private String selectNetwork;
        private String error;
        private String ok;
        private String emptyPost;
        private String twitter;
        private String mustLogInTwitterMsg;
        private String yes;
        private String no;
        private String facebook;
        private String mustLogInFacebookMsg;
        private String posting;

        private View mToggleFacebook;
        private View mToggleTwitter;

        /**
         * Send flags shared by the toggles, onResume, onClickSend and makeMeRequest; they are the
         * only record of which networks a post goes to.
         */
        private boolean mSendToTwitter = false;
        private boolean mSendToFacebook = false;
        /**
         * Becomes true after the first onResume, so later resumes keep the user's choices instead
         * of reapplying the arguments.
         */
        private boolean mTogglesSet = false;

        private EditText mStatusBox;
        private TextView mLimitView;
        /**
         * Optional link added to both posts; null or empty means no link is sent.
         */
        private String mLink;

        /**
         * Every session change the helper reports comes through here, so an open session,
         * including one reopened with new permissions, leads to a post.
         */
        private Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state,
                             Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.post_status_activity, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The helper needs this fragment's lifecycle calls (onResume, onPause,
            // onSaveInstanceState, onDestroy below) to track the Facebook session.
            uiHelper = new UiLifecycleHelper(getActivity(), callback);
            uiHelper.onCreate(savedInstanceState);

            mStatusBox = (EditText) view.findViewById(R.id.post_status_activity_edit_box);
            mLimitView = (TextView) view.findViewById(R.id.post_status_activity_char_limit);

            mToggleTwitter = view.findViewById(R.id.post_status_activity_toggle_twitter);
            mToggleFacebook = view.findViewById(R.id.post_status_activity_toggle_facebook);

            mStatusBox.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = s.length();
                    // Cuts any text beyond 140 characters, pasted or inserted, e.g. 150 chars
                    // loses the last 10. The replace fires this watcher again, but then the length
                    // is 140 and nothing more is cut.
                    if (len > 140) {
                        s.replace(140, len, "");
                    }
                    updateLimit();
                }
            });

            Bundle args = getArguments();
            // insertText ignores null or empty values, so a missing message or handle leaves the
            // box unchanged.
            insertText(args.getString("message"));
            boolean fromArtist = args.getBoolean("fromArtist", false);
            // The handle is appended only when fromArtist is set, separated from the message by a
            // space.
            if(fromArtist) {
                insertText(args.getString("handle"));
            }
            mLink = args.getString("link_url");

            // The layout's toggles and buttons call the onClick handlers below.
            registerForClickListener(R.id.post_status_activity_toggle_twitter, R.id.post_status_activity_toggle_facebook,
                    R.id.post_status_activity_at, R.id.post_status_activity_hash, R.id.post_status_activity_send);
        }

        @Override
        public void onClick(View v) {
            // Each registered id goes to one handler; clicks on other views do nothing.
            int id = v.getId();
            if (id == R.id.post_status_activity_toggle_twitter) onClickToggleTwitter(v);
            else if (id == R.id.post_status_activity_toggle_facebook) onClickToggleFacebook(v);
            else if (id == R.id.post_status_activity_at) onClickAt(v);
            else if (id == R.id.post_status_activity_hash) onClickHash(v);
            else if (id == R.id.post_status_activity_send) onClickSend(v);
        }

        private void onSessionStateChange(Session session, SessionState state,
                                          Exception exception) {
            // A closed or null session is ignored; only an open one leads to a post.
            if (session != null && session.isOpened()) {
                makeMeRequest(session);
            }
        }

        /**
         * Builds the task from the trimmed text at call time, so edits made before the session
         * callback fires are included.
         */
        private void makeMeRequest(final Session session) {
            PostTask task = new PostTask(mStatusBox.getText().toString().trim());

            // The Facebook request is started here on the calling thread, not inside the task's
            // background work, so the second flag passed with the task is false.
            if (mSendToFacebook) {
                task.postToFacebook();
            }

            // The Twitter flag and false go with the task into Utils.executeSafely;
            // doInBackground2 reads its first param as the Twitter flag and its second as the
            // Facebook flag.
            Utils.executeSafely(task, mSendToTwitter,false);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            uiHelper.onSaveInstanceState(outState);
        }

        /**
         * Sets each toggle's background from its flag; call it after any flag change so the
         * buttons match what will be sent.
         */
        private void bindToggleButtons() {
            mToggleTwitter.setBackgroundResource((mSendToTwitter ? R.drawable.twitter_social_on: R.drawable.twitter_social_off));
            mToggleFacebook.setBackgroundResource((mSendToFacebook ? R.drawable.post_status_facebook_on: R.drawable.post_status_facebook_off));
        }

        /**
         * Shows an indeterminate progress dialog, runs the selected posts in the background, then
         * reports failure with a toast.
         */
        private class PostTask extends NamedAsyncTask<Boolean, Void, Boolean> {

            private final String mStatus;

            public PostTask(String status) {
                mStatus = status;
            }

            @SuppressWarnings("deprecation")
            private ProgressDialog mDialog;


            @Override
            protected void onPreExecute() {
                // The posting label is read here on the UI thread, before the background step
                // starts.
                posting = getString(R.string.social_posting);
                super.onPreExecute();

                mDialog = new ProgressDialog(getActivity());
                mDialog.setIndeterminate(true);
                mDialog.setMessage(posting);
                mDialog.setCancelable(true);
                mDialog.show();
            }

            @Override
            protected Boolean doInBackground2(Boolean... params) {
                // Starts at true and is ANDed with each attempted post, so it is false if any
                // selected network failed and stays true if none was selected.
                boolean result = true;
                boolean postToTwitter = params[0];
                boolean postToFacebook = params[1];

                if (postToTwitter) {
                    result &= postToTwitter();
                }

                if (postToFacebook) {
                    result &= postToFacebook();
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // A failed post is reported with a toast. Facebook results also appear through
                // the request callback.
                mDialog.dismiss();
                // A false or null result shows the generic error toast, but only while the
                // fragment is still attached to an activity.
                if (!Boolean.TRUE.equals(success) && getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.sync_general_error), Toast.LENGTH_LONG).show();
                }
            }

            @SuppressWarnings("deprecation")
            private boolean postToFacebook() {
                try {
                    Session session = Session.getActiveSession();

                    // With no active session nothing is sent, yet the method still returns true.
                    if (session != null) {
                        final Bundle postParams = new Bundle();
                        postParams.putString("message", mStatus);

                        // The link is attached as a separate Graph parameter only when it is
                        // non-null and non-empty.
                        if(mLink != null && !"".equalsIgnoreCase(mLink)) {
                            postParams.putString("link", mLink);
                        }

                        final Request.Callback callback = new Request.Callback() {
                            public void onCompleted(Response response) {

                                FacebookRequestError error = response.getError();

                                // The Graph request reports through this callback. An error shows
                                // its message in a toast; success shows the new post id, or an
                                // empty string if the id can't be parsed.
                                if (error != null) {
                                    Toast.makeText(NewPostFragment.this.getActivity(),
                                            error.getErrorMessage(),
                                            Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "Facebook Error:" + error.getErrorMessage());
                                } else {
                                    String postId = "";

                                    try {
                                        postId = response.getGraphObject().getInnerJSONObject().getString("id");
                                    } catch (JSONException e) {
                                        Log.i(TAG,
                                                "JSON error "+ e.getMessage());
                                    }
                                    Toast.makeText(NewPostFragment.this.getActivity(), postId,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        };

                        final Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
                        final RequestAsyncTask task = new RequestAsyncTask(request);
                        // The request runs on its own async task, so this method returns before
                        // Facebook answers.
                        Utils.executeSafely(task);
                    }
                    // True here only means the request was started; the real outcome arrives in
                    // the callback above.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            private boolean postToTwitter() {

                // Uses the Twitter client stored in the active social preferences; any exception
                // from setStatus counts as a failed post.
                final Twitter twitter = PreferencesFactory.getActiveSocialPreferences().getPrivateTwitter();

                try {
                    // The link goes on a new line after the text, e.g. status "Hi" and link "L"
                    // give "Hi\nL".
                    twitter.setStatus(mStatus + ((mLink != null && !"".equalsIgnoreCase(mLink))? "\n" + mLink : ""));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }

        private void insertText(String insert) {
            if (insert != null && !"".equalsIgnoreCase(insert)) {
                int len = mStatusBox.length();

                char lastChar;

                // An empty box is treated as ending in a space, so no leading space is added.
                if (len == 0) {
                    lastChar = ' ';
                } else {
                    lastChar = mStatusBox.getText().charAt(len - 1);
                }


                // setText replaces the whole content, so the length watcher runs again and trims
                // to 140 characters.
                mStatusBox.setText(mStatusBox.getText().toString()
                        + ((lastChar == ' ') ? "" : " ") + insert);
                // Moves the cursor to the end so typing continues after the inserted word.
                mStatusBox.setSelection(mStatusBox.length());
            }
        }

        public void onClickAt(View v) {
            // The @ name is inserted only when an exposition matching the stored id exists; the
            // name itself comes from the social preferences, not the exposition.
            Exposition currentEvent = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId());

            if (currentEvent != null) {
                insertText("@" + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName());
            }
        }

        public void onClickHash(View v) {
            // Inserts "#" plus the current exposition's Twitter name, e.g. "Expo" gives "#Expo";
            // nothing happens if no exposition matches the stored id.
            Exposition currentEvent = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId());

            if (currentEvent != null) {
                Exposition event = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId());
                insertText("#" + event.getTwitterName());
            }
        }

        public void onClickSend(View v) {
            selectService = getString(R.string.social_select_service);
            selectNetwork = getString(R.string.social_please_select);
            ok = getString(R.string.sync_ok_button_dialog);
            error = getString(R.string.sync_error_title_dialog);
            emptyPost = getString(R.string.social_empty_post);

            // Without any selected network a prompt is shown and nothing is posted.
            if (!mSendToTwitter && !mSendToFacebook){
                new AlertDialog.Builder(getActivity())
                        .setTitle(selectService)
                        .setMessage(selectNetwork)
                        .setPositiveButton(ok, null)
                        .show();
            } else {
                // Trimmed so text made only of spaces counts as empty.
                String text = mStatusBox.getText().toString().trim();

                if (text.length() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(error)
                            .setMessage(emptyPost)
                            .setPositiveButton(ok, null)
                            .show();
                } else if (mSendToFacebook) {
                    // Facebook is selected, so posting waits on publish permission; any Twitter
                    // post goes out in the same makeMeRequest call.
                    requestPublishPermissions();
                } else {
                    // If we're only sending to Twitter
                    makeMeRequest(null);
                }
            }
        }


        public void onClickToggleFacebook(View v) {
            // The flag flips first; if the user is not logged in, the dialog can still turn it
            // back off.
            mSendToFacebook = !mSendToFacebook;

            facebook = getString(R.string.facebook);
            mustLogInFacebookMsg = getString(R.string.social_fb_must_log_in);
            yes = getString(R.string.social_yes);
            no = getString(R.string.social_no);

            // Only turning Facebook on checks the login; turning it off needs no dialog.
            if(mSendToFacebook) {
                if(!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle(facebook);
                    alert.setMessage(mustLogInFacebookMsg);

                    alert.setButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes opens the settings screen with the toggle left on; onResume
                            // turns it off again if the user comes back still logged out.
                            if(NewPostFragment.this.getActivity() != null) startActivity(SettingsActivity.createIntent(NewPostFragment.this.getActivity()));
                        }
                    });
                    // No undoes the toggle and redraws the buttons, since the flag was already set
                    // to true.
                    alert.setButton2(no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mSendToFacebook = false;
                            bindToggleButtons();
                        }
                    });
                    alert.show();
                }
            }

            // Redraws right away; the dialog path redraws again if the user answers No.
            bindToggleButtons();
        }

        public void onClickToggleTwitter(View v) {
            // Mirrors the Facebook toggle: flip first, then ask to log in if Twitter is not
            // connected.
            mSendToTwitter = !mSendToTwitter;

            twitter = getString(R.string.activity_social_twitter_refresh_title);
            mustLogInTwitterMsg = getString(R.string.social_twitter_must_log_in);
            yes = getString(R.string.social_yes);
            no = getString(R.string.social_no);

            if(mSendToTwitter) {
                 if(!PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle(twitter);
                    alert.setMessage(mustLogInTwitterMsg);
                    alert.setButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(NewPostFragment.this.getActivity() != null) startActivity(SettingsActivity.createIntent(NewPostFragment.this.getActivity()));
                        }
                    });
                    alert.setButton2(no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mSendToTwitter = false;
                            bindToggleButtons();
                        }
                    });
                    alert.show();
                }
            }

            bindToggleButtons();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Lets the Facebook helper resume session tracking before the toggles are read.
            uiHelper.onResume();

            // Missing arguments read as false, which falls through to the login-based defaults
            // below.
            boolean isFacebook = getArguments().getBoolean("is_facebook");
            boolean isTwitter = getArguments().getBoolean("is_twitter");

            // Toggles are only set on the first resume, so later resumes keep the user's taps,
            // except that a network still logged out (e.g. settings left without logging in) is off.
            if(mTogglesSet) {
                // After the first resume a selected network stays on only if it is still logged
                // in; one that is off is never turned on here.
                mSendToTwitter &= PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn();
                mSendToFacebook &= PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
            } else if(isFacebook && !isTwitter) {
                mSendToFacebook = true;
                mSendToTwitter = false;
                bindToggleButtons();
            } else if(isTwitter && !isFacebook) {
                mSendToFacebook = false;
                mSendToTwitter = true;
            } else {
                // Without a single-network argument the toggles start from the stored login state.
                mSendToTwitter = PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn();
                mSendToFacebook = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
            }
            // Set after any branch, so the argument-driven setup runs on the first resume only.
            mTogglesSet = true;

            // Redraws the toggles and the counter for every branch.
            bindToggleButtons();
            updateLimit();
        }


        @Override
        public void onPause() {
            Log.d(TAG, "onPause()");
            super.onPause();
            // Forwards the pause to the Facebook helper after the fragment's own pause.
            uiHelper.onPause();

        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy()");
            super.onDestroy();
            // Lets the Facebook helper release its session tracking once the fragment is
            // destroyed.
            uiHelper.onDestroy();

        }

        private void updateLimit() {
            // Shows the characters left, e.g. 100 typed gives "40".
            mLimitView.setText("" + (140 - mStatusBox.getText().length()));
        }

        /**
         * Posts at once when the open session already holds publish_actions. Otherwise it asks for
         * the permission with request code 100, and posting waits for the session callback.
         * Nothing happens when there is no open session.
         */
        private void requestPublishPermissions() {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                List<String> permissions = session.getPermissions();
                // containsAll means every entry of PERMISSIONS must already be granted before
                // posting goes ahead without a new request.
                if (!permissions.containsAll(PERMISSIONS)) {
                    if (session != null) {
                        // The request is tied to this fragment, so the permission screen returns
                        // to it.
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
                                .setRequestCode(100);
                        session.requestNewPublishPermissions(newPermissionsRequest);
                    }
                } else {
                    makeMeRequest(session);
                }
            }
        }
    }
}
