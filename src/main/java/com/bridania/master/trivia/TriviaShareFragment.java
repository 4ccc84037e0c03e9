package com.bridania.master.trivia;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.lineup.performer.ShareFragment;

/**
 * Dialog that shares the finished quiz's score message. The share rows (Facebook, Twitter, email,
 * SMS) are those of ShareFragment, nested inside the dialog.
 */
public class TriviaShareFragment extends DialogFragment {

    public static TriviaShareFragment newInstance(String shareMessage) {
        TriviaShareFragment fragment = new TriviaShareFragment();

        Bundle args = new Bundle();
        args.putString("share_message", shareMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trivia_share_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the share panel itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.trivia_share_container, ShareFragment.newInstance(getArguments().getString("share_message")))
                    .commit();
        }
    }
}
