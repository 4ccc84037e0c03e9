/*
 * Runs a nine-tile photo bingo card. A board is either generated from PhotoBingoClient cards or
 * restored from PhotoBingoPreferences, whose keys tie the pieces together: BINGO_01 marks that a
 * board exists, BINGO_02 to BINGO_10 hold the tile texts and BINGO_11 to BINGO_19 hold the photo
 * paths. Tapping a tile opens a take/retake dialog that launches CameraActivity with request code
 * index + 1; onActivityResult maps that code back to a tile, stores the path and loads the bitmap
 * on a worker thread before updating the button. Saving draws the background asset and every
 * loaded bitmap onto one square canvas in the background, adds it to the media store and then
 * offers sharing or a new board.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.preferences.PhotoBingoPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoBingoFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = PhotoBingoFragment.class.getSimpleName();
	/**
	 * Tile slots on the 480-pixel card, in row-major order, so index i is row i / 3 and column i %
	 * 3. Each slot is 145 pixels square, and the next slot starts 149 pixels later, leaving a
	 * 4-pixel gap; index 4, the centre, spans 167 to 312 on both axes.
	 */
	public static final Rect[] pos_rect_halfs = new Rect[]{
		new Rect(18,18,163,163),
		new Rect(167,18,312,163),
		new Rect(316,18,461,163),
		new Rect(18,167,163,312),
		new Rect(167,167,312,312),
		new Rect(316,167,461,312),
		new Rect(18,316,163,461),
		new Rect(167,316,312,461),
		new Rect(316,316,461,461)
	};
	/**
	 * Same row-major layout for the 960-pixel card: 294-pixel squares that start 309 pixels apart.
	 * Index 0 starts at y 25 rather than 24, so the top row sits one pixel lower than the left
	 * column's x offset.
	 */
	public static final Rect[] pos_rect_regs = new Rect[]{
		new Rect(24,25,318,319),
		new Rect(333,25,627,319),
		new Rect(642,25,936,319),
		new Rect(24,333,318,627),
		new Rect(333,333,627,627),
		new Rect(642,333,936,627),
		new Rect(24,642,318,936),
		new Rect(333,642,627,936),
		new Rect(642,642,936,936)
	};

	public static PhotoBingoFragment newInstance() {
		return new PhotoBingoFragment();
	}
	
	/**
	 * cardMode 0 builds the board from the official cards and any other value uses the random
	 * cards (see generateBoard); the no-argument factory leaves the argument out, so onViewCreated
	 * falls back to 0.
	 */
	public static PhotoBingoFragment newInstance(int cardMode) {
		PhotoBingoFragment fragment = new PhotoBingoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Bingo_Card_Mode", cardMode);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The host activity supplies these: onClickRules for the rules link and onNewBoard once the
	 * user asks for a fresh card after saving.
	 */
	public interface Callback {
		public void onClickRules();
		public void onNewBoard();
	};
	
	protected Callback mCallback;

	protected Dialog mDialog;

	protected Button[] mTileButtons;
	protected String[] mTileTexts;
	/**
	 * Background of the first tile, captured before any photo replaces it, so that generateBoard
	 * can put the plain look back on every tile of a new board.
	 */
	protected Drawable mDefaultButtonDrawable;
	/**
	 * One decoded photo per tile, kept parallel to mTileButtons; null slots are left blank on the
	 * saved card, and onDestroy recycles the non-null ones.
	 */
	protected Bitmap[] mBitmaps;

	/**
	 * Set while the save task runs, so a second save request returns at once instead of starting
	 * another compose.
	 */
	protected boolean mSaving;
	
	protected int mCardMode;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is taken as the Callback through castActivity; onClickOfficialRules
		// and the save dialog both call it without a null check.
		mCallback = castActivity(Callback.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Missing arguments give mode 0, the official card set.
		mCardMode = BundleChecker.getExtra("Bingo_Card_Mode", 0, getArguments());

		mTileButtons = new Button[]{
				(Button)view.findViewById(R.id.btn_pos1),
				(Button)view.findViewById(R.id.btn_pos2),
				(Button)view.findViewById(R.id.btn_pos3),
				(Button)view.findViewById(R.id.btn_pos4),
				(Button)view.findViewById(R.id.btn_pos5),
				(Button)view.findViewById(R.id.btn_pos6),
				(Button)view.findViewById(R.id.btn_pos7),
				(Button)view.findViewById(R.id.btn_pos8),
				(Button)view.findViewById(R.id.btn_pos9),
		};
		// Must be read here, before generateBoard or restoreCards can swap any tile background for
		// a photo.
		mDefaultButtonDrawable = mTileButtons[0].getBackground();
		mBitmaps = new Bitmap[mTileButtons.length];

		registerForClickListener(new int[] { R.id.complete_btn });

		try { // the resource id may be missing in some builds
			final View officialRules = view.findViewById(R.id.photo_bingo_official_rules_text);
			registerForClickListener(new View[] { officialRules });
		} catch(NoSuchFieldError e){

		}

		try {
			// The notice view is optional: it is only filled when it exists and is visible, and
			// its HTML string gets LinkMovementMethod so its links can be tapped.
			final View noticeTx = getView().findViewById(R.id.photo_bingo_board_notice_txt);
			if(null != noticeTx && noticeTx.getVisibility() == View.VISIBLE){
				TextView tv = (TextView)noticeTx;
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(Html.fromHtml(getString(R.string.photo_bingo_board_notice)));
			}
		} catch(Exception e){
			Log.w(TAG, "photo_bingo_board_notice_txt not properly defined");
		}

		registerForClickListener(new int [] {
			R.id.photobingo_btn_complete
		});

		// Runs last because it needs the tile buttons, the default drawable and mBitmaps, all set
		// up above.
		generateBoard();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tile listeners are set in onResume rather than with the other click registrations, so
		// tile taps are handled by this fragment's onClick.
		for (Button btn : mTileButtons) {
			btn.setOnClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		for (Bitmap bitmap : mBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		// Requests a collection right after recycling, since the nine tile bitmaps can be large.
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Consumes every menu item without acting on it.
		return true;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if(id == R.id.photo_bingo_official_rules_text){
			onClickOfficialRules();
		} else {
			// One intent is prepared per tap and only started if the user confirms in the dialog;
			// the two extras are passed on to CameraActivity.
			final Intent intent = new Intent(getActivity(), CameraActivity.class);
			intent.putExtra("start_for_result", true);
			intent.putExtra("AutoSave", true);

			int index = -1;
			int requestCode = -1;
			String photo = null;
			PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();
			String tag = (String) v.getTag();
			// Maps the tile tag to its array index, to request code index + 1 (decoded again in
			// onActivityResult) and to its stored photo key; for example "pos5" gives index 4,
			// code 5 and key BINGO_15.
			if ("pos1".equalsIgnoreCase(tag)) {
				index = 0;
				requestCode = 1;
				photo = prefs.getBingoString("BINGO_11", null);
			} else if ("pos2".equalsIgnoreCase(tag)) {
				index = 1;
				requestCode = 2;
				photo = prefs.getBingoString("BINGO_12", null);
			} else if ("pos3".equalsIgnoreCase(tag)) {
				index = 2;
				requestCode = 3;
				photo = prefs.getBingoString("BINGO_13", null);
			} else if ("pos4".equalsIgnoreCase(tag)) {
				index = 3;
				requestCode = 4;
				photo = prefs.getBingoString("BINGO_14", null);
			} else if ("pos5".equalsIgnoreCase(tag)) {
				index = 4;
				requestCode = 5;
				photo = prefs.getBingoString("BINGO_15", null);
			} else if ("pos6".equalsIgnoreCase(tag)) {
				index = 5;
				requestCode = 6;
				photo = prefs.getBingoString("BINGO_16", null);
			} else if ("pos7".equalsIgnoreCase(tag)) {
				index = 6;
				requestCode = 7;
				photo = prefs.getBingoString("BINGO_17", null);
			} else if ("pos8".equalsIgnoreCase(tag)) {
				index = 7;
				requestCode = 8;
				photo = prefs.getBingoString("BINGO_18", null);
			} else if ("pos9".equalsIgnoreCase(tag)) {
				index = 8;
				requestCode = 9;
				photo = prefs.getBingoString("BINGO_19", null);
			}

			// A view whose tag matches no tile leaves both values at -1 and shows no dialog.
			if (index != -1 && requestCode != -1) {
				final int final_request_code = requestCode;

				final View dialog = LayoutInflater.from(getActivity()).inflate(
						R.layout.photo_bingo_take_photo_dialog, null);
				((TextView) dialog.findViewById(R.id.photo_bingo_prompt))
						.setText(mTileTexts[index]);
				dialog.findViewById(R.id.photo_bingo_retake_btn_no)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog();
						}
					});
				dialog.findViewById(R.id.photo_bingo_retake_btn_yes)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog();
							startActivityForResult(intent, final_request_code);
						}
					});

				// A tile that already has a stored photo gets retake/keep buttons and a preview
				// that reuses the tile's current background; an empty tile gets take/cancel and
				// hides the preview holder.
				if (photo != null) {
					((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_yes))
							.setText(R.string.photo_bingo_retake_btn_retake);
					dialog.findViewById(R.id.photo_bingo_retake_photo_holder)
							.setVisibility(View.VISIBLE);
					((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_no))
							.setText(R.string.photo_bingo_retake_btn_keep);
					dialog.findViewById(R.id.photo_bingo_retake_photo).setBackgroundDrawable(mTileButtons[index].getBackground());

				} else {
					((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_yes))
							.setText(R.string.photo_bingo_retake_btn_take);
					((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_no))
							.setText(R.string.photo_bingo_retake_btn_cancel);
					((TextView)dialog.findViewById(R.id.photo_bingo_prompt)).setText(mTileButtons[index].getText());
					dialog.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
				}

				showDialog(dialog);
			}
			// Checked separately from the tile branch, so the complete button still reaches the
			// save flow after the tag lookup finds no tile.
			if(id == R.id.complete_btn){
				onClickSaveCard();
			}
		}
	}

	/**
	 * Clearing mDialog after dismissing makes repeated calls harmless, so every button handler can
	 * call it first.
	 */
	protected void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Only one dialog is held at a time: any open one is closed before the new one is built. It
	 * cannot be cancelled with back or an outside tap, so only its own buttons close it.
	 */
	protected void showDialog(View view) {
		dismissDialog();
		mDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Backgroundless);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	protected void onClickOfficialRules() {
		mCallback.onClickRules();
	}

	protected void onClickSaveCard() {

		if (mSaving) {
			return;
		}
		
		// onPreExecute and onPostExecute set and clear mSaving and refresh the options menu, so
		// the menu can reflect whether a save is running.
		AsyncTask<Object, Void, Uri> task = new AsyncTask<Object, Void, Uri>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				mSaving = true;
				getActivity().supportInvalidateOptionsMenu();
			}

			@SuppressWarnings("deprecation")
			@Override
			protected Uri doInBackground(Object... params) {

				Uri uri = null;

				try {
					int POS_RECT_MOD;
					// The canvas size follows the resource-starved setting and also picks the slot
					// table below: 480 uses pos_rect_halfs and 960 uses pos_rect_regs.
					if (Utils.isResourceStarveMode()) {
						POS_RECT_MOD = 480;
					} else {
						POS_RECT_MOD = 960;
					}

					Bitmap baseImage = Bitmap.createBitmap(POS_RECT_MOD, POS_RECT_MOD, Utils.getBitmapConfigBasedOnResourceStarvedMode());
					Canvas combineImage = new Canvas(baseImage);
					// A null source rectangle draws the whole background scaled to fill the
					// canvas, whatever the asset's own size.
					combineImage.drawBitmap(loadBG(), null, new Rect(0, 0,
							POS_RECT_MOD, POS_RECT_MOD), null);

					for (int i = 0; i < mBitmaps.length; i++) {
						// Empty or already recycled tiles are skipped, so a part-filled card still
						// saves with the placeholder showing in those slots.
						if (mBitmaps[i] != null && !mBitmaps[i].isRecycled()) {
							combineImage.drawBitmap(mBitmaps[i],
									null,
									POS_RECT_MOD == 480? 
											pos_rect_halfs[i] : 
												pos_rect_regs[i],
									null);
						}
					}
					AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_save));

					// Written at quality 100; the returned path string becomes the Uri handed to
					// the share actions.
					uri = savePhoto(baseImage);

					baseImage.recycle();

				} catch (OutOfMemoryError e) {
					Log.e("PhotoBingoActivity", "Error in Bingo!", e);
				} catch (Exception e) {
					Log.e("PhotoBingoActivity", "Error in Bingo!", e);
				}

				return uri;
			}

			@Override
			protected void onPostExecute(final Uri result) {
				super.onPostExecute(result);

				if (result != null) {
					final View dialog = LayoutInflater.from(getActivity())
							.inflate(R.layout.photo_bingo_card_saved_dialog, null);
					TextView savedMsgTv = ((TextView)dialog.findViewById(R.id.photo_bingo_saved_msg));
					savedMsgTv.setText(getString(R.string.photo_bingo_saved_share_msg,
								getString(R.string.SP_INSTAGRAM_NAME)));
					dialog.findViewById(R.id.photo_bingo_saved_btn_no)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissDialog();
								}
							});
					dialog.findViewById(R.id.photo_bingo_saved_btn_yes)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissDialog();
									// Clears the board flag, so the next generateBoard builds a
									// fresh card instead of restoring this one, then lets the host
									// start it.
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											PreferencesFactory.getActivePhotoBingoPreferences()
												.putBingoBoolean("BINGO_01", false);
											mCallback.onNewBoard();
										}
									});
								}
							});
					
					try {
						
						dialog.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dismissDialog();
								shareBingo(result);								
							}
						});
						
						
					} catch(NoSuchFieldError e){
						
					}
					

					// if the view isn't defined, avoid breaking the library
					try {
						// Labels the button with the app name string and sends the saved card
						// straight to that app.
						Button instagramShare = (Button) dialog.findViewById(R.id.photo_bingo_saved_btn_instagram);
						instagramShare.setText(getString(
								R.string.photo_bingo_saved_share_btn, getString(R.string.SP_INSTAGRAM_NAME)));
						instagramShare
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dismissDialog();
										shareInstagram(result);
									}
								});

					} catch (NoSuchFieldError e) {

					}

					showDialog(dialog);

				} else {
					System.gc();
					new AlertDialog.Builder(getActivity())
							.setTitle("Save Error")
							.setMessage(
									"Sorry, the application encountered an error.\nPlease Try Again.")
							.setNeutralButton("OK", null).create().show();
				}
				// Reset on both the success and the error branch, so a failed save can be retried.
				mSaving = false;
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		Utils.executeSafely(task);
	}

	/**
	 * Sends the card as a JPEG stream with the share message through the system chooser, letting
	 * the user pick any target.
	 */
	protected void shareBingo(Uri result) {
		AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_share), getString(R.string.analytics_label_social));

		dismissDialog();
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.photo_bingo_share_msg));
		sharingIntent.setType("image/jpeg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, result);

		startActivity(Intent.createChooser(sharingIntent,
				getString(R.string.photo_bingo_share_card)));
	}
	protected void shareInstagram(Uri uri) {

		// When the target package is installed, the same share intent is limited to it with
		// setPackage; when it is not, the store listing opens, with a web URL as fallback if no
		// app handles the market scheme.
		if (appInstalledOrNot("com.instagram.android")) {
			AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_share), getString(R.string.analytics_label_instagram));
			dismissDialog();
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.photo_bingo_share_msg));
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.setPackage("com.instagram.android");
			startActivity(Intent.createChooser(share,
					getString(R.string.photo_bingo_share_card)));
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.instagram.android")));
			} catch (ActivityNotFoundException anfe) {
				// Activity with Android Market not installed. Redirect to
				// Browser
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
	 * the next line means it is present.
	 */
	protected boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			@SuppressWarnings("unused")
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Picks the half-size background asset in resource-starved mode, to match the 480-pixel
	 * canvas.
	 */
	protected Bitmap loadBG() throws IOException {
		String imgName = "photo_card_placeholders.jpg";
		if (Utils.isResourceStarveMode()) {
			imgName = "photo_card_placeholders_half.jpg";
		}
		InputStream bgImage = getResources().getAssets().open(imgName);
		return Utils.decodeStream(bgImage);
	}

	protected Bitmap loadBitmap(String imagePath) throws IOException {
		// Decoding options follow the same resource-starved setting as the canvas size.
		return BitmapFactory.decodeFile(imagePath, Utils.getBitmapOptionsBasedOnResourceStarvedMode());
	}

	protected Uri savePhoto(Bitmap objBitmap) throws IOException {
		String imgPath = Utils.addToMediaStore(getActivity(), objBitmap, 100);

		return Uri.parse(imgPath);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled captures, or results carrying no data Uri, are ignored, and the tile keeps its
		// previous photo.
		if (data != null && data.getData() != null
				&& resultCode == Activity.RESULT_OK) {
			// Work runs on a new thread because photoResultHelper decodes the full image;
			// photoResultHelper moves the button update back to the UI thread itself.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					String imagePath = data.getData().getPath();
					PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();
					final int index;
					// Reverses the mapping in onClick: request code n stores into BINGO_1n and
					// fills index n - 1; for example code 3 writes BINGO_13 and tile 2.
					if (requestCode == 1) {
						index = 0;
						prefs.putBingoString("BINGO_11", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 2) {
						index = 1;
						prefs.putBingoString("BINGO_12", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 3) {
						index = 2;
						prefs.putBingoString("BINGO_13", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 4) {
						index = 3;
						prefs.putBingoString("BINGO_14", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 5) {
						index = 4;
						prefs.putBingoString("BINGO_15", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 6) {
						index = 5;
						prefs.putBingoString("BINGO_16", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 7) {
						index = 6;
						prefs.putBingoString("BINGO_17", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 8) {
						index = 7;
						prefs.putBingoString("BINGO_18", imagePath);
						photoResultHelper(imagePath, index);
					} else if (requestCode == 9) {
						index = 8;
						prefs.putBingoString("BINGO_19", imagePath);
						photoResultHelper(imagePath, index);
					}
				}
			};
			Thread t = new Thread(runnable);
			t.start();
		}
	}


	/**
	 * Runs on a worker thread after a capture and on the UI thread from restoreCards. Paths with
	 * no file behind them are skipped, which covers tiles without a photo.
	 */
	protected void photoResultHelper(String path, final int index){
		File imageFile = new File(path);
		boolean imageExists = imageFile.exists();
		try {
			if (imageExists) {
				AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_picture), mTileTexts[index]);

				try {
					// An out-of-memory error while decoding is logged and leaves the tile as it
					// was, without the UI update.
					mBitmaps[index] = loadBitmap(path);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "Adding photo to photo hunt failed", e);
					return;
				}
				// Needed when called from the worker thread: the button may only be changed on the
				// UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Button b = mTileButtons[index];
						b.setText("");
						b.setBackgroundDrawable(new BitmapDrawable(mBitmaps[index]));
						// Clears the text and compound drawables so the photo fills the tile on
						// its own.
						b.setCompoundDrawables(null, null, null, null);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "Adding photo to photo hunt failed", e);
		}
	}

	protected void generateBoard() {
		PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();

		// BINGO_01 false means no board is stored, so a new one is built; otherwise the stored
		// texts and photos are reloaded.
		if (!prefs.getBingoBoolean("BINGO_01", false)) {

			Boolean hasCenter = true;
			if (mCardMode == 0) {
				// The literal text "null" from the client means the chosen mode has no centre
				// card.
				if (PhotoBingoClient.getOfficialCenterCard().contentEquals("null")) {
					hasCenter = false;
				}
			} else {
				if (PhotoBingoClient.getRandomCenterCard().contentEquals("null")) {
					hasCenter = false;
				}
			}

			mTileTexts = new String[mTileButtons.length];

			ArrayList<String> tiles = new ArrayList<String>((mCardMode == 0)?PhotoBingoClient.getOfficialCards(hasCenter):PhotoBingoClient.getRandomCards(hasCenter));

			if (hasCenter) {
				// The centre card is inserted at index 4, the middle of the 3 by 3 grid; after
				// this the list needs at least nine entries, or tiles.get in the loop below
				// throws.
				tiles.add(4,(mCardMode == 0)?PhotoBingoClient.getOfficialCenterCard():PhotoBingoClient.getRandomCenterCard());
			}

			for (int i = 0; i < mTileButtons.length; i++) {
				mTileTexts[i] = tiles.get(i);
				mTileButtons[i].setText(tiles.get(i));
				mTileButtons[i].setBackgroundDrawable((mDefaultButtonDrawable != null)?mDefaultButtonDrawable:null);
			}

			storeCardTxt(tiles);
		} else {
			restoreCards();
		}
	}

	/**
	 * Stores each tile text under BINGO_02 to BINGO_10 and clears its photo key BINGO_11 to
	 * BINGO_19, so no photo from an earlier board is restored. The flag is written last, after all
	 * tiles are saved.
	 */
	protected void storeCardTxt(List <String> tiles) {
		PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();
		prefs.putBingoString("BINGO_02", tiles.get(0));
		prefs.putBingoString("BINGO_11", null);
		prefs.putBingoString("BINGO_03", tiles.get(1));
		prefs.putBingoString("BINGO_12", null);
		prefs.putBingoString("BINGO_04", tiles.get(2));
		prefs.putBingoString("BINGO_13", null);
		prefs.putBingoString("BINGO_05", tiles.get(3));
		prefs.putBingoString("BINGO_14", null);
		prefs.putBingoString("BINGO_06", tiles.get(4));
		prefs.putBingoString("BINGO_15", null);
		prefs.putBingoString("BINGO_07", tiles.get(5));
		prefs.putBingoString("BINGO_16", null);
		prefs.putBingoString("BINGO_08", tiles.get(6));
		prefs.putBingoString("BINGO_17", null);
		prefs.putBingoString("BINGO_09", tiles.get(7));
		prefs.putBingoString("BINGO_18", null);
		prefs.putBingoString("BINGO_10", tiles.get(8));
		prefs.putBingoString("BINGO_19", null);
		prefs.putBingoBoolean("BINGO_01", true);
	}

	protected void restoreCards() {
		PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();

		// Missing texts default to "", giving a blank tile rather than a null.
		mTileTexts = new String[]{ prefs.getBingoString("BINGO_02", ""),
								prefs.getBingoString("BINGO_03", ""),
								prefs.getBingoString("BINGO_04", ""),
								prefs.getBingoString("BINGO_05", ""),
								prefs.getBingoString("BINGO_06", ""),
								prefs.getBingoString("BINGO_07", ""),
								prefs.getBingoString("BINGO_08", ""),
								prefs.getBingoString("BINGO_09", ""),
								prefs.getBingoString("BINGO_10", "")
		};

		String[] photoPaths = new String[]{ prefs.getBingoString("BINGO_11", ""),
								 prefs.getBingoString("BINGO_12", ""),
								 prefs.getBingoString("BINGO_13", ""),
								 prefs.getBingoString("BINGO_14", ""),
								 prefs.getBingoString("BINGO_15", ""),
								 prefs.getBingoString("BINGO_16", ""),
								 prefs.getBingoString("BINGO_17", ""),
								 prefs.getBingoString("BINGO_18", ""),
								 prefs.getBingoString("BINGO_19", ""),
		};

		for (int i = 0; i < mTileButtons.length; i++) {
			mTileButtons[i].setText(mTileTexts[i]);
			// Each stored path is loaded through the same helper a new capture uses, so tiles with
			// a photo show it again and the rest keep their text.
			photoResultHelper(photoPaths[i], i);
		}
	}
}
