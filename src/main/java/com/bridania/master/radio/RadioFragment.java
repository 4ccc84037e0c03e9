/*
 * Shows the radio controls and the current song, and starts or stops the shared AudioPlayer
 * stream. While the stream plays, the fragment registers itself with the player as a
 * song-information receiver, both in onResume and after starting play, and unregisters in onPause.
 * The player delivers items through setSongInfo and metadata through onMetaDataReceived, and both
 * update the holder's views on the UI thread. currentSong and currentArtist, set when a new item
 * is shown, decide whether the share menu appears, and bind() resets the views and the play icon
 * from the player's state.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

public class RadioFragment extends BaseFragment implements View.OnClickListener, AudioPlayer.MetaDataCallback, AudioPlayer.SongInformationReceiver {

    public static final String TAG = RadioFragment.class.getSimpleName();

    public interface Callback {
        public void onClickHistory();

        public void onPlayStarted();

        public void onClickTuneIn();
    }

    /**
     * onClickToggle ignores play/pause taps while this is true.
     */
    private boolean mIsAnimating;
    private RadioHolder mHolder;
    private Callback mCallback;
    /**
     * Placeholder text shown in all three fields while the stream starts; onMetaDataReceived drops
     * titles equal to it.
     */
    private String loading;

    private static class RadioHolder {
        public View root;

        public TextView song;
        public TextView artist;
        public TextView album;
        public FestImageView playpause;

        public RadioHolder(View v) {
            this.root = v;

            this.song = (TextView) root.findViewById(R.id.radio_title);
            this.artist = (TextView) root.findViewById(R.id.radio_artist);
            this.album = (TextView) root.findViewById(R.id.radio_album);
            this.playpause = (FestImageView) root.findViewById(R.id.radio_playpause);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onClick calls mCallback without a null check, so the host activity must implement
        // Callback.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.radio_activity, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The holder looks its views up inside main_content_container rather than in the whole
        // fragment view.
        ViewGroup viewGroup = (ViewGroup)view.findViewById(R.id.main_content_container);
        View history = view.findViewById(R.id.radio_history);
        if(!PreferencesFactory.getActiveAppPreferences().getRadioHistoryEnabled()){
            history.setVisibility(View.GONE);
        }

        mHolder = new RadioHolder(viewGroup);

        registerForClickListener(new int[]{
                R.id.radio_history,
                R.id.radio_tunein_layout,
                R.id.radio_playpause});
    }

    @Override
    public void onResume() {
        super.onResume();

        // The views are rebuilt on every resume because playback may have started or stopped while
        // the fragment was paused.
        bind();

        if (isPlaying()) {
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
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.radio_tunein_layout) {
            mCallback.onClickTuneIn();
        } else if (id == R.id.radio_history) {
            mCallback.onClickHistory();
        } else if (id == R.id.radio_playpause) {
            onClickToggle();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is inflated only when a song and artist are known and sharing is enabled,
        // which is why song changes call supportInvalidateOptionsMenu.
        if(shouldMenuBeVisible()){
            inflater.inflate(R.menu.share_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            onClickShare();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void onClickShare(){
        if(shouldMenuBeVisible()){
        }
    }

    /**
     * Set from the last item shown, and cleared on stop or whenever bind finds the radio idle.
     */
    private String currentArtist;
    private String currentSong;

    private boolean shouldMenuBeVisible(){
        return (currentSong != null)
                && (currentArtist != null)
                && (PreferencesFactory.getActiveAppPreferences().getRadioSharingEnabled());
    }

    private void clearShareInfo(){
        this.currentArtist = null;
        this.currentSong = null;
    }

    /**
     * Stopping ends the stream, clears the share info and rebinds to the idle state. Starting
     * calls onPlayStarted before the network check, so the host hears of a start even when the
     * no-network dialog then aborts it. On a real start, the loading label fills all three fields
     * until metadata arrives.
     */
    private void onClickToggle() {
        if (!mIsAnimating) {
            if (isPlaying()) {
                AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_radio), getResources().getString(R.string.analytics_action_pause));
                AudioPlayer.getInstance(getActivity()).stopRadio();
                clearShareInfo();
                bind();
            } else {
                mCallback.onPlayStarted();

                if (!Utils.hasNetwork((getActivity()))) {
                    Utils.showNoNetworkDialog((getActivity()));
                    return;
                }
                AudioPlayer.getInstance(getActivity()).playRadio(getActivity(), PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(), this);
                bind();
                loading = getString(R.string.pull_to_refresh_refreshing_label);
                setSongInfo(AudioPlayer.RadioHistorySongItem.make(loading, loading, loading), false);


                AudioPlayer.getInstance(getActivity()).registerSongInformationReceiver(this);
            }

            // Rebuilds the menu because the share info changed; the no-network return skips it.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Compares the item with the text already in the views and returns early on a match, so
     * repeated deliveries neither redraw nor touch the share info. The artist view holds
     * upper-cased text, so an artist with lowercase letters does not match and is drawn again. A
     * null item skips the comparison and shows the player's most current metadata.
     */
    @Override
    public void setSongInfo(final AudioPlayer.RadioHistorySongItem item, final boolean isRepeat) {
        if (item != null) {
            String song = mHolder.song.getText().toString();
            String artist = mHolder.artist.getText().toString();
            String album = mHolder.album.getText().toString();

            if (hashStrings(song, artist, album) == hashStrings(item.song, item.artist, item.album)) {
                return;
            }

            Log.d(TAG, "Setting radio song info");

            this.currentArtist = item.artist;
            this.currentSong = item.song;
        }

        // The views are changed only on the UI thread and only while attached to an activity.
        if (getActivity() != null) {
            try {
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An item with an empty song falls back to getMostCurrentMetaData as the
                    // title, with a blank artist and album.
                    if (item != null && !item.song.isEmpty()) {
                        setHolderSongInfo(item.song, item.artist, item.album);
                    } else {
                        AudioPlayer audioPlayer = AudioPlayer.getInstance(getActivity());
                        AudioPlayer.RadioHistorySongItem mostRecentItem = AudioPlayer.RadioHistorySongItem.make(audioPlayer.getMostCurrentMetaData(), "", "");
                        setHolderSongInfo(mostRecentItem.song, "",  "");
                    }

                }
            });
        }
    }

    public void setHolderSongInfo(String song, String artist, String album) {
        mHolder.song.setText(song);
        mHolder.artist.setText(artist.toUpperCase(Locale.getDefault()));
        mHolder.album.setText(album);
    }

    /**
     * Null entries become "" before hashing, so ("A", null, "B") and ("A", "", "B") hash alike.
     * The varargs array is changed in place.
     */
    private static int hashStrings(String... strings) {
        for (int i = 0; i < strings.length; ++i) {
            if (strings[i] == null) {
                strings[i] = "";
            }
        }
        return Arrays.hashCode(strings);
    }

    /**
     * When idle, setSongInfo first records the prompt as currentSong, and clearShareInfo then
     * undoes that, so the share menu stays hidden while nothing plays.
     */
    private void bind() {
        if (!isPlaying()) {
            setSongInfo(AudioPlayer.RadioHistorySongItem.make(getString(R.string.radio_start), "", ""), false);
            clearShareInfo();
        }

        mHolder.playpause.setImageResource(isPlaying() ? R.drawable.radio_pause_btn : R.drawable.radio_play_btn);
    }

    private boolean isPlaying() {
        return AudioPlayer.getInstance(getActivity()).isRadioPlaying();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Runs run after 5000 ms on the container view's queue; once the view is gone the check is
     * dropped, which ends the polling.
     */
    @Override
    public void scheduleNextCheck(Runnable run) {
        if (this.getView() != null) {
            this.getView().findViewById(R.id.main_content_container).postDelayed(run, 5000);
        }
    }

    /**
     * Logs the fields and records an analytics play event labelled "artist - title", for example
     * "Band - Song". On the UI thread it then forwards only non-empty titles that differ from the
     * loading placeholder.
     */
    @Override
    public void onMetaDataReceived(final String title, final String artist, final String album) {
        Log.d(TAG, String.format("title:%s", title));
        Log.d(TAG, String.format("artist:%s", artist));
        Log.d(TAG, String.format("album:%s", album));

        if (getActivity() != null) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_radio), getResources().getString(R.string.analytics_action_play), artist + " - " + title);


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!title.isEmpty() && !title.equals(loading)) {
                        setSongInfo(AudioPlayer.RadioHistorySongItem.make(title, artist, album), false);
                    }
                }
            });
        }
    }
}
