package com.bridania.master.soundcloud;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;

import java.util.List;

/**
 * List view of the songs. Each row can show a progress bar scaled to 320 steps, and tapping a row
 * plays, pauses or resumes that song.
 */
public class SoundcloudListFragment extends SoundcloudRootFragment {
	public static final String TAG = SoundcloudListFragment.class.getSimpleName();
	private boolean isViewCreated = false;
	private SoundcloudListAdapter mAdapter;
	private ListView mListView;
	private View mEmptyView;
	private AdapterView.OnItemClickListener mListener;

	private int progressPosition;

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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.soundcloud_radio_list, container, false);
	}

	/**
	 * @param view The root view returned by onCreateView.
	 * @param savedInstanceState Contains any created data.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (ListView) view.findViewById(R.id.soundcloud_list_view);
		mEmptyView = view.findViewById(R.id.soundcloud_listview_empty);

		// Data can arrive before the view exists. loadList uses mListView and mEmptyView, so it
		// waits for this flag, and this call shows any list that was already loaded.
		isViewCreated = true;
		loadList();
	}

	/**
	 * Updates the list with the newly loaded data.
	 * @param songList
	 */
	public void onDataLoaded(List<SoundcloudSong> songList) {
		super.onDataLoaded(songList);
		if (isViewCreated)
			loadList();
	}

	/**
	 * Sets the adapter for the list and creates the click listener.
	 */
	public void loadList() {
		// With no songs only the empty view is shown, and the adapter and click listener stay as
		// they were.
		if (getSongCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mAdapter = new SoundcloudListAdapter(mSongList, isFestRadio, PreferencesFactory.getActiveAppPreferences().isSoundcloudArtistNameShown());
			mListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long songId) {
					// The adapter's item id is the song id, so the id argument can be passed on
					// unchanged.
					onSongSelected(songId);
				}
			};
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mListener);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A tap on the playing song pauses it. A tap on that song once started but not playing resumes
	 * it. Any other tap resets the current row's bar and starts the tapped song. In every case the
	 * row is then refreshed.
	 */
	private void onSongSelected(long songId) {
		if (AudioPlayer.getInstance(getActivity()).isMp3Playing() && isSongPlaying(songId)) {
			AudioPlayer.getInstance(getActivity()).pauseMp3();
		} else if (AudioPlayer.getInstance(getActivity()).hasMp3Started() && isSongPlaying(songId)) {
			AudioPlayer.getInstance(getActivity()).resumeMp3();
		} else {
			if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
				resetProgressBar(mAdapter.getItem(mCurrentIndex).getSongId());
			}
			playSong(songId);
		}
		mAdapter.refresh(songId);
	}

	@Override
	protected void refresh(long songId) {
		mAdapter.refresh(songId);
	}

	/**
	 * If the audio player belongs to another user, switch it to this user and song list before playing.
	 * @param song
	 */
	@Override
	protected void playSong(SoundcloudSong song) {
		String curUser = AudioPlayer.getCurrentUser();
		Log.d(TAG, "List - playSong() - Soundcloud user = " + mSoundcloudUser);
		Log.d(TAG, "List - playSong() - Audio user = " + curUser);
		// The player holds a single current user and song list shared by all fragments. If it is
		// unset or belongs to another user, both are switched before playing, so the player plays
		// from this list.
		if (curUser == null || !curUser.equals(mSoundcloudUser)) {
			AudioPlayer.setCurrentUser(mSoundcloudUser);
			AudioPlayer.getInstance(getActivity()).setSoundcloudSongList(mSongList);
		}
		super.playSong(song);
	}

	@Override
	public void onReady(long songId) {
		super.onReady(songId);
	}

	/**
	 * Resets the list progress bar and refreshes the finished song's row.
	 * @param songId
	 * @param playNext
	 */
	@Override
	public void onDone(long songId, boolean playNext) {
		super.onDone(songId, playNext);
		resetProgressBar(songId);
		// The row refresh is posted to the UI thread because it changes views.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.refresh(songId);
			}
		});
	}

	/**
	 * Updates the progress bars on the list view.
	 * @param songId
	 * @param curMilliSec
	 * @return
	 */
	@Override
	public boolean onUpdate(long songId, int curMilliSec) {
		super.onUpdate(songId, curMilliSec);
		if (getSongById(songId) != null) {
			refreshProgressBar(songId, curMilliSec, getSongById(songId).getSongLengthSecs());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.refresh(songId);
				}
			});
		}
		return true;
	}

	/**
	 * Progress is whole elapsed seconds scaled to 320. For example, 90500 ms of a 240 s song gives
	 * 90 * 320 / 240 = 120. The stored item progress is set first, so the row redraws with it
	 * later. A missing row or bar ends the method early.
	 */
	private void refreshProgressBar(long songId, int positionMillis, int songLengthSec) {
		int elapsedSec = positionMillis / 1000;
		int progress = elapsedSec * 320 / songLengthSec;
		mAdapter.getItem(mCurrentIndex).setProgress(progress);

		//if list view is visible
		progressPosition = mCurrentIndex - mListView.getFirstVisiblePosition();
		if(mCurrentIndex >= mListView.getFirstVisiblePosition() && mCurrentIndex <= mListView.getLastVisiblePosition()) {
			View v = mListView.getChildAt(progressPosition);
			if (v == null) { return; }
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.soundcloud_list_item_progress_bar);
			if (progressBar == null) { return; }
			// Under one second elapsed, the on-screen bar is left unchanged.
			if (elapsedSec > 0) {
				progressBar.setProgress(progress);
				progressBar.setMax(320);
			}
		}
	}
	/**
	 * Zeroes the stored progress and the bar of each row whose song id matches. It stops at the
	 * first matching row that has no view or bar.
	 */
	private void resetProgressBar(long songId) {
		for(int i = 0; i < mListView.getChildCount(); i++) {
			int position = mListView.getFirstVisiblePosition() + i;
			if (mAdapter.getItem(position).getSongId() == songId) {
				mAdapter.getItem(position).setProgress(0);
				View v = mListView.getChildAt(i);
				if (v == null) { return; }
				ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.soundcloud_list_item_progress_bar);
				if (progressBar == null) { return; }
				progressBar.setProgress(0);
				progressBar.setMax(320);
			}
		}
	}

}
