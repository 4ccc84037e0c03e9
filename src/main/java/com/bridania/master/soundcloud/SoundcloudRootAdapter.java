/*
 * Adapts a list of SoundCloud songs for an AdapterView. The count, items and ids are read straight
 * from the list held by reference, so changes to that list show up on the next call. Holder caches
 * a row's child views, looked up once by id. getView returns null, so this class builds no rows
 * itself.
 */
package com.bridania.master.soundcloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.view.FestImageView;

import java.util.List;

public class SoundcloudRootAdapter extends LifeCycleAdapter {
	/**
	 * Kept as given, not copied, so it is shared with the caller.
	 */
	private List<SoundcloudSong> songList;

	public SoundcloudRootAdapter(List<SoundcloudSong> songList) {
		this.songList = songList;
	}

	@Override
	public int getCount() {
		return songList.size();
	}
	
	@Override
	public SoundcloudSong getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return songList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the song's id rather than its position, so an item-click listener receives the
		// song id as its id argument.
		return songList.get(position).getSongId();
	}

    /**
     * Fields whose ids are absent from a given row layout stay null.
     */
    protected class Holder {
        public FestImageView playImg;
        public TextView title;
        public TextView duration;
        public TextView played;
		public TextView radioTitle;
		public TextView radioArtist;
		public TextView countText;
		public ImageView playingIcon;
		public RelativeLayout countLayout_s;
		public RelativeLayout countLayout_u;
		public ProgressBar progressBar;
        
        public Holder(View v) {
            playImg = (FestImageView) v.findViewById(R.id.soundcloud_list_item_play_img);
            title = (TextView) v.findViewById(R.id.soundcloud_title);
            duration = (TextView) v.findViewById(R.id.soundcloud_song_duration);
            played = (TextView) v.findViewById(R.id.soundcloud_song_duration_played);
			radioTitle = (TextView) v.findViewById(R.id.title_text);
			radioArtist = (TextView) v.findViewById(R.id.artist_text);
			countText = (TextView) v.findViewById(R.id.count_text);
			playingIcon = (ImageView) v.findViewById(R.id.count_playing_img);
			countLayout_s = (RelativeLayout) v.findViewById(R.id.count_holder_s);
			countLayout_u = (RelativeLayout) v.findViewById(R.id.count_holder_u);
			progressBar = (ProgressBar) v.findViewById(R.id.soundcloud_list_item_progress_bar);
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
