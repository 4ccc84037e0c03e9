/*
 * A static screen whose continue and skip button clicks are forwarded to the hosting activity,
 * which castActivity in onAttach gives as a Callback.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

public class RegistrationInfoFragment extends BaseFragment implements View.OnClickListener {
    private Callback mCallback;

    public static RegistrationInfoFragment newInstance(){
        return new RegistrationInfoFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.wristband_registration_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        registerForClickListener(
            R.id.wristband_registration_info_continue_btn,
            R.id.wristband_registration_info_skip_btn
        );
    }

    /**
     * Each of the two buttons maps to one Callback method; any other clicked view goes to the
     * BaseFragment handler.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(viewId == R.id.wristband_registration_info_continue_btn) {
            mCallback.onClickWristbandInfoContinue();

        } else if(viewId == R.id.wristband_registration_info_skip_btn) {
            mCallback.onClickWristbandInfoSkip();

        } else {
            super.onClick(v);
        }
    }

    /**
     * Implemented by the hosting activity, which decides what follows each choice.
     */
    public interface Callback {
        void onClickWristbandInfoContinue();
        void onClickWristbandInfoSkip();
    }
}
