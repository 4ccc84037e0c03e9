package com.bridania.master.appetize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;

/**
 * Shown instead of login and signup on devices without Bluetooth LE, which the Appetize check-in
 * beacon needs.
 */
public class AppetizeNotSupportedFragment extends BaseAppetizeFragment {

    public static AppetizeNotSupportedFragment newInstance() {
        return new AppetizeNotSupportedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appetize_not_supported, container, false);
    }
}
