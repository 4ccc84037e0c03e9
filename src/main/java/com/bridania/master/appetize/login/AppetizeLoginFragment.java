/*
 * Collects an email and password, checks them locally and logs the user in through
 * User.loginUserWithParameters. On success it wraps the user's email in a nested JSON object,
 * posts it with DataLoader and then reports the login to a Callback. The Callback is the host
 * activity once onboarding is complete, or the parent fragment while onboarding is still running;
 * in the second case mCallback stays null until onViewCreated sets it. Support and sign-up taps go
 * to the same Callback.
 */
package com.bridania.master.appetize.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.appetize.utils.User;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

public class AppetizeLoginFragment extends BaseAppetizeFragment {

    public static final String TAG = AppetizeLoginFragment.class.getSimpleName();
    private Callback mCallback;
    private Button loginBtn;
    private TextView loginSupportBtn, signupBtn;
    private EditText mEmailField, mPasswordField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before onboarding is complete the host activity need not implement Callback;
        // onViewCreated takes it from the parent fragment instead.
        if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            try {
                mCallback = castActivity(Callback.class);
            } catch (ClassCastException e) {
                // Any ClassCastException from castActivity is replaced by one whose message names
                // the activity lacking Callback.
                throw new ClassCastException(activity.toString()
                        + " must implement Callback");
            }

        }
    }

    /**
     * Casts the given fragment to Callback and throws a ClassCastException naming it if it does
     * not implement the interface. A null fragment casts without error and leaves mCallback null.
     */
    public void onAttachFragment(Fragment fragment) {
        try {
            mCallback = (Callback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement Callback");
        }
    }

    public static AppetizeLoginFragment newInstance() {
        return new AppetizeLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appetize_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            onAttachFragment(getParentFragment());
        }

        loginBtn = (Button) view.findViewById(R.id.appetize_login_button);
        loginSupportBtn = (TextView) view.findViewById(R.id.appetize_login_support);
        signupBtn = (TextView) view.findViewById(R.id.appetize_login_signup);

        // One listener serves all three controls and dispatches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int clickedId = v.getId();

                if (clickedId == R.id.appetize_login_button) {
                    onClickLogIn();
                } else if (clickedId == R.id.appetize_login_support) {
                    mCallback.onClickSupport();
                } else if (clickedId == R.id.appetize_login_signup) {
                    mCallback.onClickSignUp();
                }
            }
        };

        loginBtn.setOnClickListener(listener);
        loginSupportBtn.setOnClickListener(listener);
        signupBtn.setOnClickListener(listener);

        mEmailField = (EditText) view.findViewById(R.id.appetize_login_email);
        mPasswordField = (EditText) view.findViewById(R.id.appetize_login_password);

        // Enter or D-pad center on the password field submits the form, so the user need not tap
        // the button.
        mPasswordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press submits once rather than on both down and
                // up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            onClickLogIn();
                            break;
                        default:
                            break;
                    }
                }

                // Returning false leaves the key event unconsumed, so default handling still runs.
                return false;
            }
        });
    }

    private void onClickLogIn() {
        // The keyboard is hidden before validation, so it is dismissed even when the input is
        // rejected.
        hideKeyboard();

        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();

        // Invalid input gets a notification inside isValidCredentials and makes no network call.
        if (isValidCredentials(email, password)) {
            User.loginUserWithParameters(email, password, getActivity(), new User.UserLoginResponseHandler() {
                @Override
                public void onSuccess(User user) {
                    try {
                        JSONObject appetizeUserInfo = new JSONObject();
                        appetizeUserInfo.put("username",user.getEmail());

                        JSONObject appetizeDataObject = new JSONObject();
                        appetizeDataObject.put("appetize", appetizeUserInfo);

                        JSONObject userInfoObject = new JSONObject();
                        userInfoObject.put("accounts", appetizeDataObject);

                        JSONObject userObject = new JSONObject();
                        userObject.put("user", userInfoObject);

                        Log.d(TAG, "Posting user info json: " + userObject.toString());
                        DataLoader.postUserInfo(getActivity().getApplicationContext(), userObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This call sits outside the try, so the host learns of the login even if
                    // posting user info threw.
                    mCallback.onSuccessfulLogin();
                }

                @Override
                public void onFailure(Throwable throwable, String message) {
                    // The server's message is shown as a short toast and the Callback is not
                    // called.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks run in order and only the first problem is shown: the email must be non-empty and
     * contain "@", then the password must be non-empty and at least 5 characters. For example,
     * "ab" with "1234" shows the email message only, while "a@b" with "1234" shows the
     * short-password message.
     */
    private boolean isValidCredentials(String email, String password) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            if (TextUtils.isEmpty(password)) {
                showNotification(R.string.appetize_signup_empty_password_error);
            } else if (password.length() < 5) {
                showNotification(R.string.appetize_short_pswd);
            } else {
                isValid = true;
            }
        } else {
            showNotification(R.string.appetize_valid_email);
        }

        return isValid;
    }

    private void hideKeyboard() {
        // Uses the focused view's window token; if nothing has focus, nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Implemented by the host activity or, during onboarding, by the parent fragment.
     */
    public interface Callback {

        void onSuccessfulLogin();

        void onClickSupport();

        void onClickSignUp();
    }
}
