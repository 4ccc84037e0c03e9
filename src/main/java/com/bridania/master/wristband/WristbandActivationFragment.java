/*
 * Lets the user enter a numeric wristband id and activate it after ticking the video checkbox.
 * Every continue click saves the id to the active wristband preferences and then checks it: the
 * checkbox first, then that the id is not empty, then that it parses as an int. Each failure is
 * reported in a shared alert. A valid id goes to WristbandUtil.activateWristband. On success the
 * wristband is marked activated in preferences, and after the user taps OK the Callback is
 * notified, with onNavigateNext also called in IN_APP mode. The mode and the visible buttons
 * depend on whether the host is a BaseOnboardingActivity.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.base.MultiContainerChildFragment;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class WristbandActivationFragment extends MultiContainerChildFragment {
    private CheckBox mVideoCheckBox;
    private EditText mWristbandIdEditText;
    private Callback mCallback;
    /**
     * Set in onViewCreated and read only by the success handler, which calls onNavigateNext only
     * in IN_APP mode.
     */
    private WristbandMode mWristbandMode;
    private ViewGroup mOnboardingButtonContainer;
    private ViewGroup mButtonContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wristband_activation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWristbandIdEditText = (EditText) view.findViewById(R.id.wristband_activation_id_edit);
        mVideoCheckBox = (CheckBox) view.findViewById(R.id.wristband_activation_video_check);
        mOnboardingButtonContainer = (ViewGroup) view.findViewById(R.id.wristband_activation_onboarding_button_container);
        mButtonContainer = (ViewGroup) view.findViewById(R.id.wristband_activation_button_container);

        registerForClickListener(
                R.id.wristband_activation_onboarding_continue_button,
                R.id.wristband_activation_onboarding_skip_button,
                R.id.wristband_activation_continue_button
        );

        Activity activity = getActivity();

        // Onboarding hosts get the continue and skip pair, and any other host gets the single
        // continue button. Both continue buttons lead to the same handler.
        if(activity instanceof BaseOnboardingActivity) {
            mWristbandMode = WristbandMode.ONBOARDING;

            mOnboardingButtonContainer.setVisibility(View.VISIBLE);
            mButtonContainer.setVisibility(View.GONE);

        } else {
            mWristbandMode = WristbandMode.IN_APP;

            mOnboardingButtonContainer.setVisibility(View.GONE);
            mButtonContainer.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(viewId == R.id.wristband_activation_onboarding_continue_button) {
            onClickWristbandContinue();

        }
        else if(viewId == R.id.wristband_activation_onboarding_skip_button) {
            mCallback.onClickActivationSkip();

        }
        else if(viewId == R.id.wristband_activation_continue_button) {
            onClickWristbandContinue();

        }
        else {
            super.onClick(v);
        }
    }

    private void onClickWristbandContinue(){
        String wristbandId = mWristbandIdEditText.getText().toString();

        // Saved before any validation, so an empty or rejected id, or one entered with the
        // checkbox unticked, still overwrites the stored id.
        PreferencesFactory.getActiveWristbandPreferences().putId(wristbandId);

        // One builder serves every validation failure below. Each path sets its message and falls
        // through to the shared OK button at the end, except the parse failure, which adds its own
        // button and returns.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(!mVideoCheckBox.isChecked()) {
            builder.setMessage("You must verify that you have watched the PSA video and agree to Example Festival's terms of service");

        } else {
            if (!wristbandId.isEmpty()) {
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Activating wristband...");
                // parseInt below overwrites this, and the value is unboxed when passed to
                // activateWristband. parseInt accepts a leading sign, so "-12" parses to -12 and
                // is sent as is.
                Integer wristbandint = 0;

                try {
                    // Non-numeric text or a value beyond int range (e.g. "3000000000") is reported
                    // as invalid and nothing is sent to activateWristband.
                    wristbandint = Integer.parseInt(wristbandId);

                } catch (NumberFormatException e) {
                    // not a number
                    builder.setMessage("The wristband id you entered is not valid");
                    builder.setNeutralButton(R.string.general_ok, null);
                    builder.create().show();
                    return;
                }

                WristbandUtil.activateWristband(wristbandint, progressDialog, new WristbandUtil.ActivateWristbandCallack() {
                    @Override
                    public void onSuccess(String responseMessage) {
                        // The activated flag is stored before the alert, so it is set even if the
                        // user never taps OK.
                        PreferencesFactory.getActiveWristbandPreferences().putIsActivated(true);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Activation Successful!");
                        builder.setMessage(responseMessage);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The Callback is told on every success; onNavigateNext runs only
                                // in IN_APP mode.
                                mCallback.onClickActivationContinue();

                                if(mWristbandMode == WristbandMode.IN_APP) {
                                    onNavigateNext();
                                }
                            }
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onFailure(String responseMessage) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Failed to Activate");
                        // The server's message is shown unchanged, and the id saved above stays
                        // stored.
                        builder.setMessage(responseMessage);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }
                });
                // Returning here keeps the shared validation alert below from also showing while
                // activation runs.
                return;
            }

            builder.setMessage("You did not enter a wristband id");
        }
        // Reached for an unticked checkbox or an empty id; either case shows its message with a
        // single OK button.
        builder.setNeutralButton(R.string.general_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    private enum WristbandMode {
        ONBOARDING, IN_APP
    }

    public interface Callback {
        void onClickActivationSkip();
        void onClickActivationContinue();
    }
}
