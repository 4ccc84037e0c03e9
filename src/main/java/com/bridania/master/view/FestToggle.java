/*
 * An ImageView used as a two-state switch: each click flips a boolean and swaps between an on and
 * an off drawable. Outside the layout editor, init loads both drawables, tints only the on image,
 * installs the view as its own click listener and then applies any XML settings. The tint is the
 * accent color from preferences unless an XML tintColor replaces it. setChecked and toggle both
 * redraw through setToggleBackground so the image matches mIsChecked.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Implements a small on/off toggle button that switches between a toggled
 * on or off image.
 */
public class FestToggle extends ImageView implements View.OnClickListener {

    private boolean mIsChecked;
    private int mColor;
    private Drawable mToggleOn;
    private Drawable mToggleOff;
    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;


    public FestToggle(Context context) {
        super(context);

        if (!isInEditMode()) {
            init(context, null);
        }
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public FestToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The accent color is read first so the on image is tinted even when no attributes are
        // given.
        mColor = PreferencesFactory.getActiveAppPreferences().getAccentColor();

        mToggleOn = context.getResources().getDrawable(R.drawable.toggle_btn_on);
        // SRC_ATOP paints the color only over the drawable's opaque pixels, keeping its shape; the
        // off image stays untinted.
        mToggleOn.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        mToggleOff = context.getResources().getDrawable(R.drawable.toggle_btn_off);

        // Clearing the background leaves only the toggle image visible.
        setBackgroundDrawable(null);

        setOnClickListener(this);

        if (attrs != null) {
            setupAttributes(context, attrs);
        }
        // Runs after the attributes are read so the first image shown matches the XML state; with
        // no isEnabled attribute the toggle starts off.
        setToggleBackground();
    }

    private void setupAttributes(Context context, AttributeSet attrs) {
        String tintColor = null;

        int i;
        int index;
        int integer;

        // Load custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FestView);
        for (i = 0, integer = a.getIndexCount(); i < integer; i++) {
            index = a.getIndex(i);

            // The isEnabled attribute sets the initial checked state, not the View's enabled
            // state.
            if (index == R.styleable.FestView_isEnabled) {
                boolean isChecked = a.getBoolean(R.styleable.FestView_isEnabled, false);
                setChecked(isChecked);
            } else if (index == R.styleable.FestView_tintColor) {
                tintColor = a.getString(R.styleable.FestView_tintColor);
            }
        }
        a.recycle();

        // Retrieve color
        if (tintColor != null) {
            mColor = Color.parseColor(tintColor);
            // The on drawable is filtered again because init already tinted it with the accent
            // color.
            mToggleOn.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
        setToggleBackground();
    }

    /**
     *
     * @return The current state, true is on.
     */
    public boolean isChecked() {
        return mIsChecked;
    }

    public void toggle() {
        mIsChecked = !mIsChecked;
        setToggleBackground();
    }

    @Override
    public void onClick(View v) {
        // Each tap only flips the state; no listener is notified, so other code must read
        // isChecked.
        toggle();
    }

    public void setToggleBackground() {
        if (isChecked()) {
            setImageDrawable(mToggleOn);
        } else {
            setImageDrawable(mToggleOff);
        }
    }
}
