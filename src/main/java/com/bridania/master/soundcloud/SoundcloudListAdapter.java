/*
 * Binds SoundcloudSong rows into a list view, with a numbered radio layout or a play-button layout
 * chosen at construction. The song whose id matches mCurrentSongId, while the shared player is not
 * paused, is drawn as selected: highlighted number or play state plus a progress bar tinted with
 * the accent colour. refresh sets the current id and redraws every row.
 */
package com.bridania.master.soundcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the Soundcloud ListView.
 */
public class SoundcloudListAdapter extends SoundcloudRootAdapter {

	/**
	 * -1 marks no current song until setCurrentSongId or refresh is called.
	 */
	private long mCurrentSongId 	= -1;
	private boolean mIsFestRadio	= false;
	private boolean mShowArtistName	= false;

	public SoundcloudListAdapter(List<SoundcloudSong> songs, boolean isFestRadio, boolean showArtistName) {
		super(songs);
		mIsFestRadio = isFestRadio;
		mShowArtistName = showArtistName;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int layout;

		// The layout is picked only when a row is inflated; recycled rows keep theirs, which holds
		// because mIsFestRadio never changes after construction. The Holder caches the row's child
		// views in the tag.
		if (view == null) {
			if(mIsFestRadio) {
				layout = R.layout.soundcloud_radio_list_item;
			}
			else {
				layout = R.layout.soundcloud_list_item;
			}
			view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

			view.setTag(new Holder(view));
		}

		Holder holder = (Holder) view.getTag();

		SoundcloudSong song = getItem(position);

		if(mIsFestRadio) {
			// Rows are numbered from 1, so position 0 shows "1".
			holder.countText.setText(""+(position+1));

			if(isSongSelected(song, parent.getContext())) {
				holder.countLayout_s.setVisibility(View.VISIBLE);
				holder.countLayout_u.setVisibility(View.GONE);

				view.setBackgroundColor(Color.parseColor("#fcfcfc"));
			}
			else {
				holder.countLayout_u.setVisibility(View.VISIBLE);
				holder.countLayout_s.setVisibility(View.GONE);

				view.setBackgroundColor(Color.WHITE);
			}
		}
		else {
			// Here the play image's selected state is the inverse of the song's: true for every
			// row except the playing one. The background is white either way.
			if(isSongSelected(song, parent.getContext())) {
				holder.playImg.setSelected(false);

				view.setBackgroundColor(Color.WHITE);
			}
			else {
				holder.playImg.setSelected(true);

				view.setBackgroundColor(Color.WHITE);
			}
		}

		// The cast assumes the progress drawable is a LayerDrawable; only its progress layer is
		// tinted, with SRC_ATOP.
		Drawable drawableProgress = holder.progressBar.getProgressDrawable();

		((LayerDrawable) drawableProgress).findDrawableByLayerId(android.R.id.progress)
				.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);

		if(isSongSelected(song, parent.getContext())) {                    
			holder.progressBar.setProgress(0);
			holder.progressBar.setSecondaryProgress(0);

			// The bar uses a fixed scale of 320 for the song's stored progress; its tag records
			// the song id on the selected row only.
			holder.progressBar.setMax(320);
			holder.progressBar.setProgress(song.getProgress());
			holder.progressBar.setTag(song.getSongId());
		}
		else {
			holder.progressBar.setProgress(0);
		}

		holder.radioTitle.setText(song.getSongTitle());

		if (mShowArtistName) {
			holder.radioArtist.setVisibility(View.VISIBLE);
			// Upper-cased with the device locale, so this needs the song's username to be
			// non-null.
			holder.radioArtist.setText(song.mUser.username.toUpperCase(Locale.getDefault()));
		} else {
			holder.radioArtist.setVisibility(View.GONE);
		}

		return view;
	}

	private boolean isSongSelected(SoundcloudSong song, Context context) {
		Log.d("Soundcloud", "ListAdapter - isSongSelected: mCurrentSongId="+mCurrentSongId);
		
		// A song counts as selected only while it is current and the player is not paused, so
		// pausing clears the highlight on the next redraw.
		return song.getSongId() == mCurrentSongId && !AudioPlayer.getInstance(context).isMp3Paused();
	}

	public void setCurrentSongId(long currentSongId) {
		mCurrentSongId = currentSongId;
	}

	/**
	 * Redraws all rows, since both the old and the new current row must change.
	 */
	public void refresh(long currentSongId) {
		setCurrentSongId(currentSongId);
		notifyDataSetChanged();
	}
}
