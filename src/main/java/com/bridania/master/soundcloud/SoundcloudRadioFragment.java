/*
 * Drives a single-track player screen that shows album art, title, artist, a progress bar with
 * elapsed and remaining time, and play/pause, next, previous and list buttons. It reads and
 * changes the shared AudioPlayer singleton, and adopts that player's index, user and song list
 * when a track is already playing as the view is created. Song lists that arrive during playback
 * are parked in pendingSongList instead of replacing the list in use. Audio callbacks (onUpdate,
 * onDone) move the progress display, and onClick routes the buttons. View-bound refreshes run only
 * once onViewCreated has set isViewCreated.
 */
package com.bridania.master.soundcloud;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.view.AspectRatioImageView;
import com.bridania.master.view.FestImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoundcloudRadioFragment extends SoundcloudRootFragment implements View.OnClickListener {
	public static String TAG = SoundcloudRadioFragment.class.getSimpleName();
	/**
	 * Guards loadPlayer in onDataLoaded, because the view fields are still null until
	 * onViewCreated has looked them up.
	 */
	private boolean isViewCreated = false;

	private SoundcloudRadioCallback mRadioCallback;
	private AspectRatioImageView radioAlbumArt;
	private TextView radioSongText;
	private TextView radioArtistText;
	private ProgressBar radioProgressBar;
	private View radioList;
	private FestImageView radioPlayPause;
	private ImageView radioNext;
	private ImageView radioPrevious;

	private TextView radioElapsedText;
	private TextView radioRemainingText;
	/**
	 * Holds a list that arrived while a track was playing. It is not handed to the base class or
	 * the player, and setCurrentSong uses it when the player belongs to another user.
	 */
	private List<SoundcloudSong> pendingSongList;

	/**
	 * Get the audio listener tag
	 * @return audio listener tag
	 */
	@Override
	public String getAudioListenerTag() {
		return TAG;
	}

	/**
	 * @param inflater The base layout inflater.
	 * @param container The container that holds this view.
	 * @param savedInstanceState Contains any created data.
	 * @return A layout view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.soundcloud_radio_player, container, false);
	}

	/**
	 * @param view The root view returned by onCreateView.
	 * @param savedInstanceState Contains any created data.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		radioAlbumArt = (AspectRatioImageView) view.findViewById(R.id.radio_album_art);
		radioSongText = (TextView) view.findViewById(R.id.radio_song_name);
		radioArtistText = (TextView) view.findViewById(R.id.radio_artist_name);

		//Progress Bar
		radioProgressBar = (ProgressBar) view.findViewById(R.id.radio_progress_bar);
		radioElapsedText = (TextView) view.findViewById(R.id.radio_song_elapsed_text);
		radioRemainingText = (TextView) view.findViewById(R.id.radio_song_remaining_text);

		((LayerDrawable) radioProgressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).setColorFilter( PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP );
		radioProgressBar.setProgress(0);
		radioProgressBar.setSecondaryProgress(0);
		// 320 is the fixed scale for every progress value here. refreshProgressBar maps elapsed
		// seconds onto 0..320.
		radioProgressBar.setMax(320);

		//Buttons
		radioList = view.findViewById(R.id.radio_list_btn);
		radioPlayPause = (FestImageView) view.findViewById(R.id.radio_play_pause);
		radioNext = (ImageView) view.findViewById(R.id.radio_next);
		radioPrevious = (ImageView) view.findViewById(R.id.radio_previous);
		// onClick below tells these four views apart by their ids.
		registerForClickListener(new View[]{radioList, radioPlayPause, radioNext, radioPrevious});

		//load current song
		if (AudioPlayer.getInstance(getActivity()).isMp3Playing()) {
			mCurrentIndex = AudioPlayer.getInstance(getActivity()).getCurrentSoundcloudIndex();
			mSoundcloudUser = AudioPlayer.getCurrentUser();
			mSongList = (ArrayList) AudioPlayer.getInstance(getActivity()).getSoundcloudSongList();
			// Tells the attached callback which song id the player is on.
			mCallback.onUpdateSong(AudioPlayer.getInstance(getActivity()).getCurrentSongId());
			Log.d(TAG, "Radio - onCreate(): radio is already playing");
			Log.d(TAG, "Radio - onCreate(): user = " + mSoundcloudUser);
			Log.d(TAG, "Radio - onCreate(): index = " + mCurrentIndex);
		}

		// Set before the first loadPlayer, so later onDataLoaded calls also refresh the views.
		isViewCreated = true;
		loadPlayer();
	}

	/**
	 * While playing, this shows the song at mCurrentIndex. Otherwise it shows the first song, and
	 * with an empty list it changes nothing.
	 */
	private void loadPlayer() {
		if (AudioPlayer.getInstance(getActivity()).isMp3Playing()) {
			SoundcloudSong song = getSong(mCurrentIndex);
			refreshPlayer(song);
		} else if (getSongCount() > 0) {
			refreshPlayer(getSong(0));
		}
	}

	/**
	 * @param activity The activity (cast as a SoundcloudRadioCallback).
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mRadioCallback receives the list-button click from onClick.
		mRadioCallback = castActivity(SoundcloudRadioCallback.class);
	}

	/**
	 * @param songList List of tracks.
	 */
	@Override
	public void onDataLoaded(List<SoundcloudSong> songList) {
		// During playback the new list is only parked, so the list driving the current track stays
		// in place. Otherwise both the base class and the player get the same list.
		if (AudioPlayer.getInstance(getActivity()).isMp3Playing()) {
			pendingSongList = songList;
		} else {
			super.onDataLoaded(songList);
			AudioPlayer.getInstance(getActivity()).setSoundcloudSongList(songList);
		}
		// Also runs after a list is parked, in which case it redraws from the existing list and
		// index.
		if (isViewCreated)
			loadPlayer();
	}

	/**
	 * Determines what to do when the user presses a button.
	 * @param v Button view.
	 */
	@Override
	public void onClick(View v) {
		// Ids other than the four buttons fall through with no action.
		int viewId = v.getId();
		if (viewId == R.id.radio_play_pause) {
			onClickPlay(v);
		} else if (viewId == R.id.radio_next) {
			onClickNext(v);
		} else if (viewId == R.id.radio_previous) {
			onClickPrevious(v);
		} else if (viewId == R.id.radio_list_btn) {
			mRadioCallback.onClickListButton();
		}
	}

	@Override
	protected void refresh(long songId) {
		refreshPlayer(getSongById(songId));
	}

	@Override
	protected boolean setCurrentSong(long songId) {
		Log.d(TAG, "Radio - setCurrentSong() - Audio user = " + AudioPlayer.getCurrentUser());
		Log.d(TAG, "Radio - setCurrentSong() - Radio user = " + mSoundcloudUser);
		// A null player user skips the swap. When the player belongs to a different user, the
		// parked list (or else the player's list) and the player's index replace this fragment's
		// own before the base class resolves songId.
		if (AudioPlayer.getCurrentUser() != null && !mSoundcloudUser.equals(AudioPlayer.getCurrentUser())) {
			mSongList = (ArrayList) (pendingSongList != null ? pendingSongList : AudioPlayer.getInstance(getActivity()).getSoundcloudSongList());
			mCurrentIndex = AudioPlayer.getInstance(getActivity()).getCurrentSoundcloudIndex();
		}
		return super.setCurrentSong(songId);
	}

	@Override
	public void onReady(long songId) {
		super.onReady(songId);
	}

	/**
	 * Resets the elapsed and remaining time text.
	 * @param songId
	 * @param startNext
	 */
	@Override
	public void onDone(long songId, boolean startNext) {
		// refreshProgressBar(0, 0) gives elapsedSec 0, so the bar itself is left alone and only
		// the two time texts are reset to zero seconds.
		super.onDone(songId, startNext);
		refreshProgressBar(0, 0);
	}

	/**
	 * Updates the progress bar and elapsed/remaining text with the current time (in MS).
	 * @param songId
	 * @param curMilliSec Current time elapsed in milliseconds.
	 * @return
	 */
	@Override
	public boolean onUpdate(long songId, int curMilliSec) {
		super.onUpdate(songId, curMilliSec);
		// Only ids found in this fragment's list move the display. The method returns true either
		// way.
		if (getSongById(songId) != null)  {
			refreshProgressBar(curMilliSec, getSongById(songId).getSongLengthSecs());
		}
		return true;
	}

	private void onClickNext(View v) {
		// The bar is cleared and the current song stopped before the next one starts. Nothing
		// happens when no next song is available.
		if (isNextAvailable()) {
			//Log event
			AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_radio), getResources().getString(R.string.analytics_action_next));

			clearProgressBar();
			stopSong();
			playNextSong();
		}
	}
	private void onClickPrevious(View v) {
		if (isPreviousAvailable()) {
			//Log event
			AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_radio), getResources().getString(R.string.analytics_action_previous));

			clearProgressBar();
			stopSong();
			playPreviousSong();
		}
	}
	private void onClickPlay(View v) {
		// There are three states. While playing, this pauses. If nothing has started, it plays the
		// song at mCurrentIndex if one exists. Otherwise the track has started but is not playing,
		// so it resumes.
		if (AudioPlayer.getInstance(getActivity()).isMp3Playing()) {
			//Log event
			AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_radio), getResources().getString(R.string.analytics_action_pause));

			AudioPlayer.getInstance(getActivity()).pauseMp3();
			updatePlayPause(false);
		} else if (!AudioPlayer.getInstance(getActivity()).hasMp3Started()) {
			SoundcloudSong song = getSong(mCurrentIndex);
			if (song != null) {
				//Log event
				AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_radio), getResources().getString(R.string.analytics_action_play), song.mUser.username + " - " + song.getSongTitle());

				// Plays only when the index is inside the list.
				if (mCurrentIndex < getSongCount()) {
					playSong(mCurrentIndex);
					updatePlayPause(true);
				}
			}
		} else {
			AudioPlayer.getInstance(getActivity()).resumeMp3();
			updatePlayPause(true);
		}
	}
	private void updatePlayPause(boolean isPlaying) {
		if (!isPlaying) {
			radioPlayPause.setImageResource(R.drawable.soundcloud_play_btn_blank);
		} else {
			radioPlayPause.setImageResource(R.drawable.soundcloud_pause_btn_blank);
		}
		// mutate() gives this drawable its own state, so the tint does not carry over to other
		// users of the same resource.
		radioPlayPause.getDrawable().mutate().setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
	}
	private void refreshPlayer(SoundcloudSong song) {
		// The previous and next icons take the accent color when available and a fixed color
		// constant when not.
		if (isPreviousAvailable()) {
			radioPrevious.getDrawable().setColorFilter( PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP );
		} else {
			radioPrevious.getDrawable().setColorFilter(0xffcccccc, PorterDuff.Mode.SRC_ATOP);
		}
		if (isNextAvailable()) {
			radioNext.getDrawable().setColorFilter( PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP );
		} else {
			radioNext.getDrawable().setColorFilter(0xffcccccc, PorterDuff.Mode.SRC_ATOP);
		}
		// Shows the pause icon only while audio is playing and not paused.
		if(AudioPlayer.getInstance(getActivity()).isMp3Playing() && !AudioPlayer.getInstance(getActivity()).isMp3Paused()) {
			updatePlayPause(true);
		} else {
			updatePlayPause(false);
		}
		radioPlayPause.getDrawable().mutate().setColorFilter( PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP );
		// A null song leaves the text and art as they were. Only the button tints and the
		// play/pause icon are updated.
		if (song != null) {
			radioSongText.setText(song.getSongTitle());
			if (PreferencesFactory.getActiveAppPreferences().isSoundcloudArtistNameShown()) {
				radioArtistText.setText(song.mUser.username.toUpperCase(Locale.getDefault()));
			} else {
				radioArtistText.setVisibility(View.GONE);
			}
			radioAlbumArt.loadImageFromUrl(song.getSongLargeImageUrl(), R.drawable.radio_album_placeholder);
		}
	}
	private void refreshProgressBar(int positionMillis, int songLengthSec) {
		// Example: 95,500 ms becomes 95 s. With a 190 s song, progress is 95*320/190 = 160 (half
		// the bar) and remaining is 95 s. Integer division rounds down.
		final int elapsedSec = positionMillis / 1000;//milliseconds to seconds
		final int remainingSec = songLengthSec - elapsedSec;

		//set the progress of the progress bar
		if (elapsedSec > 0) {
			radioProgressBar.setProgress(elapsedSec * 320 / songLengthSec);
			radioProgressBar.setMax(320);
		}

		// The texts are set through runOnUiThread, and are skipped when the fragment has no
		// activity.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					radioElapsedText.setText("" + convertSecToMinuteString(elapsedSec));
					radioRemainingText.setText("" + convertSecToMinuteString(remainingSec));
				}
			});
		}
	}
	/**
	 * Empties the bar on the same 320 scale. The time texts are not touched.
	 */
	private void clearProgressBar() {
		radioProgressBar.setProgress(0);
		radioProgressBar.setMax(320);
	}

	/**
	 * Adds the list-button action to the base Callback. onAttach obtains it from the host
	 * activity.
	 */
	public interface SoundcloudRadioCallback extends SoundcloudRootFragment.Callback {
		void onClickListButton();
	}
}
