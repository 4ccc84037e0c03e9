package com.bridania.master.soundcloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Soundcloud: Contains 2 fragments. 1 for radio and 1 for playlists.
 */
public class SoundcloudActivity extends PagerActivity implements SoundcloudRadioFragment.SoundcloudRadioCallback, SoundcloudRootFragment.Callback {

	public static final String TAG = SoundcloudActivity.class.getSimpleName();

    private String soundcloudUser;
    private SoundcloudType soundcloudType;
    private ArrayList<SoundcloudSong> songList;

    /**
     * RADIO loads the festival's playlist, user tracks or stream; ARTIST loads the tracks of
     * soundcloudUser.
     */
    public enum SoundcloudType{RADIO, ARTIST};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setTabStripVisible(true);
        setDrawerAllEnabled(false);
        setTitle("SoundCloud");

        // Both extras must be present in the launching intent.
        this.soundcloudUser = BundleChecker.getExtraOrThrow("soundcloud_user", String.class, getIntent().getExtras());
        this.soundcloudType = BundleChecker.getExtraOrThrow("soundcloud_type", SoundcloudType.class, getIntent().getExtras());

        AudioPlayer.setCurrentType(this.soundcloudType);

        setPagerAdapter(buildAdapter());

        // If the player holds another user or none, the activity opens on the list tab (index 1)
        // instead of the radio tab.
        if(AudioPlayer.getCurrentUser() == null || !AudioPlayer.getCurrentUser().equals(this.soundcloudUser)) {
            getViewPager().setCurrentItem(1); // jump to list
        }

        if(soundcloudType == SoundcloudType.RADIO){
            setTitle(R.string.radio_title);
        }

        // Created before the task starts, because the task fills this list and onPostExecute
        // broadcasts it.
        songList = new ArrayList<>();
        Utils.executeSafely(new SoundCloudDataUpdater(this));
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Before returning the intent, this may stop the shared player and reset it for the user. A
     * null user is handled like the current user. For that user, playback continues if an mp3 is
     * playing or the player is in a non-RADIO mode; otherwise it is stopped and reset.
     */
    public static Intent buildIntent(Context context, SoundcloudType type, String user) {
        
		Intent i = new Intent(context, LaunchManager.getSoundcloudClass(context));
		i.putExtra("soundcloud_type", SoundcloudType.RADIO);
		i.putExtra("soundcloud_user", user);

        if(user == null || user.equals(AudioPlayer.getCurrentUser())) {
            

            if(AudioPlayer.getInstance(context).isMp3Playing()){
                // Do nothing
            }
            else if(AudioPlayer.getInstance(context).getCurrentType() != null && !AudioPlayer.getInstance(context).getCurrentType().equals(SoundcloudType.RADIO)) {
                // Do nothing
            }
            else{
                AudioPlayer.getInstance(context).stopMp3(false);
                AudioPlayer.resetPlayerWithNewUser(user);
            }

        } else {
            AudioPlayer.getInstance(context).stopMp3(false);
            AudioPlayer.resetPlayerWithNewUser(user);
        }
        
        return i;
    }

    /**
     * Artist variant. For the current or a null user, playback continues only if the player is in
     * a mode other than ARTIST. A different user, or an ARTIST or unset mode, stops and resets the
     * player.
     */
    public static Intent createArtistIntent(Context context, String user) {

        Intent i = new Intent(context, SoundcloudActivity.class);
        i.putExtra("soundcloud_type", SoundcloudType.ARTIST);
        i.putExtra("soundcloud_user", user);

        if(user == null || user.equals(AudioPlayer.getCurrentUser())) {
            if(AudioPlayer.getInstance(context).getCurrentType() != null && !AudioPlayer.getInstance(context).getCurrentType().equals(SoundcloudType.ARTIST)) {
                // Do nothing
            }
            else{
                AudioPlayer.getInstance(context).stopMp3(false);
                AudioPlayer.resetPlayerWithNewUser(user);
            }

        } else {
            AudioPlayer.getInstance(context).stopMp3(false);
            AudioPlayer.resetPlayerWithNewUser(user);
        }

        return i;
    }

    public SimpleFragmentPagerAdapter buildAdapter() {
        return new SimpleFragmentPagerAdapter(this, getAdapterFragmentParams());
    }

    public List<SimpleFragmentPagerAdapter.FragmentParams> getAdapterFragmentParams() {
        List<SimpleFragmentPagerAdapter.FragmentParams> fragmentParams = new ArrayList<>();

        // Both tabs receive this same bundle.
        Bundle rootArgs = new Bundle();

        if(this.soundcloudType == SoundcloudType.RADIO) {
            rootArgs.putBoolean(SoundcloudRootFragment.ARG_IS_FEST_RADIO, true);
        } else {
            rootArgs.putBoolean(SoundcloudRootFragment.ARG_IS_FEST_RADIO, false);
        }

        rootArgs.putString(SoundcloudRootFragment.ARG_SOUNDCLOUD_USER, this.soundcloudUser);

        fragmentParams.add(
                new SimpleFragmentPagerAdapter.FragmentParams(
                        SoundcloudRadioFragment.class,
                        getString(R.string.soundcloud_radio_title),
                        "Radio",
                        rootArgs));

        fragmentParams.add(
                new SimpleFragmentPagerAdapter.FragmentParams(
                        SoundcloudListFragment.class,
                        getString(R.string.soundcloud_list_title),
                        "List",
                        rootArgs));

        return fragmentParams;
    }

    @Override
    public void onClickListButton() {
        // Moves to the next tab; from the radio tab (0) this is the list (1).
        setSelectedNavigationIndex(getSelectedNavigationIndex() + 1);
    }

