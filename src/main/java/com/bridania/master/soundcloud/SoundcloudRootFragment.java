/*
 * Base fragment for the Soundcloud screens. It loads a song list from broadcasts and drives
 * playback through the shared AudioPlayer singleton. onAttach reads the arguments, registers for
 * player events and two in-app broadcasts, and shows a loading dialog; onDetach undoes each of
 * these, so the two calls must stay paired. A data broadcast replaces mSongList and a song-changed
 * broadcast moves mCurrentSongId and mCurrentIndex. The play, next and previous methods read that
 * shared state and hand URLs to the player. Subclasses supply the listener tag and redraw
 * themselves in refresh once the player reports a song ready.
 */
package com.bridania.master.soundcloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class SoundcloudRootFragment extends BaseFragment implements AudioPlayer.Mp3Listener {

    /**
     * Both receiver instances are created once per fragment so that onDetach can unregister
     * exactly the objects onAttach registered.
     */
    private SoundcloudSongDataReceiver mDataReceiver = new SoundcloudSongDataReceiver();
    private SoundcloudSongChangedReceiver mSongReceiverd = new SoundcloudSongChangedReceiver();
    private ProgressDialog mProgressDialog;

    protected boolean isFestRadio;
    protected String mSoundcloudUser;

    public static final String TAG = SoundcloudRootFragment.class.getSimpleName();
    protected Callback mCallback;
    protected ArrayList<SoundcloudSong> mSongList = new ArrayList<SoundcloudSong>();
    /**
     * Id of the song treated as current; every isSongPlaying check compares against this value
     * rather than asking the player.
     */
    protected long mCurrentSongId;
    /**
     * Position of the current song in mSongList; getCurrentSong, isNextAvailable and
     * isPreviousAvailable all index from it, so it must stay below the list size.
     */
    protected int mCurrentIndex;

    public static final String ARG_IS_FEST_RADIO = TAG + "_is_fest_radio";
    public static final String ARG_SOUNDCLOUD_USER = TAG + "_soundcloud_user";

    /**
     * The host activity is fetched as this type in onAttach, so any hosting activity is expected
     * to implement it.
     */
    public interface Callback {
        void onUpdateSong(long songId);
        void onEmptySongList();
    }

    /**
     * Key under which this fragment registers with AudioPlayer; the same key removes it in
     * onDetach, so it must return the same value both times.
     */
    public abstract String getAudioListenerTag();

    /**
     * Called from onReady with the id the player just prepared.
     */
    protected abstract void refresh(long songId);

    /**
     * The Soundcloud user argument is read with getExtraOrThrow, while the fest-radio flag falls
     * back to false when absent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(SoundcloudRootFragment.Callback.class);
        AudioPlayer.getInstance(getActivity()).addMp3Listener(getAudioListenerTag(), this);

        isFestRadio = BundleChecker.getExtra(ARG_IS_FEST_RADIO, false, getArguments()).booleanValue();
        mSoundcloudUser = BundleChecker.getExtraOrThrow(ARG_SOUNDCLOUD_USER, String.class, getArguments());

        // From Android 13 (API 33) a receiver must be declared exported or not;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mDataReceiver, new IntentFilter("com.bridania.master.soundcloud.action.DATA_RECEIVE"), Context.RECEIVER_NOT_EXPORTED);
            getActivity().registerReceiver(mSongReceiverd, new IntentFilter("com.bridania.master.soundcloud.action.SONG_RECEIVE"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mDataReceiver, new IntentFilter("com.bridania.master.soundcloud.action.DATA_RECEIVE"));
            getActivity().registerReceiver(mSongReceiverd, new IntentFilter("com.bridania.master.soundcloud.action.SONG_RECEIVE"));
        }

        // The dialog stays up until the first data broadcast arrives or the fragment detaches.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.soundcloud_loading));
        mProgressDialog.show();
    }
    
	/**
	 * Passes the host activity's current intent to both Utils handlers on every resume, not only
	 * on the first one.
	 */
	@Override
	public void onResume(){
	    super.onResume();

	    Utils.handleNotification(getActivity().getIntent(), getActivity());
		Utils.handleSpecialLaunch(getActivity().getIntent(), getActivity());
	}
    
    @Override
    public void onDetach(){
        super.onDetach();
        
        AudioPlayer.getInstance(getActivity()).removeMp3Listener(getAudioListenerTag());
        
        // Unregistering a receiver that was never registered throws, which is why these calls
        // match the registrations in onAttach one for one.
        getActivity().unregisterReceiver(mDataReceiver);
        getActivity().unregisterReceiver(mSongReceiverd);

        mProgressDialog.dismiss();
    }
    
    /**
     * Stores the ready song's id and pushes the current index to the player before the subclass
     * redraws.
     */
    @Override
    public void onReady(long songId) {
        mCurrentSongId = songId;
        AudioPlayer.getInstance(getActivity()).setCurrentSoundcloudIndex(mCurrentIndex);
        refresh(mCurrentSongId);
    }

    /**
     * When the player asks to continue, advances only if the current index is not the last one; at
     * the end of the list playback simply stops.
     */
    @Override
    public void onDone(long songId, boolean playNext) {
        if(playNext) {
            if(isNextAvailable()) {
                playNextSong();
            }
        }
    }

    /**
     * Always returns true and ignores position updates here; subclasses can override to use them.
     */
    @Override
    public boolean onUpdate(long songId, int curMilliSec) {
        return true;
    }

    /**
     * The cast requires the caller to pass an ArrayList, as the data receiver does; an empty list
     * is reported to the host through onEmptySongList.
     */
    public void onDataLoaded(List<SoundcloudSong> songList) {
        mSongList = (ArrayList<SoundcloudSong>) songList;
        if (mSongList.isEmpty()) {
            mCallback.onEmptySongList();
        }
    }

    /*
     * Set the current song, triggered by song changed broadcasts
     */
    protected boolean setCurrentSong(long songId) {
        // Returns false and changes nothing when the id is already current. If the id is not found
        // in the list, mCurrentIndex keeps its previous value while mCurrentSongId still moves to
        // the new id.
        if (!isSongPlaying(songId)) {
            mCurrentSongId = songId;
            for(int i = 0; i < getSongCount(); i++) {
                if(mCurrentSongId == mSongList.get(i).getSongId()) {
                    mCurrentIndex = i; 
                    break;
                }
            }
            Log.d(TAG, "Root - setCurrentSong(): current index set to " + mCurrentIndex);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Assumes mCurrentIndex is inside the list; an empty list makes this throw.
     */
    protected SoundcloudSong getCurrentSong() {
        return mSongList.get(mCurrentIndex);
    }

    protected int getSongCount() {
        return mSongList == null ? 0 : mSongList.size();
    }

    /**
     * Positions at or past the end give null instead of throwing.
     */
    protected SoundcloudSong getSong(int position) {
        return position >= getSongCount() ? null : mSongList.get(position);
    }
    
    /**
     * Linear search that returns the first match, or null when no song has that id.
     */
    protected SoundcloudSong getSongById(long songId) {
    	SoundcloudSong song = null;
        for (SoundcloudSong mysong : mSongList) {
            if (mysong.getSongId() == songId) {
                song = mysong;
                break;
            }
        }
        return song;
    }

    protected void playSong(int index) {
        SoundcloudSong song = getSong(index);
        if(song != null) {
            playSong(song);
        }
    }
    
    protected void playSong(long songId) {
        SoundcloudSong song = getSongById(songId);
        
        if(song != null) {
            // Looks the song up a second time with the same id, so the result matches the non-null
            // song just checked.
            playSong(getSongById(songId));
        }
    }

    /**
     * If the player has no current user yet, this fragment claims it and hands over its song list
     * before playback starts. Choosing the song that is already current pauses it; any other
     * non-null song starts playing with a client id added to its URL, and the host is told the new
     * id.
     */
    protected void playSong(SoundcloudSong song) {
        
        AudioPlayer.getInstance(getActivity());
        String currUser = AudioPlayer.getCurrentUser();
        
        Log.d(TAG,"List - playSong() - Soundcloud user = " + mSoundcloudUser);
        Log.d(TAG,"List - playSong() - Audio user = " + currUser);
        
        if (currUser == null) {
            AudioPlayer.getInstance(getActivity());
            AudioPlayer.setCurrentUser(mSoundcloudUser);
            AudioPlayer.getInstance(getActivity()).setSoundcloudSongList(mSongList);
        } 
        
        if(isSongPlaying(song)) {
            AudioPlayer.getInstance(getActivity()).pauseMp3();
        }
        else if (song != null) {
            AudioPlayer.getInstance(getActivity()).playMp3(getFormattedSongUrl(song.getSongUrl()), song.getSongId(), isFestRadio);
        	mCallback.onUpdateSong(song.getSongId());
        }
    }
    
    protected void stopSong() {
        AudioPlayer.getInstance(getActivity()).stopMp3(false);
    }
    
    protected boolean isSongPlaying(SoundcloudSong song) {
        return song.getSongId() == mCurrentSongId;
    }

    protected boolean isSongPlaying(long songId) {
        return songId == mCurrentSongId;
    }

    /*
     * Play the song after the current one in the list
     */
    public void playNextSong() {
        // First the loop finds the index of the current song; on the next pass it plays that index
        // and stores it as current. Example: with 3 songs and song 0 current, i=0 sets the flag,
        // then i=1 plays song 1 and sets mCurrentIndex to 1. If the current song is last, nothing
        // plays.
        boolean playTheNextSong = false;
        boolean proceed = true;

        for(int i = 0; i < getSongCount(); i++) {
            if(playTheNextSong) {
                proceed = false;
            }

            playTheNextSong = incrementSong(i, playTheNextSong);

            if(!proceed) {
                mCurrentIndex = i;
                break;
            }
        }
    }

    /**
     * Mirror of playNextSong, walking from the end. With song 2 current, i=2 sets the flag and i=1
     * plays song 1.
     */
    public void playPreviousSong() {
        boolean wasPreviousSongSelected = false;
        boolean proceed = true;

        for(int i = getSongCount()-1; i >= 0; i--) {
            if(wasPreviousSongSelected) {
                proceed = false;
            }

            wasPreviousSongSelected = incrementSong(i, wasPreviousSongSelected);

            if(!proceed) {
                mCurrentIndex = i;
                break;
            }
        }
    }

    /*
     * Helper function
     */
    private boolean incrementSong(int position, boolean playTheNextSong) {
        // Plays the song at position when the flag is set; otherwise reports whether that song is
        // the current one. The returned value becomes the flag for the caller's next iteration.
        boolean selectNextSong = false;

        SoundcloudSong soundCloudSong = getSong(position);

        if(playTheNextSong) {
            playSong(soundCloudSong);
        }
        else {
            if(soundCloudSong.getSongId() == getCurrentSong().getSongId()) {
                selectNextSong = true;
            }
        }

        return selectNextSong;
    }

    /**
     * With an empty list, getSongCount() - 1 is -1, so this is false.
     */
    protected boolean isNextAvailable() {
        return (mSongList != null && mCurrentIndex < getSongCount() - 1);
    }

    /**
     * True only when a song exists before the current index; index 0 has no previous song.
     */
    protected boolean isPreviousAvailable() {
        return (mSongList != null && mCurrentIndex >= 1);
    }
    
    /**
     * Only applies the list when soundcloud_data_flag is true, but dismisses the loading dialog on
     * every data broadcast either way.
     */
    protected class SoundcloudSongDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLoaded = intent.getBooleanExtra("soundcloud_data_flag", false);

            ArrayList<SoundcloudSong> songList = intent.getParcelableArrayListExtra("soundcloud_song_list");

            if (isLoaded) {
                Log.d(TAG, "Root - Soundcloud data is being broadcasted to fragments");
                onDataLoaded(songList);
            }

            mProgressDialog.dismiss();
        }
    }
    
    private class SoundcloudSongChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Root - song changed received");
            // -1 is the default when the extra is absent, and such broadcasts are ignored.
            long songId = intent.getLongExtra("soundcloud_song_id", -1L);

            if (songId != -1L) {
                setCurrentSong(songId);
            }
        }
    }

    /**
     * Appends the client id as a query parameter, using & when the URL already has a query.
     * Example: "/tracks/1/stream" becomes "/tracks/1/stream?client_id=" plus the id, and "/s?a=1"
     * gets "&client_id=" instead.
     */
    public static String getFormattedSongUrl(String songUrl) {
        if(songUrl.contains("?")) {
            return songUrl + "&client_id=" + PreferencesFactory.getGlobalPreferences().getSoundCloudId();
        } else {
            return songUrl + "?client_id=" + PreferencesFactory.getGlobalPreferences().getSoundCloudId();
        }
    }

    /*
     * Helper function to convert seconds to M:SS
     */
    protected String convertSecToMinuteString(int secInput) {
        // Minutes are not capped at 59 and seconds are zero-padded to two digits. Examples: 125
        // gives "2:05", 600 gives "10:00", 3725 gives "62:05".
        String minStr = "";
        int minutes = secInput / 60;
        int seconds = secInput % 60;
        
        minStr = minStr + minutes;
        
        if (seconds < 10) {
            minStr = minStr + ":" + "0" + seconds;
        } else {
            minStr = minStr + ":" + seconds;
        }
        
        return minStr;
    }
}
