/*
 * Binds the radio's played songs to rows of cover, song, artist and album, reusing rows through a
 * Holder. A song with an imageUrl has its cover bound through the BitmapCache. A song with only an
 * imageSearchUrl starts one ArtworkTask, which writes the found URL into the song object and
 * redraws the list, so the next bind takes the imageUrl branch. The song list and its items are
 * shared with the caller and are changed in place.
 */
package com.bridania.master.radio.history;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the songs the radio has played, newest first, with cover art looked up through each
 * song's imageSearchUrl. When play search is on, tapping a row searches the song in the store.
 */
public class RadioHistoryAdapter extends BaseAdapter {
    private static final String TAG = RadioHistoryAdapter.class.getSimpleName();

    private final FragmentActivity mActivity;
    private final ArrayList<AudioPlayer.RadioHistorySongItem> mItems;
    private final BitmapCache mBitmapCache = new BitmapCache();
    /**
     * Songs whose cover has been asked for, so each is looked up once.
     */
    private final Set<AudioPlayer.RadioHistorySongItem> mLookedUp = new HashSet<AudioPlayer.RadioHistorySongItem>();

    public RadioHistoryAdapter(FragmentActivity activity, ArrayList<AudioPlayer.RadioHistorySongItem> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AudioPlayer.RadioHistorySongItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row slot rather than a particular song.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.radio_history_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final AudioPlayer.RadioHistorySongItem item = getItem(position);
        holder.song.setText(item.song);
        holder.artist.setText(item.artist);
        holder.album.setText(item.album);

        // The image view's tag belongs to BitmapCache, which uses it to drop late results.
        holder.image.setTag(null);
        // The placeholder goes in first, so a recycled row never shows the previous song's cover
        // while its own loads or when it has none.
        holder.image.setImageResource(R.drawable.radio_album_placeholder);
        if (item.imageUrl != null) {
            mBitmapCache.bindImage(item.imageUrl, holder.image);
        } else if (item.imageSearchUrl != null && mLookedUp.add(item)) {
            Utils.executeSafely(new ArtworkTask(item));
        }

        // The preference is read on every bind, so a changed setting applies as rows are redrawn.
        if (PreferencesFactory.getActiveAppPreferences().isRadioHistoryPlaySearchEnabled()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.searchOnPlay(mActivity, item.artist, item.song);
                }
            });
        } else {
            // setOnClickListener makes a view clickable even when given null, so
            // setClickable(false) must follow it; otherwise a recycled row would still react to
            // taps.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }

        return convertView;
    }

    private static class Holder {
        final ImageView image;
        final TextView song;
        final TextView artist;
        final TextView album;

        Holder(View v) {
            image = (ImageView) v.findViewById(R.id.radio_history_item_image);
            song = (TextView) v.findViewById(R.id.radio_history_item_song);
            artist = (TextView) v.findViewById(R.id.radio_history_item_artist);
            album = (TextView) v.findViewById(R.id.radio_history_item_album);
        }
    }

    /**
     * Reads the first result's artworkUrl100 from the search answer into the song's imageUrl,
     * then redraws the list.
     */
    private class ArtworkTask extends AsyncTask<Void, Void, String> {
        private final AudioPlayer.RadioHistorySongItem mItem;

        ArtworkTask(AudioPlayer.RadioHistorySongItem item) {
            mItem = item;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                InputStream in = Downloader.download(mItem.imageSearchUrl);
                // A null stream from the downloader counts as no answer and yields null.
                byte[] data = in != null ? Utils.streamToArray(in) : null;
                if (data != null) {
                    // The answer is decoded as UTF-8 JSON; a missing or empty results array means
                    // no cover.
                    JSONArray results = new JSONObject(new String(data, "UTF-8")).optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        // optString falls back to null for a missing field, and an empty string is
                        // treated the same way.
                        String url = results.getJSONObject(0).optString("artworkUrl100", null);
                        return url == null || url.isEmpty() ? null : url;
                    }
                }
            } catch (Exception e) {
                // Any failure, whether network or parsing, is logged and yields null, which leaves
                // the placeholder in place.
                Log.e(TAG, "Cover lookup failed for " + mItem.imageSearchUrl, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            // On null the song stays in mLookedUp, so it keeps the placeholder and is not looked
            // up again while this adapter lives.
            if (imageUrl != null) {
                mItem.imageUrl = imageUrl;
                // Runs on the main thread; redrawing makes getView bind the new imageUrl through
                // the BitmapCache.
                notifyDataSetChanged();
            }
        }
    }
}
