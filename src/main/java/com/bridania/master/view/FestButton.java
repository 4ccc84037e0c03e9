/*
 * Button styled from the FestView attributes. setupView reads the tint and selected colors, the
 * flags, the PorterDuff mode and a font code. It resolves the missing colors from the app's
 * accent-color preference or the main_selected_color resource. It then applies them to the
 * background, text and typeface in a fixed order. Only the two-argument constructor runs this
 * setup, and it is skipped in the layout editor.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.Utils;

public class FestButton extends Button {
    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setupView(context, attrs);
        }
    }

    /**
     * Like the one-argument constructor, this leaves the button unstyled.
     */
    public FestButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupView(Context context, AttributeSet attrs) {
        String tintColorStr = null;
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        String selectedTintColor = null;
        boolean isSelector = false;
        boolean applyColorToImg = false;
        boolean applyColorToBackground = false;
        boolean applyColorToText = false;
        boolean filterDrawable = false;
        int fontCode = 1;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FestView);
        int count = typedArray.getIndexCount();

        // Only the attributes actually set in XML appear here, so the defaults above hold for the
        // rest.
        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);

            if (attr == R.styleable.FestView_tintColor) {
                tintColorStr = typedArray.getString(R.styleable.FestView_tintColor);
            } else if (attr == R.styleable.FestView_selectedColor) {
                selectedTintColor = typedArray.getString(R.styleable.FestView_selectedColor);
            } else if (attr == R.styleable.FestView_applyColorToBackground) {
                applyColorToBackground = typedArray.getBoolean(R.styleable.FestView_applyColorToBackground, false);
            } else if (attr == R.styleable.FestView_applyColorToImage) {
                applyColorToImg = typedArray.getBoolean(R.styleable.FestView_applyColorToImage, false);
            } else if (attr == R.styleable.FestView_isSelector) {
                isSelector = typedArray.getBoolean(R.styleable.FestView_isSelector, false);
            } else if (attr == R.styleable.FestView_applyColorToText) {
                applyColorToText = typedArray.getBoolean(R.styleable.FestView_applyColorToText, false);
            } else if (attr == R.styleable.FestView_typeface) {
                fontCode = typedArray.getInt(R.styleable.FestView_typeface, 1);
            } else if (attr == R.styleable.FestView_tintMode) {
                String tintModeString = typedArray.getString(R.styleable.FestView_tintMode);
                // The mode becomes SRC_ATOP only when the attribute text contains the
                // mode_src_atop string; any other value keeps MULTIPLY.
                if (tintModeString.contains(context.getResources().getString(R.string.mode_src_atop)))
                    mode = PorterDuff.Mode.SRC_ATOP;
            } else if (attr == R.styleable.FestView_hasDrawableClickFilter) {
                filterDrawable = typedArray.getBoolean(R.styleable.FestView_hasDrawableClickFilter, false);
            }
        }

        // Every value has already been copied into locals, so the array can be recycled before it
        // is used.
        typedArray.recycle();

        int tintColor;
        if (tintColorStr != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", and throws
            // IllegalArgumentException on anything it cannot read.
            tintColor = Color.parseColor(tintColorStr);
        } else {
            tintColor = PreferencesFactory.getActiveAppPreferences().getAccentColor();
        }

        int selectedColor;
        if (selectedTintColor != null) {
            selectedColor = Color.parseColor(selectedTintColor);
        } else {
            selectedColor = context.getResources().getColor(R.color.main_selected_color);
        }

        // A selector background is wrapped in a FestStateDrawable that switches between the
        // selected and tint colors. A background without a selector just gets a single color
        // filter.
        if (isSelector && applyColorToBackground) {
            if (getBackground() != null) {
                FestStateDrawable sd = new FestStateDrawable(new Drawable[]{getBackground()}, selectedColor, tintColor, mode);
                Utils.setBackground(this, sd);
            }
        } else if (applyColorToBackground) {
            //Do this if it's not a selector but applied to background so we still change the overall color
            if (getBackground() != null)
                getBackground().setColorFilter(tintColor, mode);
        }

        // This runs after the background branch, so when both flags are set, the already-wrapped
        // background is wrapped again.
        if (isSelector && applyColorToImg) {
            try {
                FestStateDrawable sd = new FestStateDrawable(new Drawable[]{this.getBackground()}, selectedColor, tintColor, mode);
                Utils.setBackground(this, sd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Filters whatever the background is now, including a wrapper set above.
        if (applyColorToImg) {
            this.getBackground().setColorFilter(tintColor, mode);
        }

        // Font codes that match no CustomTypeface fall back to Roboto Regular.
        CustomTypeface font = CustomTypeface.getTypeface(fontCode);
        if (font == null) {
            font = CustomTypeface.ROBOTO_REGULAR;
        }

        this.setTypeface(font.obtain(context));

        if (applyColorToText) {
            this.setTextColor(tintColor);
        }

        // Uses the FestStateDrawable constructor that takes the filter flag instead of a selected
        // color.
        if (filterDrawable) {
            try {
                FestStateDrawable sd = new FestStateDrawable(new Drawable[]{this.getBackground()}, tintColor, mode, filterDrawable);
                Utils.setBackground(this, sd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // On Android 5.0 and later, the default button animator raises elevation on press.
        // Clearing it keeps the button flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }
}
