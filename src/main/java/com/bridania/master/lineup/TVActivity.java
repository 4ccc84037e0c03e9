/*
 * Shows a full-screen web page whose address comes from the active app preferences, with a
 * progress bar and fade animations while pages load. The WebView starts hidden; its client reveals
 * it, fades it out and shows the loader when a page starts, then hides the loader and fades it
 * back in when the page finishes.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class TVActivity extends AnalyticActivity {

	WebView webview;
	Context myContext = this;
	WebSettings ws;
	ProgressBar loader;
	Animation myFadeOutAnimation;
	Animation myFadeInAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bonnaroo_tv_activity);

		webview = (WebView) findViewById(R.id.bonnaroo_tv_webview);
		loader = (ProgressBar) findViewById(R.id.bonnaroo_tv_progress_loader);
		loader.setVisibility(ProgressBar.VISIBLE);

		myFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha
																// from fully
																// visible to
																// invisible
		myFadeInAnimation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from
															// invisible to fully
															// visible
		myFadeOutAnimation.setDuration(700); // animation should last for 700
												// milliseconds
		myFadeInAnimation.setDuration(700);
		// Fill-after keeps each animation's last alpha, so the view stays transparent between the
		// fade-out and the fade-in.
		myFadeOutAnimation.setFillAfter(true);
		myFadeInAnimation.setFillAfter(true);

		webview.setVisibility(View.INVISIBLE);

		ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setAllowFileAccess(false);
		// Each load goes to the network instead of the cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setVerticalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.loadUrl(PreferencesFactory.getActiveAppPreferences().getYouTubeUrl());
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this same view; returning true stops the system from handling
				// them itself.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loader.setVisibility(ProgressBar.VISIBLE);
				webview.setVisibility(View.VISIBLE);
				webview.startAnimation(myFadeOutAnimation);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loader.setVisibility(ProgressBar.INVISIBLE);
				webview.startAnimation(myFadeInAnimation);
			}
		});
	}

}
