/*
 * Lists the radio history kept by AudioPlayer through RadioHistoryAdapter, which is given the
 * player's history in onCreate. While the radio plays, the fragment is registered as a
 * song-information receiver between onResume and onPause. Each non-repeat update just tells the
 * adapter its data changed, so the list refreshes from that shared history.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.radio.AudioPlayer;

public class RadioHistoryFragment extends BaseListFragment implements AudioPlayer.SongInformationReceiver {

    private RadioHistoryAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle( getString(R.string.watch_history_title) );

        mAdapter = new RadioHistoryAdapter(getActivity(), AudioPlayer.getInstance(getActivity()).getHistory());
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AudioPlayer.getInstance(getActivity()).isRadioPlaying()) {
            AudioPlayer.getInstance(getActivity()).registerSongInformationReceiver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers again while the radio plays.
        AudioPlayer.getInstance(getActivity()).unregisterSongInformationReceiver(this);
    }

    @Override
    public void scheduleNextCheck(Runnable run) {
        // Uses a main-looper handler rather than a view, so the check runs 5000 ms later even if
        // the fragment has no view.
        new Handler(Looper.getMainLooper()).postDelayed(run, 5000);
    }

    @Override
    public void setSongInfo(AudioPlayer.RadioHistorySongItem item, boolean repeat) {
        // Repeat updates leave the list as it is; the item itself is not used, since the adapter
        // already holds the player's history.
        if (!repeat) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

}