    @Override
    public void onEmptySongList() {
        Toast.makeText(this, R.string.soundcloud_connection_error, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateSong(long currentSongId) {
        // Tells the pager fragments which song id is now current.
        Intent i = new Intent("com.bridania.master.soundcloud.action.SONG_RECEIVE");
        i.putExtra("soundcloud_song_id", currentSongId);
        Log.d(TAG, "onUpdateSong() - sending broadcast to fragments");
        sendBroadcast(i);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the first tab before it leaves the activity.
        if (getViewPager().getCurrentItem() != 0) {
            getViewPager().setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /*======================= DATA/UTILITY FUNCTIONS ========================*/
    private class SoundCloudDataUpdater extends AsyncTask<Object, Void, Void> {

        private String clientId;
        private String secretToken;
        private String baseUrl;

        public SoundCloudDataUpdater(Context c) {
            this.clientId = PreferencesFactory.getGlobalPreferences().getSoundCloudId();
            this.secretToken = PreferencesFactory.getActiveAppPreferences().getSoundCloudSecretToken();
            this.baseUrl = c.getString(R.string.AP_SOUNDCLOUD_API_URL) + "/resolve.json?url=";

        }

        @Override
        protected Void doInBackground(Object... params) {
            String festStreamUrl = PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl();
            String festUsername = PreferencesFactory.getActiveAppPreferences().getSoundcloudRadioUsername();

            // ARTIST resolves the user's track list, or the festival stream URL when the user is
            // null or empty.
            if(SoundcloudActivity.this.soundcloudType == SoundcloudType.ARTIST) {

                if(SoundcloudActivity.this.soundcloudUser != null && !"".equalsIgnoreCase(SoundcloudActivity.this.soundcloudUser)) {
                    this.baseUrl = baseUrl + SoundcloudActivity.this.soundcloudUser + "/tracks&client_id=" + clientId;
                }
                else {
                    this.baseUrl = baseUrl + festStreamUrl + "&client_id=" + clientId;
                }
            }
            else {

                // RADIO tries these in order: the playlist endpoint with the secret token and
                // festUsername in the path, then the festival user's tracks, then the stream URL.
                if(secretToken != null && !"".equalsIgnoreCase(secretToken)) {
                    this.baseUrl = getString(R.string.AP_SOUNDCLOUD_API_URL) + "/playlists/" + festUsername + ".json?secret_token=" + secretToken + "&client_id=" + clientId;
                }
                else if(festUsername != null && !"".equalsIgnoreCase(festUsername)) {
                    this.baseUrl = baseUrl + "http://soundcloud.com/" + festUsername + "/tracks&client_id=" + clientId;
                }
                else {
                    this.baseUrl = baseUrl + festStreamUrl + "&client_id=" + clientId;
                }
                
            }

            // the url carries the secret token and client id, so it is not logged
            Log.d(TAG, "Fetching soundcloud data");

            // Null means the download failed. songList is then left unchanged and still broadcast.
            String jsonData = Utils.downloadString(baseUrl);
            if(jsonData == null) {
                Log.e(TAG, "SoundCloudData download failed for "+soundcloudUser);
            } else {
                Log.d("Soundcloud", "Soundcloud track listing downloaded successfully: " + jsonData);

                JSONArray jsonList;
                try {
                    // The response is either a bare track array or an object holding the array
                    // under "tracks". If neither parses, songList is left unchanged.
                    jsonList = new JSONArray(jsonData);
                } catch(JSONException e) {
                    try {
                        jsonList = new JSONObject(jsonData).getJSONArray("tracks");
                    } catch(JSONException ej) {
                        ej.printStackTrace();
                        return null;
                    }
                }
                try {
                    // The list is cleared before refilling. A JSONException partway through keeps
                    // the tracks added up to that point.
                    songList.clear();
                    for(int x = 0; x < jsonList.length(); x++) {
                        JSONObject song_data = jsonList.getJSONObject(x);

                        // A track with no "streamable" field counts as streamable; only an
                        // explicit false is skipped.
                        if(!song_data.optBoolean("streamable", true)) {
                            continue;
                        }

                        SoundcloudSong song = new SoundcloudSong();

                        song.setSongId(song_data.getLong("id"));
                        // duration is in milliseconds: 215432 gives 215 seconds.
                        song.setSongLength((int) Math.floor(song_data.getLong("duration")/1000));
                        song.setSongTitle(song_data.getString("title"));
                        song.setSongUrl(song_data.getString("stream_url"));
                        song.setSongImageUrl(song_data.getString("artwork_url"));
                        // Popularity is favorites plus comments, with a missing count as 0, e.g.
                        // 12 + 3 = 15.
                        song.setSongPopularity(song_data.optInt("favoritings_count", 0) + song_data.optInt("comment_count", 0));
                        song.setSongDate(Utils.getTimeFromSoundCloud(song_data.getString("created_at")));

                        // "user" is optional; without it the mUser fields keep their defaults.
                        JSONObject song_user_data = song_data.optJSONObject("user");

                        if(song_user_data != null) {
                            song.mUser.username = song_user_data.optString("username");
                            song.mUser.uri = song_user_data.optString("uri");
                            song.mUser.avatar_url = song_user_data.optString("avatar_url");
                        }

                        songList.add(song);
                    }

                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void foo) {
            super.onPostExecute(foo);

            Log.d(TAG, "Sending broadcast intent");

            Intent i = new Intent("com.bridania.master.soundcloud.action.DATA_RECEIVE");
            i.putExtra("soundcloud_data_flag", true);
            i.putParcelableArrayListExtra("soundcloud_song_list", songList);
            sendBroadcast(i);
        }

    }

}
