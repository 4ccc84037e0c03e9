package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Base of the app's fragments. The lifecycle is forwarded to {@link BaseFragmentImpl}, which
 * registers the Facebook callback with the host and sends the screen view on resume. Views
 * registered through registerForClickListener call {@link #onClick(android.view.View)}.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseActivity.FacebookStatusCallback {

    private final BaseFragmentImpl mImpl = new BaseFragmentImpl(this, this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mImpl.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImpl.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImpl.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mImpl.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a subclass can change its answer while it lives.
        mImpl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
        mImpl.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImpl.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImpl.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mImpl.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mImpl.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mImpl.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mImpl.onSavedInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImpl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Whether a screen view is sent when this fragment resumes (and, inside a PagerActivity, when
     * its page is selected).
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    /**
     * Called for the views registered with registerForClickListener. Does nothing here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Called by the host BaseActivity on every Facebook session change. Does nothing here.
     */
    @Override
    public void onSessionStateChanged(Session session, SessionState state, Exception exception) {
    }

    /**
     * See {@link BaseFragmentImpl#castActivity(Class)}.
     */
    public <T> T castActivity(Class<T> t) {
        return mImpl.castActivity(t);
    }

    /**
     * Registers this fragment as the click listener of the views with the given ids in its root
     * view.
     */
    public void registerForClickListener(int... viewIds) {
        mImpl.registerForClickListener(this, viewIds);
    }

    /**
     * Registers this fragment as the click listener of the given views.
     */
    public void registerForClickListener(View... views) {
        mImpl.registerForClickListener(this, views);
    }

    /**
     * Registers the listener on the views with the given ids found in rootView.
     */
    public void registerForClickListener(View.OnClickListener listener, View rootView, int... viewIds) {
        mImpl.registerForClickListener(listener, rootView, viewIds);
    }

    public void setTitle(CharSequence title) {
        mImpl.setTitle(title);
    }

    /**
     * Shows the given message briefly to the user.
     */
    protected void showNotification(int messageResId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
        }
    }
}
