/*
 * Hosts the watch-and-listen tabs in a pager and acts as the callback for both radio fragments.
 * buildFragmentParams reads the watch/listen mode, the video client mode and the two stream URLs
 * from the active preferences and picks the tabs. Web tabs get their URL through
 * buildWebviewFragmentParam. The tune-in and history taps from the fragments open an external
 * viewer and RadioHistoryActivity.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class WatchAndListenTabActivity extends PagerActivity implements RadioFragment.Callback, WatchAndListenRadioFragment.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.watch_title);

		final SimpleFragmentPagerAdapter pagerAdapter = new SimpleFragmentPagerAdapter(this, buildFragmentParams());
		setPagerAdapter(pagerAdapter);
	}

	private List<SimpleFragmentPagerAdapter.FragmentParams> buildFragmentParams() {
		final List<SimpleFragmentPagerAdapter.FragmentParams> params = new ArrayList<SimpleFragmentPagerAdapter.FragmentParams>();

        final AppPreferences.WatchListenMode watchListenMode = PreferencesFactory.getActiveAppPreferences().getWatchListenMode();
		final AppPreferences.VideoClientMode videoClientMode = PreferencesFactory.getActiveAppPreferences().getVideoClientMode();
		final String ustreamUrl = PreferencesFactory.getActiveAppPreferences().getUStreamUrl();
		final String youtubeUrl = PreferencesFactory.getActiveAppPreferences().getYouTubeUrl();

		// VIDEO_VIDEO gives two web tabs, YouTube then UStream, with the UStream tab tagged
		// "radio"; any other mode gives the RadioFragment tab first plus one video tab.
		if (watchListenMode == AppPreferences.WatchListenMode.VIDEO_VIDEO) {
			params.add( buildWebviewFragmentParam(getString(R.string.watch_youtube), "video", youtubeUrl) );
			params.add( buildWebviewFragmentParam(getString(R.string.watch_ustream), "radio", ustreamUrl) );

		} else {
			params.add(new SimpleFragmentPagerAdapter.FragmentParams(RadioFragment.class, getString(R.string.watch_radio), "radio"));

			// Only USTREAM picks the UStream URL; every other client mode uses YouTube.
			if (videoClientMode != AppPreferences.VideoClientMode.USTREAM) {
				params.add( buildWebviewFragmentParam(getString(R.string.watch_youtube), "video", youtubeUrl) );
			} else {
				params.add( buildWebviewFragmentParam(getString(R.string.watch_ustream), "video", ustreamUrl) );
			}
		}

		return params;
	}
	
	private SimpleFragmentPagerAdapter.FragmentParams buildWebviewFragmentParam(String title, String tag, String url) {
		final Bundle args = new Bundle();
		// The web fragment is handed its URL under this "webview_url" argument key.
		args.putString("webview_url", url);
		
		return new SimpleFragmentPagerAdapter.FragmentParams(WebFragment.class, title, tag, args);
	}

	@Override
	public void onPlayStarted() {	}

	@Override
	public void onClickHistory() {
		startActivity(new Intent(this, RadioHistoryActivity.class));
	}

	@Override
	public void onClickTuneIn() {
		// Opens the banner URL with ACTION_VIEW, leaving it to whatever app handles that URI.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferencesFactory.getActiveAppPreferences().getRadioBannerUrl())));
	}

}
