/*
 * Static helpers for the rest of the app: closing and reading streams, downloading over HTTP with
 * Apache's DefaultHttpClient or HttpURLConnection, decoding bitmaps with options that depend on
 * the API level, formatting and parsing times in a given time zone, escaping HTML text, showing
 * dialogs and routing special launch intents. Most methods are independent and report failure by
 * returning null, 0, false or an empty string rather than throwing. The one piece of shared state
 * is htmlTextArray: escapeHtmlContent replaces it, addBioSubstring appends to it and
 * getAllBioStrings joins it, so these three must run in that order and calls from different
 * threads must not overlap.
 */
package com.bridania.master.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.PlaceDao;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Utils {

	/**
	 * Private so the class is only used through its static members.
	 */
	private Utils() {}

	private final static String TAG = Utils.class.getSimpleName();
	/**
	 * Scratch list of HTML segments, replaced on each escapeHtmlContent call and read back by
	 * getAllBioStrings.
	 */
	private static ArrayList<String> htmlTextArray;
	/**
	 * Filled from string resources on every showNoNetworkDialog call, so these hold the last
	 * strings shown.
	 */
	private static String noConnection;
	private static String noData;
	private static String ok; 

	/**
	 * Null-safe close that swallows the IOException, for use in finally blocks.
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes bmp as a JPEG into a public external directory named after the festival, asks the
	 * media scanner to index it and returns its file URI as a string, or null if any IOException
	 * occurs; quality is passed straight to Bitmap.compress, which takes 0 to 100.
	 */
	public static String addToMediaStore(Context context, Bitmap bmp, int quality) {
		Log.d(TAG, "Saving bitmap to store: " + bmp);
		String uri = null;
		try {
			File path = new File(Environment.getExternalStoragePublicDirectory(PreferencesFactory.getGlobalPreferences().getFestivalName()).getAbsoluteFile().getAbsolutePath());

			// mkdir creates only the last directory level and returns false if it already exists;
			// the result is ignored, so a missing directory shows up as an IOException from
			// FileOutputStream instead.
			path.mkdir();

			// create path for compressing
			String fileName = System.currentTimeMillis() + ".jpg";
			// The name is the current time in milliseconds, so two saves in the same millisecond
			// share one file name.
			File imageFile = new File(path, fileName);

			// write compressed bmp to path
			FileOutputStream out = new FileOutputStream(imageFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// set uri
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(imageFile);
			mediaScanIntent.setData(contentUri);
			// The scan broadcast makes the new file appear in gallery apps without waiting for a
			// full media scan.
			context.sendBroadcast(mediaScanIntent);
			uri = contentUri.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback so drawables stop
	 * referring to their views, and recursing into children before removeAllViews empties the
	 * group.
	 */
	public static void unbindDrawables(View view)
	{
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because it throws UnsupportedOperationException from
		// removeAllViews; its children are managed by its adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView<?>))
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Returns the body stream only for a 200 response and null otherwise; every exception is
	 * logged, never thrown. The client is not shut down here because the returned stream still
	 * reads from its connection, so the caller owns the stream and must close it. Both timeouts
	 * are 90 seconds, from getHttpConnectionParams.
	 */
	public static InputStream download(String url) {
		InputStream remoteStream = null;
		if (url == null) {
			Log.e(TAG, "Requested a null address download");
		} else {
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpConnectionParams());
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Only handle a successful response
					remoteStream = httpResponse.getEntity().getContent();
				}
			} catch (ConnectTimeoutException e) {
				Log.e(TAG, "Connection timeout", e);
			} catch (java.net.SocketTimeoutException e) {
				Log.e(TAG, "Data timeout", e);
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
			} catch (Exception e) {
				Log.e(TAG, "Unknown exception while downloading " + url, e);
				e.printStackTrace();
			}
		}
		return remoteStream;
	}

	/**
	 * Reads the whole entity into a String for any status code, not only 200, and returns null
	 * when there is no entity or a protocol or IO error occurs.
	 */
	public static String downloadString(String url) {
		HttpClient httpclient = new DefaultHttpClient(Utils.getHttpConnectionParams());
		// Prepare a request object
		HttpGet httpget = new HttpGet(url);

		// Execute the request
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);

			// Get hold of the response entity
			HttpEntity entity = response.getEntity();

			// If the response does not enclose an entity, there is no need
			// to worry about connection release

			if (entity != null) {
				// EntityUtils picks the charset from the Content-Type header, falling back to
				// ISO-8859-1 when none is given.
				return EntityUtils.toString(entity);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the body has been read into the return value, so closing the connections
			// cannot cut the read short.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	// Delegates to the platform's default hostname verification
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Returns an input stream for address, or null if the URL is malformed or any IO step fails.
	 * For https the connection is used as opened; for any other protocol it checks the status
	 * first and follows a single 301, 302 or 303 by hand.
	 */
	public static InputStream downloadHttps(String address) {
		InputStream remoteStream = null;
		try {
			URL url = new URL(address);
			HttpURLConnection connection;
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				connection = https;
			} else {

				connection = (HttpURLConnection) url.openConnection();
				boolean redirect = false;
				// getResponseCode sends the request, so the status is known before any redirect
				// decision.
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					if (status == HttpURLConnection.HTTP_MOVED_TEMP
							|| status == HttpURLConnection.HTTP_MOVED_PERM
							|| status == HttpURLConnection.HTTP_SEE_OTHER)
						redirect = true;
				}
				// HttpURLConnection follows redirects on its own only within the same protocol, so
				// this manual step covers a Location that switches protocol, such as http to
				// https; only one hop is followed.
				if (redirect) {
					String newUrl = connection.getHeaderField("Location");
					connection = (HttpURLConnection) new URL(newUrl).openConnection();
				}
			}
			remoteStream = connection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return remoteStream;
	}

	/**
	 * True whenever an active network is reported, even one not yet connected; hasNetwork also
	 * requires it to be connected or connecting.
	 */
	private static boolean isNetworkAvailable(Context ctxt) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * First checks for an active network, then makes a real request to a fixed address and returns
	 * true only on a 200 reply. This blocks the calling thread for the whole request, so it must
	 * run off the main thread, where newer Android versions throw NetworkOnMainThreadException.
	 */
	public static boolean hasActiveInternetConnection(Context context) {
		if (isNetworkAvailable(context)) {

			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				// Asks the server to close the connection after this one probe instead of keeping
				// it alive.
				urlc.setRequestProperty("Connection", "close");
				// Only the connect phase is limited to 1.5 seconds; the read that getResponseCode
				// does has no timeout set here.
				urlc.setConnectTimeout(1500);
				urlc.connect();
				return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
			} catch (IOException e) {
				Log.e(TAG, "Error checking internet connection", e);
			}
		} else {
			Log.d(TAG, "No network available!");
		}
		return false;
	}

	/**
	 * Returns null for null input, data BitmapFactory cannot decode, or when decoding runs out of
	 * memory; the OutOfMemoryError is caught so the caller just sees null.
	 */
	public static Bitmap decodeArray(byte[] data) {
		Bitmap bmp = null;
		if (data != null) {
			try {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, getBitmapOptionsBasedOnResourceStarvedMode());
			} catch (OutOfMemoryError oom) {
			}
		}
		return bmp;
	}

	/**
	 * Same null rules as decodeArray; the stream is left open for the caller to close.
	 */
	public static Bitmap decodeStream(InputStream is) {
		Bitmap bmp = null;
		if (is != null) {
			try {
				bmp = BitmapFactory.decodeStream(is, null, getBitmapOptionsBasedOnResourceStarvedMode());
			} catch (OutOfMemoryError oom) {
			}
		}
		return bmp;
	}
	
	/**
	 * A new SimpleDateFormat is built on each call because the class is not thread safe. A null
	 * tzStr means UTC, and an ID that TimeZone does not know falls back to GMT. For example "h:mm
	 * a", 0 and "UTC" give "12:00 AM" in an English locale.
	 */
	public static String getFormattedTimeString(String stringFormat, long timeInMillis, String tzStr) {	
		if (tzStr == null) {
			tzStr = "UTC";
		}

		SimpleDateFormat format;
		format = new SimpleDateFormat(stringFormat, Locale.getDefault());

		format.setTimeZone(TimeZone.getTimeZone(tzStr));

		Date date = new Date(timeInMillis);
		
		return format.format(date);
	}

	public static String getHhMmXM(long time, String tzStr){
		return getFormattedTimeString("h:mm a", time, tzStr);
	}
	
	public static String getHhXM(long time, String tzStr) {
		return getFormattedTimeString("h a", time, tzStr);
	}

	public static String getReviewDate(long time, String tzStr) {
		return getFormattedLocaleTimeString(time, tzStr);
	}
	
	public static String getReviewDateWeather(long time, String tzStr) {
		return getFormattedLocaleTimeString(time, tzStr);
	}
	
	/**
	 * Formats time as MM/dd/yy in timeZone and parses it back in the same zone, which drops the
	 * time of day and leaves midnight of that day; the device's short date format then renders it.
	 * Unlike getFormattedTimeString there is no UTC default, so timeZone must not be null.
	 */
	public static String getFormattedLocaleTimeString(long time, String timeZone) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

		Date date = new Date(time);
		String dateString = simpleDateFormat.format(date);

		try {
			date = simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ContextHelper.getApplicationContext());
		return dateFormat.format(date);
	}

	public static String getNewsDate(long time, String tzStr) {
		return getFormattedTimeString("MMMM dd, yyyy", time, tzStr);
	}

	public static String getYear(long time, String tzStr) {
		return getFormattedTimeString("yyyy", time, tzStr);
	}

	public static String getReviewTime(long time, String tzStr) {
		return getFormattedTimeString("MM/dd/yy", time, tzStr);
	}

	/**
	 * Returns 0 both for a null string and for a parse failure, so callers cannot tell those apart
	 * from the epoch itself.
	 */
	private static long getTimeFromFormatString(String timeStr, String format, String tzStr) {
		long result = 0;

		if (timeStr != null) {
			Date date = getDateFromFormatString(timeStr, format, tzStr);
			if (date != null) {
				result = date.getTime();
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a null string or on ParseException. DateFormat.parse(String) may stop
	 * before the end of the text, so trailing characters are ignored.
	 */
	private static Date getDateFromFormatString(String timeStr, String format, String tzStr) {
		Date result = null;

		if (timeStr != null) {
			try {
				if (tzStr == null) {
					tzStr = "UTC";
				}

				SimpleDateFormat simpleDateFormat;
				simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

				TimeZone timeZone;
				timeZone = TimeZone.getTimeZone(tzStr);
				simpleDateFormat.setTimeZone(timeZone);
				
				result = simpleDateFormat.parse(timeStr);
			} catch( ParseException e) {
				Log.e(TAG, "getTimeFromTwitterSearchTime error", e);
			}
		}
		
		return result;
	}
	
	public static Date getTimeFromSoundCloud(String timeCode) {
		// The Z pattern letter reads a numeric offset such as +0000 from the text, which takes
		// precedence over the UTC default set for a null zone.
		return getDateFromFormatString(timeCode, "yyyy/MM/dd HH:mm:ss Z", null);
	}

	public static long getTimeInMillis(String timeCode) {
		// Here 'Z' is quoted, so it is a literal character rather than a zone; the UTC default
		// from the null zone is what makes the time read as UTC, and exactly the millisecond field
		// is expected.
		return getTimeFromFormatString(timeCode, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null);
	}

	/**
	 * Integer division truncates, so partial minutes are dropped. The result starts with a space:
	 * 90 minutes ahead gives hours 1 and minutes 90 minus 60, which is 30, so " 1HR 30MIN";
	 * exactly 60 minutes gives " 1HR "; 45 minutes gives " 45MIN".
	 */
	public static String getPreciseTimeUntil(long futureTime) {
		final long curTime = TimeUtils.getCurrentTime();
		String result = " ";
		long timeDiffInMinutes = (futureTime - curTime) / (1000 * 60);
		long timeDiffInHours = (futureTime - curTime) / (1000 * 60 * 60);
		final long difference = futureTime - curTime;
		Log.d(TAG, "Timezone, difference = " + difference);

		// Since one hour implies sixty minutes, this amounts to less than one minute ahead; times
		// in the past also land here and return null.
		if (timeDiffInHours < 1 && timeDiffInMinutes < 1) {
			return null;
		}

		if (timeDiffInHours > 0L) {
			result += timeDiffInHours + "HR ";
		}

		if (timeDiffInHours >= 1) {
			timeDiffInMinutes = timeDiffInMinutes - (timeDiffInHours * 60);
			Log.d(TAG, "hours = " + timeDiffInHours + ", minutes = " + timeDiffInMinutes);
		}

		Log.d(TAG, "hours = " + timeDiffInHours + ", minutes = " + timeDiffInMinutes);

		if (timeDiffInMinutes > 0L) {
			result += timeDiffInMinutes + "MIN";
		}

		return result;
	}

	public static String getDayOfWeek(long time) {
		// Without a Locale argument the weekday name comes from the default locale, in the current
		// exposition's time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(ExpositionManager.getCurrentExposition().getTimezone()));

		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}

	public static String getDayOfWeek(long time, String timeZone) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}
	
	public static String getDayOfWeekWeather(long time) {
		// Uses the weather time zone stored in the active app preferences rather than the
		// exposition's.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(PreferencesFactory.getActiveAppPreferences().getWeatherTimezone()));

		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}

	public static String getMonthDay(long time) {
		return getFormattedTimeString("MMMM d", time, null);
	}

	/**
	 * Artist and song are each URI-encoded and joined with "+" as the query.
	 */
	public static void searchOnPlay(Context context, String artistName, String songName) {

		String searchUrlFormat = "https://market.android.com/search?q=%s+%s&c=music&featured=MUSIC_STORE_SEARCH";
		Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(searchUrlFormat, Uri.encode(artistName), Uri.encode(songName))));
		// NEW_TASK lets this start from a non-activity context.
		shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(shopIntent);
	}

	/**
	 * The first URI is replaced by setData, and search is appended as given. With no NEW_TASK
	 * flag, context should be an Activity.
	 */
	public static void searchAppOnPlay(Context context, String search) {
		Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://music"));
		shopIntent.setData(Uri.parse("market://search?q=" + search));
		context.startActivity(shopIntent);
	}

	/**
	 * Reads in 1 KB chunks and closes the input stream in every case. Null input, any exception or
	 * an OutOfMemoryError gives null, and any partly read data is discarded.
	 */
	public static byte[] streamToArray(InputStream inputStream) {
		byte[] outputBytes = null;
		if (inputStream != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[1024];

			try {
				while ((nRead = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, nRead);
				}
				outputStream.flush();
				outputBytes = outputStream.toByteArray();

			} catch (Exception e) {
			} catch (OutOfMemoryError oom) {
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return outputBytes;
	}
	
	/**
	 * Decodes with the platform default charset. Each line gets '\n' appended, so "\r\n" endings
	 * become "\n" and the result always ends with a newline when the input is not empty. The
	 * stream is closed in every case, and an IOException gives null.
	 */
	public static String streamToString(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder str = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				str.append(line).append('\n');
			}
			return str.toString();
		} catch (IOException e) {
			Log.e(TAG, "Exception", e);
		} finally {
			closeStream(inputStream);
		}
		return null;
	}

	/**
	 * Same behaviour as close.
	 */
	public static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
		}
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager man = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = man.getActiveNetworkInfo();
		return network != null && network.isConnectedOrConnecting();
	}

	/**
	 * AlertDialog needs a window token, so context should be an Activity.
	 */
	public static void showNoNetworkDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		noConnection = context.getString(R.string.camera_no_network_title);
		noData = context.getString(R.string.utils_no_connection);
		ok = context.getString(R.string.camera_ok);
		builder.setTitle(noConnection).setMessage(noData).setNeutralButton(ok, null);
		builder.show();
	}
		
	/**
	 * 0 becomes 1, and a power of two, whose highest and lowest set bits are the same, is returned
	 * unchanged. Otherwise the highest bit is doubled: 5 (binary 101) has highest bit 4, so 8.
	 * Values above 2^30 overflow to Integer.MIN_VALUE, and negatives give 0, because their highest
	 * bit is the sign bit.
	 */
	public static int getNextPowerOf2(int i)
	{
		if (i == 0)
		{
			i = 1;
		}
		else if (Integer.highestOneBit(i) != Integer.lowestOneBit(i))
		{
			i = Integer.highestOneBit(i) * 2;
		}

		return i;
	}
	
	/**
	 * Splits body into tag segments, kept as written, and text segments, passed through
	 * escapeContent, then joins them in order. Trace "a<b>c": the '<' at 1 flushes "a" as text;
	 * the '>' at 3 adds "<b>" as a tag; the last 'c' brings indexOfCloseTag to 5, the length,
	 * which flushes "c".
	 */
	public static String escapeHtmlContent(String body) {
		Utils.htmlTextArray = new ArrayList<String>();

		boolean insideTag = false;
		int indexOfOpenTag = 0;
		int indexOfCloseTag = 0;

		for(int i = 0; i < body.length(); i++) {
			switch (body.charAt(i)) {

			case '<':
				// Flushes any text seen since the last tag, so text before a tag is escaped
				// separately from the tag itself.
				if (indexOfOpenTag != indexOfCloseTag) {
					Utils.addBioSubstring(indexOfOpenTag, indexOfCloseTag, body, true);
				}
				insideTag = true;
				indexOfOpenTag = i;
				break;

			case '>':
				insideTag = false;
				Utils.addBioSubstring(indexOfOpenTag, i + 1, body, false);
				// The next text run starts just after '>', with the open and close markers equal
				// meaning no pending text.
				indexOfOpenTag = i + 1;
				indexOfCloseTag = indexOfOpenTag;
				break;

			default:
				if (insideTag == false) {
					// indexOfCloseTag is the exclusive end of the pending text, so it advances
					// only outside tags.
					indexOfCloseTag ++;
				}

				// Text running to the end of the body has no following '<' to flush it, so it is
				// flushed here once the end is reached.
				if (indexOfCloseTag == body.length()) {
					Utils.addBioSubstring(indexOfOpenTag, indexOfCloseTag, body, true);
				}
			}	
		}

		return Utils.getAllBioStrings();
	}

	private static void addBioSubstring(int startIndex, int endIndex, String body, boolean isInText) {
		String subString = body.substring(startIndex, endIndex);
		if (isInText) {
			subString = Utils.escapeContent(subString);
		}
		Utils.htmlTextArray.add(subString);
	}

	/**
	 * Concatenates the segments in the order they were added; an empty list gives "".
	 */
	private static String getAllBioStrings() {
		String allHtml = "";

		for (int i = 0; i < htmlTextArray.size(); i++) {
			allHtml = allHtml + htmlTextArray.get(i);
		}

		return allHtml;
	}

	/*
	 * Changes unicode to html entity
	 */
	private static String escapeContent(String message) {
		// Each line works on the output of the previous one. This line turns every plain double
		// quote in the input into &#8216;, so the later double-quote replacements only affect
		// curly quotes mapped on their own line: a left curly double quote becomes &#8220;, while
		// single curly quotes end up as plain apostrophes.
		message = message.replace('\u2018', '\'').replace("\"", "&#8216;");
		message = message.replace('\u2019', '\'').replace("\"", "&#8217;");
		message = message.replace('\u201c', '"').replace("\"", "&#8220;");
		message = message.replace('\u201d', '"').replace("\"", "&#8221;");
		message = message.replace('\u0093', '"').replace("\"", "&#147;");
		message = message.replace('\u0094', '"').replace("\"", "&#148;");
		message = message.replace('\u0091', '\'').replace('\u0092', '\'');
		// Every hyphen, including ones converted from an en dash, becomes &#45;; the entity
		// contains no hyphen, so later lines do not touch it.
		message = message.replace('\u2013', '-').replace("-", "&#45;");
		message = message.replace('\u0096', '-').replace("-", "&#45;");
		message = message.replace("\u00A0", ""); //&nbsp;
		message = message.replace("\u00B0", "&#176;");

		return message;
	}

	/**
	 * The message extra is removed after being read, so handling the same intent again does not
	 * show the dialog twice; a missing or empty message shows nothing.
	 */
	public static void handleNotification(Intent intent, Context ctx) {
		// Detect if festival alert and show pop up
		String alert = intent.getStringExtra("NOTIFICATION_MSG");
		if (alert != null && !"".equalsIgnoreCase(alert)) {
			intent.removeExtra("NOTIFICATION_MSG");
			showFestivalDialog(ctx, alert);
		}
	}

	public static void showFestivalDialog(Context ctx, String alert) {
		showFestivalDialogWithTitle(ctx, PreferencesFactory.getGlobalPreferences().getFestivalName(), alert);
	}

	/**
	 * alert is parsed as HTML, web URLs are linkified, and LinkMovementMethod makes the spans
	 * clickable. The dialog has no system title bar, can be cancelled with back, and the OK button
	 * dismisses it.
	 */
	public static void showFestivalDialogWithTitle(Context ctx, String title, String alert) {

		final Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog_Backgroundless);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Spannable sp = new SpannableString(Html.fromHtml(alert));
		Linkify.addLinks(sp, Linkify.WEB_URLS);

		View container = LayoutInflater.from(ctx).inflate(R.layout.push_dialog_layout, null);

		TextView dialogTitle = (TextView) container.findViewById(R.id.push_dialog_title);
		dialogTitle.setText(title);

		TextView dialogMsg = (TextView) container.findViewById(R.id.push_dialog_message);
		dialogMsg.setMovementMethod(LinkMovementMethod.getInstance());
		dialogMsg.setText(sp, TextView.BufferType.SPANNABLE);

		Button buttonOk = (Button) container.findViewById(R.id.push_dialog_btn_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(container);
		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * The mode extra is removed first so the launch runs once per intent. For the map, stage and
	 * artist modes the data must be a numeric id, since Long.valueOf throws NumberFormatException
	 * otherwise, and the DAO lookup's result is used directly for its link. Modes are compared
	 * ignoring case, and each value matches at most one branch.
	 */
	public static void handleSpecialLaunch(Intent intent, Context context) {
		String launchMode = intent.getStringExtra("SPEACIAL_LAUNCH");
		if (launchMode == null) {
			return;
		}

		intent.removeExtra("SPEACIAL_LAUNCH");
		String launchData = intent.getStringExtra("SPEACIAL_LAUNCH_DATA");

		if ("SPEACIAL_LAUNCH_EVENTBRITE".equalsIgnoreCase(launchMode)) {
			Class<?> evertBriteClass = ClassFinder.findClass(context, ClassFinder.Findable.EvertbriteActivity);
			// If the class cannot be found, nothing is launched for this mode.
			if (evertBriteClass != null) {
				Intent eventBriteIntent = new Intent(context, evertBriteClass);
				eventBriteIntent.putExtra("claim_pin", launchData);
				context.startActivity(eventBriteIntent);
			}

		} 

		if ("SPECIAL_LAUNCH_MAP".equalsIgnoreCase(launchMode)) {
			Intent mapIntent = new Intent(context, POIDetailActivity.class);
			mapIntent.putExtra("poi_id", Long.valueOf(launchData));
			mapIntent.putExtra("poi_url", new PlaceDao().getItem(Long.valueOf(launchData)).getLink());
			context.startActivity(mapIntent);
		}

		if ("SPECIAL_LAUNCH_STAGE".equalsIgnoreCase(launchMode)) {

			Intent stageIntent;
			// FEST_TOUR builds use the tour location screen; other modes use the stage activity
			// chosen by LaunchManager.
			if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
				stageIntent = new Intent(context, ClassFinder.findClass(context, ClassFinder.Findable.TourLocationActivity));
			} else {
				stageIntent = new Intent(context, LaunchManager.getStageActivity(context));
			}
			stageIntent.putExtra("StageId", Long.valueOf(launchData));
			stageIntent.putExtra("place_url", new PlaceDao().getItem(Long.valueOf(launchData)).getLink());
			context.startActivity(stageIntent);
		}

		if ("SPECIAL_LAUNCH_ARTIST".equalsIgnoreCase(launchMode)) {
			Intent artistIntent = PerformerDetailActivity.createPerformerIntent(context, Long.valueOf(launchData),
					new PerformerDao().getItem(Long.valueOf(launchData)).getLink());
			context.startActivity(artistIntent);
		}
	}

	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void executeSafely(T task, P... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

	public static boolean isResourceStarveMode() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * ARGB_4444 uses 2 bytes per pixel instead of 4 on pre-Honeycomb devices.
	 */
	public static Bitmap.Config getBitmapConfigBasedOnResourceStarvedMode() {
		return isResourceStarveMode() ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
	}

	public static BitmapFactory.Options getBitmapOptionsBasedOnResourceStarvedMode() {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = getBitmapConfigBasedOnResourceStarvedMode();
		// A sample size of 2 halves each dimension: an 800x600 image decodes to 400x300, and at 2
		// bytes per pixel that is 240,000 bytes instead of 1,920,000.
		options.inSampleSize = isResourceStarveMode() ? 2 : 1;
		
		return options;
	}
	
	/**
	 * Fresh params on every call, with 90,000 ms, or 90 seconds, for both connect and socket read
	 * timeouts.
	 */
	public static HttpParams getHttpConnectionParams() {
		HttpParams defaultHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(defaultHttpParams, 90000);
		HttpConnectionParams.setSoTimeout(defaultHttpParams, 90000);
		return defaultHttpParams;
		
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
	
	public static String appendHttpIfNeeded(String url) {
		if(!url.startsWith("http") && !url.startsWith("https")) {
			url = "http://" + url;
		}
		return url;
	}
	
	/**
	 * Collects column 0 of each row as a long; an empty cursor gives an empty list. The cursor is
	 * closed even if reading throws, so callers must not use it afterwards.
	 */
	public static ArrayList<Long> convertCursorToIds(Cursor c) {
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			if(c.moveToFirst()) {
				do {
					ids.add(c.getLong(0));
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return ids;
	}
	
	public static ColorStateList getColorSelectorTab(int selColor, int unColor) {
		// A negative attribute means that state is absent; the first matching state set wins, so
		// selected items get selColor and all others get unColor.
		return new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_selected },
						new int[] { -(android.R.attr.state_selected) }
						},
						new int[] {
						selColor,
						unColor
						});
	}
	
	
	public static StateListDrawable getColorDrawableSelector(int selColor, int unColor) {
		final StateListDrawable drawableStates = new StateListDrawable();
		// Pressed items get selColor; the negated state matches everything else with unColor.
		drawableStates.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(selColor));
		drawableStates.addState(new int[]{-(android.R.attr.state_pressed)},new ColorDrawable(unColor));			
		return drawableStates;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View v, Drawable d) {
		// setBackground exists only from Jelly Bean on; earlier versions use the older
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY restricts the match to activities with CATEGORY_DEFAULT, which is
		// what startActivity resolves against.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static String getDeviceName() { 
		  String manufacturer = Build.MANUFACTURER; 
		  String model = Build.MODEL; 
		  // Avoids repeating the maker: manufacturer "maker" with model "maker M1" gives "Maker
		  // M1", and with model "M1" gives "Maker M1" too; the prefix check is case sensitive.
		  if (model.startsWith(manufacturer)) { 
		    return capitalize(model); 
		  } else { 
		    return capitalize(manufacturer) + " " + model; 
		  } 
	}

	/**
	 * Only the first character is upper-cased; null or empty input gives "".
	 */
	public static String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  } 
	}
	
	/**
	 * Blocks on Google Play services, and getAdvertisingIdInfo throws IllegalStateException on the
	 * main thread, so call it from a background thread. Any exception or a null info gives "".
	 */
	public static String getAdvertisingId() {
		String advertisingId = "";
		
		try {
			final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ContextHelper.getApplicationContext());
			
			if (adInfo != null) {
				advertisingId = adInfo.getId();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return advertisingId;
	}
}
