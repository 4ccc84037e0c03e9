/*
 * Hosts the Appetize onboarding flow in a child fragment container. It starts with the onboarding
 * screen and swaps in the login, signup, card-detail or not-supported screens as the child
 * fragments report clicks and results. Each swap pops the current back-stack entry before adding
 * its own, so at most one screen sits on the back stack above onboarding. The success callbacks
 * pop back to onboarding.
 */
package com.bridania.master.appetize;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.appetize.login.AppetizeLoginFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;
import com.bridania.master.appetize.signup.AppetizeSignupFragment;

public class AppetizeOnboardingRootFragment extends BaseAppetizeFragment implements
        AppetizeOnboardingFragment.Callback, AppetizeLoginFragment.Callback,
        AppetizeCardDetailFragment.Callback, AppetizeSignupFragment.Callback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v =  inflater.inflate(R.layout.appetize_onboarding_root_layout, container, false);

        // The onboarding screen is committed without a back-stack entry, so it stays as the base
        // that every pop returns to.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.root_frame, new AppetizeOnboardingFragment());
        transaction.commit();

        return v;
    }

    @Override
    public void onClickSupport() {
        // Sends the same plain-text support email intent as AppetizeActivity, started through the
        // host activity.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String[] email = {getString(R.string.appetize_support_email)};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(emailIntent);
    }

    @Override
    public void onSuccessfulLogin() {
        // Pops the login screen and brings back the onboarding screen, whose view setup then shows
        // its logged-in state.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public void onClickAppetizeSkip() {
    }

    @Override
    public void onClickAppetizeLogin() {
        // Pops any screen already pushed, so the new one replaces it instead of stacking on top.
        // The pop is queued ahead of the commit below, so the two run in that order.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack();

        // Without Bluetooth LE, the not-supported screen is pushed instead of login.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showNotSupported();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frame, AppetizeLoginFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onClickAppetizeSignup() {
        FragmentManager fragmentManager = getChildFragmentManager();

        fragmentManager.popBackStack();

        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showNotSupported();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.root_frame, AppetizeSignupFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Pushed onto the back stack, so Back returns to the onboarding screen.
     */
    public void showNotSupported() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.root_frame, AppetizeNotSupportedFragment.newInstance());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSuccessfulSignup() {
        FragmentManager fragmentManager = getChildFragmentManager();

        // The signup entry is popped and card detail is pushed in its place, which keeps one entry
        // above onboarding.
        fragmentManager.popBackStack();
        showCardDetail();
    }

    @Override
    public void onClickSignUp() {
        // Takes the same path as the onboarding signup button, including the Bluetooth check.
        onClickAppetizeSignup();
    }

    @Override
    public void onSuccessfulCardInfo() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Pops the card-detail screen, returning to onboarding at the end of the signup flow.
        fragmentManager.popBackStack();
    }

    public void showCardDetail() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.root_frame, AppetizeCardDetailFragment.newInstance());
        ft.addToBackStack(null);
        ft.commit();
    }
}
