/*
 * An ImageView that tints its image and background with PorterDuff color filters, configured from
 * FestView XML attributes or from setters. The XML constructors read the attributes into fields
 * and then call applyAttrs, which handles the background first and then the image. In selector
 * mode each of them is wrapped in a FestStateDrawable that switches between selectedColor and
 * tintColor on press. The overridden background and image setters each rerun the matching apply
 * step, so content set later gets the same treatment. LoadImageBitmapTask fetches a bitmap off the
 * main thread and hands it back through those setters.
 */
package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;

@SuppressWarnings("unused")
public class FestImageView extends ImageView {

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

	/**
	 * This constructor parses no attributes, so no tint applies until the setters store values and
	 * applyAttrs or an image or background setter runs.
	 */
	public FestImageView(final Context context) {
		super(context);

	}

	public FestImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			setupViewFromXML(context, attrs);
		}
	}

	public FestImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			setupViewFromXML(context, attrs);
		}
	}

	/**
	 * Runs a LoadImageBitmapTask for imageUrl through Utils.executeSafely. If no bitmap comes
	 * back, defaultResId becomes the background, and -1 leaves the background as it is.
	 */
	public void loadImageFromUrl(final String imageUrl, int defaultResId) {
		Utils.executeSafely(new LoadImageBitmapTask(this, defaultResId), imageUrl);
	}

	private void setupViewFromXML(final Context context, final AttributeSet attrs) {

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);

		// getIndexCount covers only the attributes actually set in XML, so a missing attribute
		// leaves its field at its initializer: tintColor and selectedColor stay 0 and mode stays
		// SRC_ATOP.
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
				// The mode is chosen by substring: a string containing the R.string.mode_multiply
				// text gives MULTIPLY, and any other string gives SRC_ATOP.
				String modeString = typedArray.getString(R.styleable.FestView_tintMode);
				if (modeString.contains(context.getResources().getString(R.string.mode_multiply))) {
					mode = PorterDuff.Mode.MULTIPLY;
				} else {
					mode = PorterDuff.Mode.SRC_ATOP;
				}

			}
		}

		// Every value has already been copied into fields, because a recycled TypedArray must not
		// be read; applyAttrs works only from those fields.
		typedArray.recycle();

		applyAttrs();
	}

	/**
	 * Public so callers can reapply tinting after the setters, which only store values.
	 */
	public void applyAttrs() {
		applyBackgroundAttrs();
		applyDrawableAttrs();
	}

	private void applyBackgroundAttrs() {


		// Selector mode wraps the current background in a FestStateDrawable. It calls
		// super.setBackgroundDrawable because this class's override would call
		// applyBackgroundAttrs again and keep wrapping the wrapper without end.
		if(isSelector && applyColorToBackground) {

			if(getBackground() != null) {
				FestStateDrawable sd = new FestStateDrawable(new Drawable[]{getBackground()}, selectedColor, tintColor, mode);
				super.setBackgroundDrawable(sd);
			}

		} else if (applyColorToBackground && getBackground() != null){
			getBackground().setColorFilter(tintColor, mode);
		}
	}

	private void applyDrawableAttrs() {

		// mutate gives the layer its own state, so filtering it does not reach other drawables
		// loaded from the same resource. super.setImageDrawable skips the override, which would
		// rerun this method and wrap again endlessly.
		if(isSelector && applyColorToImage && getDrawable() != null) {

			FestStateDrawable sd = new FestStateDrawable(new Drawable[]{ getDrawable().mutate() }, selectedColor, tintColor, mode);
			super.setImageDrawable(sd);
		}

		// This also runs in selector mode, where getDrawable is now the wrapper, and gives it a
		// tintColor filter until its first state change.
		if(applyColorToImage && getDrawable() != null) {
			getDrawable().setColorFilter(tintColor, mode);
		}
	}

	/**
	 * Like the other field setters, this only stores the value; call applyAttrs or set new content
	 * for it to show.
	 */
	public void setTintColor(int color) {

		tintColor = color;

	}

	public int getTintColor() {
		return tintColor;
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
	}

	public void setSelectedColorString(String colorString) {
		selectedColorString = colorString;
	}

	public void setIsSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}

	public void setApplyColorToImage(boolean applyToImage) {
		this.applyColorToImage = applyToImage;
	}

	public void setApplyColorToBackground(boolean applyToBackground) {
		this.applyColorToBackground = applyToBackground;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
	public void setBackground (Drawable background) {
		super.setBackground(background);

		applyBackgroundAttrs();
	}

	@Override
	public void setBackgroundColor (int color) {
		super.setBackgroundColor(color);

		applyBackgroundAttrs();
	}

	@Deprecated
	@Override
	public void setBackgroundDrawable (Drawable background) {
		super.setBackgroundDrawable(background);

		applyBackgroundAttrs();
	}

	@Override
	public void setBackgroundResource (int resid) {
		super.setBackgroundResource(resid);

		applyBackgroundAttrs();
	}

	@Override
	public void setImageBitmap (Bitmap bm) {
		super.setImageBitmap(bm);

		applyDrawableAttrs();
	}

	@Override
	public void setImageDrawable (Drawable drawable) {
		super.setImageDrawable(drawable);

		applyDrawableAttrs();
	}

	@Override
	public void setImageResource (int resId) {
		super.setImageResource(resId);

		applyDrawableAttrs();
	}

	@Override
	public void setImageURI (Uri uri) {
		super.setImageURI(uri);

		applyDrawableAttrs();
	}

	/**
	 * When selected and image is set, image is shown; in every other case selectedImage is shown
	 * if it is set. Both go through setImageDrawable, so tinting is reapplied.
	 */
	@Override
	public void setSelected (boolean selected) {
		super.setSelected(selected);

		if (selected && image != null) {
			setImageDrawable(image);
		} else if (selectedImage != null) {
			setImageDrawable(selectedImage);
		}
	}

	/**
	 * Downloads and decodes one bitmap in the background and applies it to imageView on the main
	 * thread. colorResId defaults to R.color.black and becomes the background color when a bitmap
	 * arrives.
	 */
	public static class LoadImageBitmapTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView imageView;
		private int defaultResId;
		private int colorResId;

		public LoadImageBitmapTask(ImageView imageView, int defaultResId) {
			this(imageView, defaultResId, R.color.black);
		}

		public LoadImageBitmapTask(ImageView imageView, int defaultResId, int colorResId) {
			this.imageView = imageView;
			this.defaultResId = defaultResId;
			this.colorResId = colorResId;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String urlString = params[0];
			Bitmap bitmap = null;

			// A null, empty or single-space URL returns null without touching the network, which
			// onPostExecute handles the same way as a failed download.
			if (urlString == null || urlString.equalsIgnoreCase("") || urlString.equalsIgnoreCase(" ")) {
				return null;
			}

			InputStream is = null;
			// Any exception during download or decode is printed and leaves bitmap null; the
			// finally block closes the stream either way.
			try {
				is = Utils.downloadHttps(urlString);
				bitmap = Utils.decodeStream(is);
			} catch (Exception ex) {
				ex.printStackTrace();
				Utils.closeStream(is);
			} finally {
				Utils.closeStream(is);
			}

			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// The background color is set before the bitmap, so a FestImageView reapplies its
			// background tint and then its image tint.
			if (bitmap != null) {
				imageView.setBackgroundColor(imageView.getContext().getResources().getColor(colorResId));
				imageView.setImageBitmap(bitmap);
			} else {
				if (defaultResId != -1) {
					imageView.setBackgroundResource(defaultResId);
				}
			}
		}
	}
}
