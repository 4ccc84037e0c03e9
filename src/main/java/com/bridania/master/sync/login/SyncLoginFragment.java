/*
 * Collects an email and password, checks them locally, then logs in through UserDataLoader while a
 * non-cancelable progress dialog is shown. On success it removes all AttendingDao records and
 * shows a dialog whose button finishes the host activity. On failure it shows an invalid-login
 * notification. The sign-up button is passed to the host through Callback.
 */
package com.bridania.master.sync.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.sync.BaseSyncFragment;
import com.bridania.master.util.DialogUtils;
import com.garravik.data.wrapper.AttendingDao;

public class SyncLoginFragment extends BaseSyncFragment {
    public static final String TAG = SyncLoginFragment.class.getSimpleName();

    private Callback mCallback;

    private EditText mEmailField;
    private EditText mPasswordField;
    /**
     * Created in onViewCreated and reused for every attempt.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    public static SyncLoginFragment newInstance() {
        return new SyncLoginFragment();
    }

    public SyncLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.sync_log_in_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerForClickListener(new int[]{R.id.sync_login_signup_btn, R.id.sync_login_btn});

        mEmailField = (EditText) view.findViewById(R.id.sync_login_email);
        mPasswordField = (EditText) view.findViewById(R.id.sync_login_password);
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismissing on each resume means no progress dialog is still up when the screen comes
        // back.
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sync_login_signup_btn) {
            mCallback.onClickSignUp();

        } else if (viewId == R.id.sync_login_btn) {
            onClickLogIn();

        } else {
            super.onClick(v);
        }
    }

    private void onClickLogIn() {
        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();

        // The dialog is shown before the input is checked. Each path below dismisses it: the else
        // branch when the check fails, or onFinished or onError once the request ends.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.setMessage(getString(R.string.sync_login_progress));
        progressDialog.show();

        if (isValidCredentials(email, password)) {
            UserDataLoader.logInUser(getActivity(), email, password,
                    new DataLoader.OnPostDataLoaderListener() {
                        @Override
                        public void onFinished() {
                            progressDialog.dismiss();

                            Log.d(TAG, "user login completed");

                            new AttendingDao().removeAll();

                            // The request can end after the fragment has left its activity. In
                            // that case the confirmation dialog is skipped, although the records
                            // above have already been cleared.
                            if (getActivity() == null) {
                                return;
                            }
                            // Pressing the dialog's single button finishes the host activity and
                            // closes the log-in screen.
                            DialogUtils.showNeutralButtonDialog(getString(R.string.sync_login_title), getString(R.string.sync_login_message), getString(R.string.sync_login_ok_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();

                                }
                            }, getActivity());
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();

                            Log.d(TAG, "user login error");

                            showNotification(R.string.sync_invalid_login);
                        }
                    }
            );
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks run in order and only the first failure is reported. For example, "ab" has no "@" and
     * gets the invalid-email message. "a@b" with "1234567" passes the email check but fails on
     * length, since 7 < 8, and gets the password-too-short message. Returns true only for an email
     * containing "@" and a password of at least 8 characters.
     */
    private boolean isValidCredentials(String email, String password) {
        boolean isValid = false;

        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showNotification(R.string.sync_invalid_email);
        } else {
            if (TextUtils.isEmpty(password)) {
                showNotification(R.string.sync_no_password);
            } else if (password.length() < 8) {
                showNotification(R.string.sync_password_too_short);
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Implemented by the host activity so it can switch to the sign-up screen.
     */
    public interface Callback {
        void onClickSignUp();
    }
}
