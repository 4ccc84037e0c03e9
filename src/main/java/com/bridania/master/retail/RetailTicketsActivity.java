/*
 * Shows the retail store URL from the active app preferences in a WebView that fills the screen,
 * with JavaScript and built-in zoom controls turned on.
 */
package com.bridania.master.retail;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class RetailTicketsActivity extends AnalyticActivity  {
	
	/*
	 * Webviews *
	 */
	private WebView mWebView;
	final SSLErrorIgnoreClient mWebClient = new SSLErrorIgnoreClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = PreferencesFactory.getActiveAppPreferences().getRetailStoreUrl();
		
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Starts the page at 30 percent scale, zoomed out, so more of it fits on screen before the
		// user zooms in.
		mWebView.setInitialScale(30);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		setContentView(mWebView);
		mWebView.loadUrl(url);
	}
	
	/**
	 * On any SSL certificate error this client cancels the handler, so the page load stops instead
	 * of proceeding.
	 */
	private class SSLErrorIgnoreClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}
}
