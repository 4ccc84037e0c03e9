/*
 * A LayerDrawable that resets its own color filter whenever the pressed state changes. It uses
 * selColor when pressed and unColor otherwise under the given PorterDuff mode, or, with the
 * click-filter constructor, a fixed lighting filter while pressed and no filter otherwise.
 */
package com.bridania.master.view;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

public class FestStateDrawable extends LayerDrawable {

	private static final String TAG = FestStateDrawable.class.getSimpleName();
	private int selColor;
	private int unColor;
	private PorterDuff.Mode mode;
	private boolean hasDrawableClickFilter = false;

	public FestStateDrawable(Drawable[] layers, int selColor, int unColor, PorterDuff.Mode mode) {
		super(layers);
		this.selColor = selColor;
		this.unColor = unColor;
		this.mode = mode;
	}

	/**
	 * This constructor leaves selColor at 0, which the click-filter branch never reads.
	 */
	public FestStateDrawable(Drawable[] layers, int unColor, PorterDuff.Mode mode, boolean drawableClickFilter) {
		super(layers);
		this.unColor = unColor;
		this.mode = mode;
		hasDrawableClickFilter = drawableClickFilter;
	}

	@Override
	protected boolean onStateChange(int[] states) {

		boolean isPressed = false;
		// Only state_pressed is checked, so selected or focused states keep the unpressed filter.
		for (int state : states) {
			if (state == android.R.attr.state_pressed) {
				isPressed = true;
			}
		}

		ColorFilter filter = null;
		if (hasDrawableClickFilter) {
			if (isPressed) {
				filter = new LightingColorFilter(0xFFCCCCCC, 1);
				super.setColorFilter(filter);
			} else {
				super.setColorFilter(null);
			}
		} else {
			if (isPressed) {
				super.setColorFilter(selColor, mode);
				Log.d(TAG, "onStateChanged - View PRESSED, setting selected color");
			} else {
				Log.d(TAG, "onStateChanged - View not pressed, setting unselected color");
				super.setColorFilter(unColor, mode);
			}
		}

		this.invalidateSelf();

		// Returning true reports that the appearance changed. isStateful returning true makes the
		// owning view pass its state changes here.
		return true;
	}

	public boolean isStateful() {
		return true;
	}
}
