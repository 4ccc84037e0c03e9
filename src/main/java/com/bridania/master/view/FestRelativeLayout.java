/*
 * A RelativeLayout that tints its background once, during XML inflation, from FestView attributes.
 * The color strings are parsed with Color.parseColor, and missing colors fall back to the
 * preferences accent color and R.color.main_selected_color. A background selector, a
 * FestStateDrawable wrapper and a color filter are then applied in that order, each only when its
 * flags are set. No setters are overridden, so later backgrounds are left untinted.
 */
package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

@SuppressWarnings("unused")
public class FestRelativeLayout extends RelativeLayout {

	public FestRelativeLayout(Context context) {
		super(context);
	}

	public FestRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Setup is skipped in the layout editor preview.
		if (!isInEditMode()) {
			setupView(context, attrs);
		}
	}

	public FestRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			setupView(context, attrs);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupView(Context ctx, AttributeSet attrs) {

		String tintColorString = null;
		String selectedColorString = null;
		boolean applyColorToBackground = false;
		boolean applyColorToImage = false;
		boolean isSelector = false;
		// MULTIPLY is the default; only a tintMode string containing the R.string.mode_src_atop
		// text changes it to SRC_ATOP.
		PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;

		TypedArray typedArray =  ctx.obtainStyledAttributes(attrs, R.styleable.FestView);
		final int arrayCount = typedArray.getIndexCount();
		for (int i = 0; i < arrayCount; i++) {
			int attr = typedArray.getIndex(i);

			if (attr == R.styleable.FestView_tintColor) {
				tintColorString = typedArray.getString(R.styleable.FestView_tintColor);
			} else if (attr == R.styleable.FestView_selectedColor) {
				selectedColorString = typedArray.getString(R.styleable.FestView_selectedColor);
			} else if (attr == R.styleable.FestView_applyColorToBackground) {
				applyColorToBackground = typedArray.getBoolean(R.styleable.FestView_applyColorToBackground, false);
			} else if (attr == R.styleable.FestView_applyColorToImage) {
				applyColorToImage = typedArray.getBoolean(R.styleable.FestView_applyColorToImage, false);
			} else if (attr == R.styleable.FestView_isSelector) {
				isSelector = typedArray.getBoolean(R.styleable.FestView_isSelector, false);
			} else if (attr == R.styleable.FestView_tintMode) {
				String modeString = typedArray.getString(R.styleable.FestView_tintMode);
				if (modeString.contains(ctx.getResources().getString(R.string.mode_src_atop))) {
					mode = PorterDuff.Mode.SRC_ATOP;
				}

			}
		}

		typedArray.recycle();

		int tintColor = 0;
		// A value such as "#80FF0000" is parsed with its alpha included. Text that
		// Color.parseColor cannot read throws IllegalArgumentException out of the constructor.
		if (tintColorString != null) {
			tintColor = Color.parseColor(tintColorString);
		} else {
			tintColor = PreferencesFactory.getActiveAppPreferences().getAccentColor();
		}

		int selectedColor = 0;
		if (selectedColorString != null) {
			selectedColor = Color.parseColor(selectedColorString);
		} else {
			selectedColor = ctx.getResources().getColor(R.color.main_selected_color);
		}

		// isSelector with applyColorToBackground installs a StateListDrawable of the two colors.
		// Exceptions are printed and the inflated background is kept.
		if(isSelector && applyColorToBackground) {
			try {
				StateListDrawable drawable = Utils.getColorDrawableSelector(selectedColor, tintColor);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(drawable);
				} else {
					setBackgroundDrawable(drawable);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (applyColorToBackground){
			setBackgroundColor(tintColor);
		}

		// applyColorToImage works on the background here: in selector mode the current background,
		// whether the selector above or the inflated one, becomes the single layer of a
		// FestStateDrawable.
		if(isSelector && applyColorToImage) {
			try {
				FestStateDrawable sd = new FestStateDrawable(new Drawable[] {getBackground()}, selectedColor, tintColor, mode);
				Utils.setBackground(this, sd);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Whatever background is current then gets a tintColor filter, which the wrapper replaces
		// on its next state change.
		if(applyColorToImage && getBackground() != null) {
			getBackground().setColorFilter(tintColor, mode);
		}
	}
}
