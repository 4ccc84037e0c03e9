/*
 * A LinearLayout whose background is tinted once, during XML inflation, from FestView attributes.
 * Colors are read as strings and parsed, and the mode defaults to MULTIPLY. No setters are
 * overridden, so a background set later keeps whatever filter it is given.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

@SuppressWarnings("unused")
public class FestLinearLayout extends LinearLayout {

	public FestLinearLayout(Context context) {
		super(context);
	}

	public FestLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			setupView(context, attrs);
		}
	}

	private void setupView(Context ctx, AttributeSet attrs) {

		String tintColorString = null;
		String selectedColorString = null;
		boolean applyColorToBackground = false;
		boolean applyColorToImage = false;
		boolean isSelector = false;
		// The mode switches to SRC_ATOP only when the tintMode string contains the
		// R.string.mode_src_atop text.
		PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;

		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.FestView);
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

		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, for example "#FF0000", and
		// throws IllegalArgumentException on other text. A missing attribute falls back to the
		// accent color of the active preferences.
		int tintColor = 0;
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

		// A selector background comes from Utils.getColorDrawableSelector; any failure is printed
		// and the inflated background stays.
		if(isSelector && applyColorToBackground) {
			try {
				setBackgroundDrawable(Utils.getColorDrawableSelector(selectedColor, tintColor));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (applyColorToBackground){
			setBackgroundColor(tintColor);
		}

		// applyColorToImage acts on the background, because a layout has no image. In selector
		// mode the current background, which may be the selector just set, is wrapped in a
		// FestStateDrawable.
		if(isSelector && applyColorToImage) {
			try {
				FestStateDrawable sd = new FestStateDrawable(new Drawable[] {getBackground()}, selectedColor, tintColor, mode);
				Utils.setBackground(this, sd);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Finally, whichever background is current receives a fixed tintColor filter.
		if(applyColorToImage && getBackground() != null) {
			getBackground().setColorFilter(tintColor, mode);
		}

	}
}
