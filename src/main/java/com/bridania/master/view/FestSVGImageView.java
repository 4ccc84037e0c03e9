/*
 * An image view that renders an SVG asset, named by the FestView svg attribute or passed to
 * setImageAsset, into a bitmap and shows it with FestImageView's tinting. Construction first runs
 * FestImageView's own attribute parsing and application, then parses the same attributes again
 * into this class's fields and, if svg is set, starts a LoadAssetTask. The task parses the SVG and
 * renders it to a Picture off the main thread. Back on the main thread it switches the view to a
 * software layer, rasterizes the Picture, sets the result as the image and calls applyAttrs.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class FestSVGImageView extends FestImageView {

	/**
	 * These fields shadow the private fields of the same names in FestImageView; applyAttrs and
	 * the overridden setters there read FestImageView's own copies.
	 */
	private Drawable selectedImage;
	private Drawable image;

	private int tintColor;
	private int selectedColor;
	private String tintColorString = null;
	private String selectedColorString = null;
	private boolean isSelector = false;
	private boolean applyColorToImage = false;
	private boolean applyColorToBackground = false;

	private PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

	// Looked up by reflection; stays null where View has no setLayerType
	private static Method setLayerTypeMethod = null;


	public FestSVGImageView(final Context context) {
		super(context);

		// Each constructor repeats this lookup into the shared static field. Where View has no
		// setLayerType it stays null and setSoftwareLayerType does nothing.
		try {
			setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
		} catch (NoSuchMethodException ignored) {
		}
	}

	public FestSVGImageView(final Context context, final AttributeSet attrs) {
		// The three-argument super constructor runs FestImageView's attribute setup before this
		// class parses the attributes again.
		super(context, attrs, 0);

		try {
			setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
		} catch (NoSuchMethodException ignored) {
		}

		if (!isInEditMode()) {
			setupViewFromXML(context, attrs);
		}
	}

	public FestSVGImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		try {
			setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
		} catch (NoSuchMethodException ignored) {
		}

		if (!isInEditMode()) {
			setupViewFromXML(context, attrs);
		}
	}


	private void setupViewFromXML(final Context context, final AttributeSet attrs) {

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);

		final int arrayCount = typedArray.getIndexCount();
		for (int i = 0; i < arrayCount; i++) {
			final int attr = typedArray.getIndex(i);

			if (attr == R.styleable.FestView_tintColor) {
				tintColor = typedArray.getColor(R.styleable.FestView_tintColor, PreferencesFactory.getActiveAppPreferences().getAccentColor());
			} else if (attr == R.styleable.FestView_selectedColor) {
				selectedColor = typedArray.getColor(R.styleable.FestView_selectedColor, getResources().getColor(R.color.main_selected_color));
			} else if (attr == R.styleable.FestView_image) {
				image = typedArray.getDrawable(R.styleable.FestView_image);
			} else if (attr == R.styleable.FestView_selectedImage) {
				selectedImage = typedArray.getDrawable(R.styleable.FestView_selectedImage);
			} else if (attr == R.styleable.FestView_applyColorToBackground) {
				applyColorToBackground = typedArray.getBoolean(R.styleable.FestView_applyColorToBackground, false);
			} else if (attr == R.styleable.FestView_applyColorToImage) {
				applyColorToImage = typedArray.getBoolean(R.styleable.FestView_applyColorToImage, false);
			} else if (attr == R.styleable.FestView_isSelector) {
				isSelector = typedArray.getBoolean(R.styleable.FestView_isSelector, false);
			} else if (attr == R.styleable.FestView_tintMode) {
				String modeString = typedArray.getString(R.styleable.FestView_tintMode);
				if (modeString.contains(context.getResources().getString(R.string.mode_multiply))) {
					mode = PorterDuff.Mode.MULTIPLY;
				} else {
					mode = PorterDuff.Mode.SRC_ATOP;
				}

			}
		}


		// The svg attribute is read directly by index after the loop. try/finally recycles the
		// array even if starting the load throws.
		try {
			String asset = typedArray.getString(R.styleable.FestView_svg);
			if (asset != null) {
				setImageAsset(asset);
			}
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Each call starts a new AsyncTask; the image changes only when its onPostExecute runs on the
	 * main thread.
	 */
	public void setImageAsset(String filename) {
		new LoadAssetTask().execute(filename);
	}


	private class LoadAssetTask extends AsyncTask<String, Integer, Picture> {
		/**
		 * Parse, missing-file and I/O errors are logged and return null, which onPostExecute
		 * ignores, so the current image stays.
		 */
		protected Picture doInBackground(String... filename) {
			try {
				SVG svg = SVG.getFromAsset(FestSVGImageView.this.getContext().getAssets(), filename[0]);
				return svg.renderToPicture();

			} catch (SVGParseException e) {
				Log.e("SVGImageView", "Error loading file " + filename[0] + ": " + e.getMessage());
			} catch (FileNotFoundException e) {
				Log.e("SVGImageView", "File not found: " + filename[0]);
			} catch (IOException e) {
				Log.e("SVGImageView", "Unable to load asset file: " + filename[0], e);
			}

			return null;
		}

		protected void onPostExecute(Picture picture) {
			if (picture != null) {
				setSoftwareLayerType();
				PictureDrawable pictureDrawable = new PictureDrawable(picture);

				// The bitmap takes the picture's intrinsic size, for example 48 by 48 for a
				// picture recorded at that size. createBitmap requires both dimensions to be above
				// zero.
				Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawPicture(pictureDrawable.getPicture());

				Drawable d = new BitmapDrawable(FestSVGImageView.this.getResources(), bitmap);

				// setImageDrawable reruns FestImageView's drawable tinting, and applyAttrs then
				// applies both the background and the image attributes.
				FestSVGImageView.this.setImageDrawable(d);
				FestSVGImageView.this.applyAttrs();
			}
		}
	}

	private void setSoftwareLayerType() {
		if (setLayerTypeMethod != null) {
			try {
				// LAYER_TYPE_SOFTWARE is read by reflection. Because it is a static field, the
				// View passed to getInt does not affect the value, and setLayerType receives a
				// null Paint.
				int LAYER_TYPE_SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(new View(getContext()));
				setLayerTypeMethod.invoke(this, LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				Log.w("SVGImageView", "Unexpected failure calling setLayerType", e);
			}
		}
	}
}
