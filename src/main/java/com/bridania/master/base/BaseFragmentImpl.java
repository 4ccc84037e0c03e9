package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bridania.master.analytics.AnalyticsManagerVersion4;

/**
 * A helper that fragments call from their own lifecycle methods. It ties the fragment's Facebook
 * callback to the host BaseActivity and reports screen views.
 */
public class BaseFragmentImpl {
    private BaseActivity.FacebookStatusCallback mCallback;
    private Fragment mFragment;
    private boolean mTracking = true;

    public BaseFragmentImpl(Fragment fragment, BaseActivity.FacebookStatusCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    private Activity getActivity() {
        return mFragment.getActivity();
    }

    private View getView() {
        return mFragment.getView();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Registers only when the host is a BaseActivity. Other hosts never deliver session
        // changes.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addFacebookStatusCallback(mCallback);
        }
    }

    public void onAttach(Activity activity) {

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        // Skipped when tracking is turned off, or when the host is a PagerActivity.
        if(mTracking && !(getActivity() instanceof PagerActivity)) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), mFragment.getClass());
        }
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {
        // Unregisters the callback so the activity stops calling into a destroyed fragment.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeFacebookStatusCallback(mCallback);
        }
    }

    public void onDetach() {

    }

    public void onSavedInstanceState(Bundle outState) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Casts the containing activity. This will throw a
     * {@link java.lang.ClassCastException} if the
     * containing activity does not support the given interface, f.ex:
     *
     * <code>CALLBACK mCallback = castActivity(CALLBACK.class);</code>
     *
     * @param t the type to cast as
     * @param <T> the type to cast as
     * @return the cast object
     */
    public <T> T castActivity(Class<T> t){
        try {
            // Class.cast accepts null, so this returns null while the fragment is detached.
            return t.cast(getActivity());
        } catch(ClassCastException e) {
            // Rethrown with the activity's name and the required interface in the message.
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " + t.getName());
        }
    }

    /**
     * Registers all the given views to the given listener.
     *
     * Uses {@link #registerForClickListener(android.view.View.OnClickListener, android.view.View, int...)}
     * with the internal view given by {@link #getView()}.
     *
     * @param listener {@link android.view.View.OnClickListener} to call when any of the given views are clicked
     * @param viewIds the ids (in {@link #getView()}) of the views to register
     */
    public void registerForClickListener(View.OnClickListener listener, int... viewIds) {
        // Uses the fragment's root view, so it must be called after the view has been created.
        registerForClickListener(listener, getView(), viewIds);
    }

    /**
     * Registers all the given views to the given listener.
     *
     * @param listener {@link android.view.View.OnClickListener} to call when any of the given views are clicked
     * @param views the views to register
     */
    public void registerForClickListener(View.OnClickListener listener, View... views) {
        if(views != null) {
            for(View v : views) {
                v.setOnClickListener(listener);
            }
        }
    }

    /**
     * Registers all the given views to the given listener.
     *
     * Uses {@link #registerForClickListener(android.view.View.OnClickListener, android.view.View...)}
     * after finding the views in given root view.
     *
     * @param listener {@link android.view.View.OnClickListener} to call when any of the given views are clicked
     * @param rootView the internal view to search for the ids in
     * @param viewIds the ids (in rootView) of the views to register
     */
    public void registerForClickListener(View.OnClickListener listener, View rootView, int... viewIds) {
        // A null id array is ignored. rootView must be non-null whenever ids are given.
        if(viewIds != null) {
            View[] views = new View[viewIds.length];

            for(int i = 0; i < viewIds.length; i++) {
                views[i] = rootView.findViewById(viewIds[i]);
            }

            registerForClickListener(listener, views);
        }
    }

    public void setTitle(CharSequence charSequence) {
        getActivity().setTitle(charSequence);
    }

    public void setAutomaticTrackingEnabled(boolean tracking) {
        // Affects only later onResume calls. A screen view that has already been sent is not
        // undone.
        mTracking = tracking;
    }
}
