/*
 * Plays two kinds of audio through one shared instance: on-demand MP3 tracks through MediaPlayer
 * and ICY radio streams through MultiPlayer, and starting either one stops the other first. MP3
 * progress goes to tagged Mp3Listener objects as READY, UPDATE and DONE calls, with UPDATE driven
 * by a one-second Timer. When no listener is registered, a finished track advances through the
 * stored SoundCloud song list on its own. Radio song titles come either from the stream's
 * StreamTitle metadata or, when a radio info URL is configured, from SongInformationFetcher, which
 * polls that URL, keeps a newest-first history, posts an ongoing notification and asks the
 * registered receiver to schedule the next poll. getInstance or setContext must be called before
 * anything that builds a notification from the stored context.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.discover.DiscoverActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.soundcloud.SoundcloudRootFragment;
import com.bridania.master.soundcloud.SoundcloudSong;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.NamedAsyncTask;
import com.bridania.master.util.Utils;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both players are final fields of the single instance, so every caller shares one playback state.
 */
public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so the constructor registers the player listeners and
     * tries to install the URL handler factory exactly once per process.
     */
    private static final AudioPlayer sInstance = new AudioPlayer();

    /**
     * Overwritten by every getInstance or setContext call, so the last caller's context wins;
     * showNewNotification builds its intents from it.
     */
    private static Context mContext;
    /**
     * Timer and task behind the one-second UPDATE callbacks; onPrepared replaces them, and
     * completion and both stop methods cancel them.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    private static String CURRENT_SONG_ARTIST;
    /**
     * Zero means no MP3 has started (see hasMp3Started); resetPlayerWithNewUser puts it back to
     * zero.
     */
    private static long CURRENT_SONG_ID;
    private static String mCurrentSoundcloudUser = null;
    private static SoundcloudActivity.SoundcloudType mType;
    /**
     * When true, READY posts a notification for mSoundcloudSongList at mCurrentSoundcloudIndex, so
     * the list must be set and the index valid before such a track is prepared.
     */
    private boolean isFestRadio;

    /**
     * Index into mSoundcloudSongList; performListenerOperation increments it when no listener
     * handles DONE.
     */
    private static int mCurrentSoundcloudIndex = 0;
    private String playingTickerText;
    private String nowPlaying;
    private String by;

    private List<SoundcloudSong> mSoundcloudSongList;

    /**
     * metaDataSong holds the last StreamTitle and is read by getMostCurrentMetaData.
     */
    private String metaDataSong, metaDataArtist, metaDataAlbum;

    /**
     * Read and written only inside the synchronized radio methods.
     */
    private boolean mIsRadioPlaying = false;
    /**
     * Kept separately because MediaPlayer.isPlaying is false both when paused and when stopped.
     */
    private boolean mIsMp3Paused = false;

    /**
     * Newest item at index 0; cleared each time a radio stream starts.
     */
    private ArrayList<RadioHistorySongItem> mHistory = new ArrayList<RadioHistorySongItem>();
    private HashMap<String, Mp3Listener> mListenerMap = new HashMap<String, Mp3Listener>();
    /**
     * Weak, so a registered screen can still be garbage collected; it starts empty, so a fetch
     * finishing before any registration has no receiver.
     */
    private WeakReference<SongInformationReceiver> mReceiverRef = new WeakReference<SongInformationReceiver>(null);
    /**
     * Both managers stay null until the first registerSongInformationReceiver, so
     * cancelNotification does nothing before then.
     */
    private NotificationManager mNotificationMan = null;
    private TelephonyManager mTelephonyMan = null;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final MultiPlayer mRadioPlayer = new MultiPlayer();

    private AudioPlayer() {
        // reset returns the player to the idle state that the next setDataSource needs; DONE with
        // playNext true lets listeners, or the fallback in performListenerOperation, start the
        // next track.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.stop();
                mPlayer.reset();
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                performListenerOperation(MP3_LISTENER_OPERATION_DONE, true);
            }
        });

        // Reached after prepareAsync in playMp3. Any earlier timer is cancelled first so that only
        // one ticks; the new one fires UPDATE on the Timer thread after 1000 ms and then every
        // 1000 ms.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.start();

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }

                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        performListenerOperation(MP3_LISTENER_OPERATION_UPDATE, false);
                    }
                };
                mTimer = new Timer();
                mTimer.schedule(mTimerTask, 1000, 1000);

                performListenerOperation(MP3_LISTENER_OPERATION_READY, false);
            }
        });

        // URL.setURLStreamHandlerFactory throws if a factory was already set, so a failure is only logged
        try {
            // Returning null for every scheme but icy makes URL fall back to its built-in handlers
            // for http and the rest.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "icy".equals(protocol) ? new IcyURLStreamHandler() : null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
    }

    /**
     * Same as setContext: stores the context statically and returns the shared instance.
     */
    public static AudioPlayer getInstance(Context context) {
        return setContext(context);
    }

    public static AudioPlayer setContext(Context context) {
        mContext = context;
        return sInstance;
    }

    public static String getCurrentUser() {
        return mCurrentSoundcloudUser;
    }

    public static void setCurrentType(SoundcloudActivity.SoundcloudType type) {
        mType = type;
    }

    public static SoundcloudActivity.SoundcloudType getCurrentType() {
        return mType;
    }

    public static void setCurrentUser(String user) {
        mCurrentSoundcloudUser = user;
    }

    /**
     * With the song id back at zero, hasMp3Started reports false until the next playMp3.
     */
    public static void resetPlayerWithNewUser(String user) {
        mCurrentSoundcloudUser = user;
        CURRENT_SONG_ARTIST = null;
        CURRENT_SONG_ID = 0;
    }

    public long getCurrentSongId() {
        return CURRENT_SONG_ID;
    }

    public void setSoundcloudSongList(List<SoundcloudSong> songList) {
        mSoundcloudSongList = songList;
    }

    public List<SoundcloudSong> getSoundcloudSongList() {
        return mSoundcloudSongList;
    }

    public void setCurrentSoundcloudIndex(int songIndex) {
        mCurrentSoundcloudIndex = songIndex;
    }

    public int getCurrentSoundcloudIndex() {
        return mCurrentSoundcloudIndex;
    }

    /*
     * Mp3s
     */

    private static final int MP3_LISTENER_OPERATION_READY = 0;
    private static final int MP3_LISTENER_OPERATION_UPDATE = 1;
    private static final int MP3_LISTENER_OPERATION_DONE = 2;

    public interface Mp3Listener {

        void onReady(long songId);

        boolean onUpdate(long songId, int position);

        void onDone(long songId, boolean playNext);

    }

    // for adding listeners, make sure to remove them too!
    public void addMp3Listener(String tag, Mp3Listener listener) {
        synchronized (mListenerMap) {
            if (!mListenerMap.containsKey(tag)) {
                mListenerMap.put(tag, listener);
            }
        }
    }

    public void removeMp3Listener(String tag) {
        synchronized (mListenerMap) {
            if (mListenerMap.containsKey(tag)) {
                mListenerMap.remove(tag);
            }
        }
    }

    /**
     * Stops radio, then, if a track is playing and listeners exist, ends the timer and sends DONE
     * with playNext false so listeners see an interruption rather than a finished track. Playback
     * itself begins later in onPrepared, which sends READY. With no listeners, the old track is
     * simply dropped by reset.
     */
    public void playMp3(String url, long songId, boolean isFestRadio) {
        if (isRadioPlaying()) {
            stopRadio();
        }
        if (isMp3Playing() && !mListenerMap.isEmpty()) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            performListenerOperation(MP3_LISTENER_OPERATION_DONE, false);
        }
        CURRENT_SONG_ID = songId;
        this.isFestRadio = isFestRadio;
        Log.d(TAG, "playMp3(" + url + ")");
        mIsMp3Paused = false;
        // A failed setDataSource is printed and then reported to listeners as DONE with playNext
        // true, so the playlist moves on.
        try {
            // setDataSource is only accepted in the idle state, which reset guarantees whatever
            // the player was doing.
            mPlayer.reset();
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // With no listeners this advances to the next list entry, which calls playMp3 again
            // for that song.
            stopMp3(true);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopMp3(true);
        } catch (IOException e) {
            e.printStackTrace();
            stopMp3(true);
        }
    }

    /**
     * The timer is not touched here or in pauseMp3, so UPDATE keeps firing during a pause with an
     * unchanged position.
     */
    public void resumeMp3() {
        mPlayer.start();
        mIsMp3Paused = false;
    }

    public void pauseMp3() {
        mPlayer.pause();
        mIsMp3Paused = true;
    }

    /**
     * Same as stopMp3(true) but also clears the paused flag.
     */
    public void stopMp3() {
        mPlayer.reset();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        performListenerOperation(MP3_LISTENER_OPERATION_DONE, true);
        mIsMp3Paused = false;
    }

    /**
     * Leaves mIsMp3Paused as it is; the phone-state listener clears it itself after calling this.
     */
    public void stopMp3(boolean startNext) {
        mPlayer.reset();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        performListenerOperation(MP3_LISTENER_OPERATION_DONE, startNext);
    }

    public boolean isMp3Playing() {
        return mPlayer.isPlaying();
    }

    public boolean isMp3Paused() {
        return mIsMp3Paused;
    }

    /**
     * Stays true after a stop, since stopping never clears the song id; only
     * resetPlayerWithNewUser does.
     */
    public boolean hasMp3Started() {
        return CURRENT_SONG_ID != 0;
    }

    /*
     * Radio
     */

    public interface MetaDataCallback {

        public void onMetaDataReceived(String value, String artist, String album);

    }

    public synchronized boolean isRadioPlaying() {
        return mIsRadioPlaying;
    }

    /**
     * An MP3 is stopped with playNext false so no next track starts. If radio is already playing,
     * the call does nothing, so the new url and callback are ignored until stopRadio runs.
     */
    public synchronized void playRadio(Context ctxt, String url, final MetaDataCallback callback) {
        if (isMp3Playing()) {
            stopMp3(false);
        }

        if (!mIsRadioPlaying) {
            mHistory.clear();
            mIsRadioPlaying = true;
            // A new callback is installed on every start, so metadata goes to the callback passed
            // in this call.
            mRadioPlayer.setPlayerCallback(new PlayerCallback() {

                @Override
                public void playerStopped(int arg0) {
                    Log.d(TAG, "PlayerCallback.playerStopped(" + arg0 + ")");
                    cancelNotification(); // just in case it was left dangling
                }

                @Override
                public void playerStarted() {
                    Log.d(TAG, "PlayerCallback.playerStarted()");
                }

                @Override
                public void playerPCMFeedBuffer(boolean arg0, int arg1, int arg2) {
                }

                @Override
                public void playerException(Throwable t) {
                    Log.d(TAG, "PlayerCallback.playerException()", t);
                    // A stream error ends the session through stopRadio, which clears the flag and
                    // removes the radio notification.
                    stopRadio();
                }

                @Override
                public void playerMetadata(String key, String value) {
                    // StreamTitle is used only when no radio info URL is set; otherwise titles
                    // come from SongInformationFetcher. Artist and album are always null here.
                    if (key != null && key.equals("StreamTitle")) {
                        String title = value;
                        String artist = null;
                        String album = null;

                        if (TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl())) {
                            metaDataSong = value;
                            callback.onMetaDataReceived(title, artist, album);

                            // A title equal to the newest history entry is not added again, e.g.
                            // the same title sent in several metadata blocks.
                            if (!getHistory().isEmpty() && getHistory().get(0).song.equals(value)) {
                                // the above will prevent repeats of the same stuff
                            } else {
                                addHistoryItem(new RadioHistorySongItem(value, null, null));
                            }
                        }
                    }
                    // Cleared on every metadata key, whether or not it is StreamTitle.
                    metaDataArtist = "";
                    metaDataAlbum = "";
                }

                @Override
                public void playerAudioTrackCreated(AudioTrack arg0) {
                }
            });

            mRadioPlayer.playAsync(url);
        }
    }

    /**
     * Does nothing when radio is not playing, so repeated calls from errors, calls and playMp3 are
     * harmless.
     */
    public synchronized void stopRadio() {
        if (mIsRadioPlaying) {
            mRadioPlayer.stop();
            mIsRadioPlaying = false;
            cancelNotification();
        }
    }

    /**
     * Listener calls come from the main thread and, for UPDATE, from the Timer thread. Callbacks
     * run over a copy of the map, so listeners added or removed meanwhile apply on the next call.
     * With no listeners, DONE with playNext advances through mSoundcloudSongList on its own.
     */
    private void performListenerOperation(int function, Boolean playNext) {
        HashMap<String, Mp3Listener> listeners;
        synchronized (mListenerMap) {
            listeners = new HashMap<String, Mp3Listener>(mListenerMap);
        }
        if (!listeners.isEmpty()) {
            for (String tag : listeners.keySet()) {
                switch (function) {
                    case MP3_LISTENER_OPERATION_READY:
                        listeners.get(tag).onReady(CURRENT_SONG_ID);
                        // Runs once per listener, so with two listeners the notification is posted
                        // twice under id 1000, the second replacing the first.
                        if (isFestRadio) {
                            showNewNotification(mSoundcloudSongList.get(mCurrentSoundcloudIndex));
                        }
                        Log.d(TAG, "ON_READY called for listener: " + tag);
                        break;
                    case MP3_LISTENER_OPERATION_UPDATE:
                        // The position is in milliseconds, as MediaPlayer.getCurrentPosition
                        // reports it.
                        listeners.get(tag).onUpdate(CURRENT_SONG_ID, mPlayer.getCurrentPosition());
                        Log.d(TAG, "ON_UPDATE called for listener: " + tag);
                        break;
                    case MP3_LISTENER_OPERATION_DONE:
                        listeners.get(tag).onDone(CURRENT_SONG_ID, playNext);
                        Log.d(TAG, "ON_DONE called for listener: " + tag);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // For example, with a list of three songs at index 1, the index becomes 2 and that
            // song plays; at index 2, the last one, nothing more starts.
            if (function == MP3_LISTENER_OPERATION_DONE && playNext) {
                if (mSoundcloudSongList != null && mCurrentSoundcloudIndex < (mSoundcloudSongList.size() - 1)) {
                    mCurrentSoundcloudIndex++;
                    long songId = mSoundcloudSongList.get(mCurrentSoundcloudIndex).getSongId();
                    String songUrl = SoundcloudRootFragment.getFormattedSongUrl(mSoundcloudSongList.get(mCurrentSoundcloudIndex).getSongUrl());
                    playMp3(songUrl, songId, isFestRadio);
                    Log.d(TAG, "Audio player is playing the next available song");
                    Log.d(TAG, "SongId = " + songId);
                    Log.d(TAG, "SongUrl = " + songUrl);
                }
            } else {
                if (function == MP3_LISTENER_OPERATION_READY) {
                    Log.d(TAG, "The audio listener map is empty");
                }
            }
        }
    }

    /**
     * Chooses the back stack and the target activity from the launch mode; any mode not listed
     * keeps SoundcloudActivity without a parent stack. Modes that look up a class by name throw
     * IllegalStateException when the class is not found.
     */
    private void showNewNotification(SoundcloudSong song) {
        Intent resultIntent = new Intent(mContext, SoundcloudActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        switch (PreferencesFactory.getGlobalPreferences().getLaunchMode()) {
            case DISCOVER:
                stackBuilder.addParentStack(DiscoverActivity.class);
                resultIntent = new Intent(mContext, DiscoverActivity.class);
                break;

            case LINEUP:
                stackBuilder.addParentStack(LineupTabActivity.class);
                resultIntent = new Intent(mContext, LineupTabActivity.class);
                break;

            case STARTUP_HANDLER:
                Class<?> startupHandlerClass = ClassFinder.findClass(mContext, mContext.getString(R.string.launch_startup_handler));
                if (startupHandlerClass != null) {
                    stackBuilder.addParentStack(startupHandlerClass);
                    resultIntent = new Intent(mContext, startupHandlerClass);
                } else {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_startup_handler properly defined");
                }
                break;

            case HOME:
            case WRISTBAND_WEBVIEW:
                Class<?> landingClass = ClassFinder.findClass(mContext, mContext.getString(R.string.launch_landing_activity));
                if (landingClass != null) {
                    stackBuilder.addParentStack(landingClass);
                    resultIntent = new Intent(mContext, landingClass);
                } else {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
                }
                break;

            case TIMELINE:
                Class<?> timelineClass = ClassFinder.findClass(mContext, "com.goldenvoice.coachellafest.timeline.TimelineTabActivity");
                if (timelineClass != null) {
                    stackBuilder.addParentStack(timelineClass);
                    resultIntent = new Intent(mContext, timelineClass);
                } else {
                    throw new IllegalStateException("Coachella timeline not configured");
                }
                break;

            default:
                break;
        }
        if (resultIntent != null) {
            stackBuilder.addNextIntent(resultIntent);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it each
        // time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.launcher_icon);
        builder.setContentTitle("Playing " + PreferencesFactory.getActiveAppPreferences().getFestivalName() + " radio");
        builder.setContentText(song.getSongTitle() + " by " + song.mUser.username);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotificationManager.notify(1000, builder.build());
    }

    /**
     * Cancels id 123, the id under which SongInformationFetcher posts the radio notification.
     */
    private void cancelNotification() {
        if (mNotificationMan != null) {
            mNotificationMan.cancel(123);
        }
    }

    /**
     * One radio song with its image search URL; equality ignores the image fields.
     */
    public static class RadioHistorySongItem {

        public String song;
        public String artist;
        public String album;
        public String imageUrl = null;
        public String imageSearchUrl;

        // not public, so that all song objects are built here and get the imageSearchUrl
        RadioHistorySongItem(String song, String artist, String album) {
            this.song = song;
            this.artist = artist;
            this.album = album;

            // so that we don't have to rebuild this url all the time, do it here
            if (artist != null && song != null) {
                // Values are URL-encoded: artist "Daft Punk" and song "One More Time" give
                // term=Daft+Punk+One+More+Time.
                try {
                    imageSearchUrl = ContextHelper.getApplicationContext().getString(R.string.AP_ITUNES_SEARCH_URL) + URLEncoder.encode(artist, "UTF-8") + "+" + URLEncoder.encode(song, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    imageSearchUrl = null;
                }
            } else {
                imageSearchUrl = null;
            }

            // for equals purposes
            if (this.song == null) {
                this.song = "";
            }
            if (this.artist == null) {
                this.artist = "";
            }
            if (this.album == null) {
                this.album = "";
            }
        }

        /**
         * Public way to build an item, since the constructor is package-private.
         */
        public static RadioHistorySongItem make(String song, String artist, String album) {
            return new RadioHistorySongItem(song, artist, album);
        }

        @Override
        public boolean equals(Object o) {
            boolean ans = false;
            if (o != null) {
                if (o instanceof RadioHistorySongItem) {
                    RadioHistorySongItem rhs = (RadioHistorySongItem) o;
                    if (rhs == null) {
                        ans = true;
                    } else {
                        Log.d(TAG, "LHS - song: " + song + ", artist: " + artist + ", album: " + album);
                        Log.d(TAG, "RHS - song: " + rhs.song + ", artist: " + rhs.artist + ", album: " + rhs.album);
                        // Compares song, artist and album only; imageUrl and imageSearchUrl play
                        // no part.
                        ans = song.equals(rhs.song) && artist.equals(rhs.artist) && album.equals(rhs.album);
                    }
                }
            }
            return ans;
        }

        @Override
        public int hashCode() {
            // Sum of the three field hashes, so items equal under equals always get the same hash.
            return song.hashCode() + artist.hashCode() + album.hashCode();
        }

        @Override
        public String toString() {
            return "{" + imageUrl + ", " + imageSearchUrl + "}";
        }

    }

    /**
     * setSongInfo gets null with repeat true when a fetch yields nothing; scheduleNextCheck gets a
     * Runnable that starts the next fetch, so the receiver chooses the delay.
     */
    public interface SongInformationReceiver {
        public void setSongInfo(RadioHistorySongItem songObject, boolean repeat);

        public void scheduleNextCheck(Runnable run);

        public Context getContext();
    }

    public void registerSongInformationReceiver(SongInformationReceiver recv) {
        // The phone listener is subscribed only once. Any state other than idle, such as ringing
        // or off-hook, stops the MP3 without a next track and stops the radio.
        if (mNotificationMan == null) {
            mNotificationMan = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            mTelephonyMan = (TelephonyManager) ContextHelper.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyMan.listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);

                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:

                            break;

                        default:
                            stopMp3(false);
                            mIsMp3Paused = false;
                            stopRadio();
                            break;
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Replaces any earlier receiver. A fetch chain already running keeps going and now reports
        // to this receiver, alongside the new fetch started below.
        mReceiverRef = new WeakReference<SongInformationReceiver>(recv);
        Log.d(TAG, "Song Receiver - Starting new SongInformationFetcher");
        Utils.executeSafely(new SongInformationFetcher());
    }

    /**
     * Clears the receiver only while it is still the registered one, so a screen that registered
     * since keeps its updates. A fetch chain whose receiver is cleared ends.
     */
    public void unregisterSongInformationReceiver(SongInformationReceiver recv) {
        if (mReceiverRef.get() == recv) {
            mReceiverRef.clear();
        }
    }

    private void addHistoryItem(RadioHistorySongItem item) {
        getHistory().add(0, item);
    }

    public ArrayList<RadioHistorySongItem> getHistory() {
        return mHistory;
    }

    /**
     * With an empty history, equals gets null and returns false, so the first item is never a
     * repeat.
     */
    public boolean isRadioHistorySongItemRepeated(RadioHistorySongItem songItem) {
        RadioHistorySongItem previousSongItem = getHistory().isEmpty() ? null : getHistory().get(0);
        return songItem.equals(previousSongItem);
    }

    /**
     * Background step: downloads the radio info URL and parses it with the parser chosen by the
     * parse mode. A null or empty URL, a failed download or any parse exception gives null. The
     * stream is closed in finally whether or not parsing succeeds.
     */
    private class SongInformationFetcher extends NamedAsyncTask<Object, Void, RadioHistorySongItem> {

        @Override
        protected RadioHistorySongItem doInBackground2(Object... params) {
            RadioHistorySongItem songItem = null;

            Log.d(TAG, "Song information download requested");
            String url = PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl();

            if (url != null && !url.isEmpty()) {

                InputStream is = Downloader.download(url);

                if (is == null) {
                    Log.i(TAG, "Song information download failed");
                } else {
                    Log.i(TAG, "Song information download finished");

                    RadioXmlParser parser;
                    switch (PreferencesFactory.getGlobalPreferences().getRadioParseMode()) {
                        case OSL:
                            parser = new OSLRadioXmlParser();
                            break;
                        case DEFAULT:
                        default:
                            parser = new DefaultRadioXmlParser();
                            break;

                    }
                    try {
                        songItem = parser.parse(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return songItem;
        }

        @Override
        protected void onPostExecute(RadioHistorySongItem result) {
            super.onPostExecute(result);

            SongInformationReceiver receiver = mReceiverRef.get();

            if (result == null) {
                if (receiver != null) {
                    receiver.setSongInfo(result, true);
                }
            } else {

                Log.d(TAG, "Song Receiver - Updating song info for " + result.song);

                if (!"@nonmusic".equalsIgnoreCase(result.album)) {

                    boolean isRepeat = isRadioHistorySongItemRepeated(result);

                    playingTickerText = "Radio is playing";
                    nowPlaying = "Now Playing on Radio";
                    by = "by";

                    // A new song is added to history only while a receiver exists, so songs that
                    // arrive with no receiver are not recorded.
                    if (!isRepeat) {
                        if (receiver != null) {
                            if (mNotificationMan != null && isRadioPlaying()) {
                                Notification note = new Notification(R.drawable.launcher_icon, playingTickerText, System.currentTimeMillis());

                                // Ongoing, so the user cannot swipe it away; it is removed by
                                // cancelNotification under the same id 123.
                                note.flags |= Notification.FLAG_ONGOING_EVENT;

                                PendingIntent intent = PendingIntent.getActivity(receiver.getContext(), 0, RadioActivity.createRadioIntent(receiver.getContext()), PendingIntent.FLAG_UPDATE_CURRENT);

                                note.setLatestEventInfo(ContextHelper.getApplicationContext(), nowPlaying, result.song + " " + by + " " + result.artist, intent);

                                mNotificationMan.notify(123, note);
                            }
                            addHistoryItem(result);
                        }
                    }
                    if (receiver != null && isRadioPlaying()) {
                        receiver.setSongInfo(result, isRepeat);
                    }
                }

                // Polling continues only while a receiver is registered and radio plays; stopping
                // radio or unregistering ends it after the current fetch.
                if (receiver != null && isRadioPlaying()) {
                    receiver.scheduleNextCheck(new Runnable() {

                        @Override
                        public void run() {
                            Utils.executeSafely(new SongInformationFetcher());
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the last StreamTitle only when no radio info URL is configured, and an empty string
     * otherwise.
     */
    public String getMostCurrentMetaData() {
        return TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()) ? metaDataSong : "";
    }

}
