package com.bridania.master.eventbrite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Shown while no Eventbrite token is stored. Its login button calls the host activity's
 * onClickLogin (set with android:onClick in the layout), which opens the Eventbrite login webview.
 */
public class EventbriteLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eventbrite_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            setTitle(getString(R.string.eventbrite_tickets));
        }
    }
}
