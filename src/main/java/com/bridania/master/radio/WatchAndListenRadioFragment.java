/*
 * Shows the radio player screen: song, artist and album text, a play/pause button tinted with the
 * accent color, and buttons for tune-in, history and a song request. Play/pause goes through
 * onClickToggle to the AudioPlayer singleton, and bind redraws the button and the idle text from
 * the player's playing state. While the radio plays, the fragment is registered as a
 * song-information receiver from onResume, or from the start of playback, until onPause. During
 * that time setSongInfo updates the text and scheduleNextCheck reposts checks on the view. The
 * request button opens a dialog held in mDialog, which showDialog replaces and onDestroyView
 * dismisses.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.Arrays;
import java.util.Locale;

public class WatchAndListenRadioFragment extends BaseFragment implements AudioPlayer.SongInformationReceiver {
    public static final String TAG = WatchAndListenRadioFragment.class.getSimpleName();

    /**
     * Built in onViewCreated; bind and setSongInfo read it, so they need the view to exist first.
     */
    private RadioHolder mHolder;
    /**
     * While true, onClickToggle ignores taps.
     */
    private boolean mIsAnimating;
    private Callback mCallback;
    /**
     * At most one request dialog at a time; null when none has been shown or it was dismissed
     * through dismissDialog.
     */
    private Dialog mDialog;

    /**
     * The host activity must implement this; onAttach casts it, and onClick forwards the tune-in
     * and history taps to it.
     */
    public interface Callback {
        void onClickTuneIn();
        void onClickHistory();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watch_and_listen_radio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "Fragment created");

        ViewGroup v = (ViewGroup) view.findViewById(R.id.main_content_container);
        View history = view.findViewById(R.id.radio_history);
        // When the preference disables history, the button is hidden, but its click id is still
        // registered below.
        if(!PreferencesFactory.getActiveAppPreferences().getRadioHistoryEnabled()){
            history.setVisibility(View.GONE);
        }
        mHolder = new RadioHolder(v);

        // A TextView must be selected before a marquee ellipsize can scroll, so all three text
        // views are selected here.
        mHolder.album.setSelected(true);
        mHolder.artist.setSelected(true);
        mHolder.song.setSelected(true);

        // Taps on these four ids reach onClick below; any other id falls through to the base
        // class.
        registerForClickListener(new int[] {R.id.radio_tunein, R.id.radio_playpause, R.id.radio_history, R.id.radio_request});
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is skipped while stopped; onClickToggle registers once playback starts.
        if (isPlaying()) {
            AudioPlayer.getInstance(getActivity()).registerSongInformationReceiver(this);
        }

        bind();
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

        if (id == R.id.radio_tunein) {
            mCallback.onClickTuneIn();
        } else if (id == R.id.radio_playpause) {
            onClickToggle();
        } else if (id == R.id.radio_history) {
            mCallback.onClickHistory();
        } else if(id == R.id.radio_request){
            onClickSubmitRequest();
        } else {
            super.onClick(v);
        }
	}

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Folds the three strings into one hash for cheap change detection in setSongInfo; e.g. (null,
     * "A", "") hashes the same as ("", "A", ""). Callers passing separate arguments get a fresh
     * varargs array, so replacing nulls does not touch their fields.
     */
    private static int hashStrings(String... values) {
        for (int i=0; i<values.length; i++) {

            if (values[i] == null) {
                values[i] = ""; // treat nulls as empty strings so they compare equal to empty text
            }
        }

        return Arrays.hashCode(values);
    }


    private void bind() {
        if (!isPlaying()) {
            // Idle state: the song line shows the start prompt, and artist and album are blank.
            setSongInfo(AudioPlayer.RadioHistorySongItem.make( getString(R.string.radio_start), "", ""), false );
        }

        mHolder.playpause.setBackgroundResource( isPlaying() ? R.drawable.radio_pause_btn : R.drawable.radio_play_btn );
        // Tints the drawable that was just set with the accent color, so this must follow
        // setBackgroundResource.
        mHolder.playpause.getBackground().setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
    }

	private boolean isPlaying() {
        return AudioPlayer.getInstance(getActivity()).isRadioPlaying();
	}

    public void onClickSubmitRequest(){
        Log.d(TAG, "onClickSubmitRequest");

        LayoutInflater li = LayoutInflater.from(getActivity());
        View sumbitRequestView = li.inflate(R.layout.radio_request_popup, null);

        Button submit = (Button)sumbitRequestView.findViewById(R.id.radio_request_submit_btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read the fields when submitting, after the user has typed into them
                String song = "" + ((EditText) sumbitRequestView.findViewById(R.id.radio_request_song)).getText().toString();
                String artist = "" + ((EditText) sumbitRequestView.findViewById(R.id.radio_request_artist)).getText().toString();
                String album = "" + ((EditText) sumbitRequestView.findViewById(R.id.radio_request_album)).getText().toString();

                // The dialog is dismissed right after sending, without waiting for either
                // callback; the callbacks only show a toast, skipping it if the fragment has no
                // activity by then.
                RooRadioRequestUtil.sendRooRequest(new RooRadioRequestUtil.RooRadioRequest(song, artist, album), new RooRadioRequestUtil.RooRadioRequestCallback() {
                    @Override
                    public void success() {
                        Log.i("Radio", "Radio request submitted");
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Your request has been submitted", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure() {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Your request has failed", Toast.LENGTH_LONG).show();
                    }
                });
                dismissDialog();
            }
        });

        showDialog(sumbitRequestView);
    }


    @Override
    public void onDestroyView() {
        // Dismissed here so no request dialog stays open after the fragment's view is gone.
        dismissDialog();
        super.onDestroyView();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            Log.d(TAG, "Dismissing dialog..");
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showDialog(View customView) {
        Log.d(TAG, "Showing dialog..");
        // Any earlier dialog is closed first, so mDialog refers only to the newest one.
        dismissDialog();

        mDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Backgroundless);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(customView);
        // With cancelable set, back closes the dialog but leaves mDialog set until the next
        // dismissDialog call.
        mDialog.setCancelable(true);
        mDialog.show();
    }

	public void onClickToggle() {
		if (mIsAnimating)
			return;

		// Three cases: if playing, stop and redraw; if stopped with no network, show the
		// no-network dialog; otherwise start playback.
		if (isPlaying()) {
            AudioPlayer.getInstance(getActivity()).stopRadio();

            bind();
		} else if (!Utils.hasNetwork(getActivity())) {
			Utils.showNoNetworkDialog(getActivity());
		} else {
            // Stream metadata reaches the views only when no info URL is configured; with one set,
            // these callbacks change nothing here.
            AudioPlayer.getInstance(getActivity()).playRadio(getActivity(), PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(), new AudioPlayer.MetaDataCallback() {
                @Override
                public void onMetaDataReceived(final String title, final String artist, final String album) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // Views may only be changed on the UI thread, so the update is posted there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String infoUrl = PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl();
                            if (infoUrl == null || infoUrl.equals("")) {
                                setSongInfo(AudioPlayer.RadioHistorySongItem.make(title, artist, album), false);
                            }
                        }
                    });

                }
            });

            // Redraws with the pause button right after starting, then shows the refreshing label
            // in all three fields until real song info replaces it.
            bind();

            String loading = getString(R.string.pull_to_refresh_refreshing_label);
            setSongInfo( AudioPlayer.RadioHistorySongItem.make(loading, loading, loading), false );

            // Registers for song updates; onPause removes the registration again.
            AudioPlayer.getInstance(getActivity()).registerSongInformationReceiver(this);
		}
	}

    /**
     * We're setting song info in the views here
     */
    @Override
    public void setSongInfo(AudioPlayer.RadioHistorySongItem item, boolean repeat) {
        // Compares the shown text with the new item by hash and returns early when they match; the
        // repeat flag is not used here.
        final int current = hashStrings(
                mHolder.song.getText().toString(),
                mHolder.artist.getText().toString(),
                mHolder.album.getText().toString()
        );

        final int newer =hashStrings(
                item.song,
                item.artist,
                item.album
        );

        if (current == newer) {
            // No change
            return;
        }

        // Each field is set in its own try, so a failure in one, such as a null artist making
        // toUpperCase throw, blanks only that field.
        try {
            mHolder.song.setText(item.song);
        } catch (Exception e) {
            mHolder.song.setText("");
            e.printStackTrace();
        }

        try {
            mHolder.artist.setText(item.artist.toUpperCase(Locale.getDefault()));
        } catch(Exception e) {
            mHolder.artist.setText("");
            e.printStackTrace();
        }

        try {
            mHolder.album.setText(item.album);
        } catch (Exception e) {
            mHolder.album.setText("");
            e.printStackTrace();
        }
    }


    @Override
    public void scheduleNextCheck(Runnable run) {
        View view = getView();
        if (view == null) return;
        // Posts the check 5000 ms later on the container view; with no view the runnable is
        // dropped and no further check is queued from here.
        view.findViewById(R.id.main_content_container).postDelayed(run, 5000);
    }

    /**
     * Holds the views looked up once from the main content container.
     */
    private static class RadioHolder {
		public final View root;
		public final TextView song;
		public final TextView artist;
		public final TextView album;
		public final Button playpause;
        public final ImageView history;
        public final ImageView request;

		public RadioHolder(View v) {
			root = v;
			song = (TextView) root.findViewById(R.id.radio_title);
			artist = (TextView) root.findViewById(R.id.radio_artist);
			album = (TextView) root.findViewById(R.id.radio_album);
			playpause = (Button) root.findViewById(R.id.radio_playpause);
            history = (ImageView) root.findViewById(R.id.radio_history);
            request = (ImageView) root.findViewById(R.id.radio_request);
		}
	}
}
