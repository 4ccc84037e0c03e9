/*
 * A TextView that, when inflated from XML outside the layout editor, reads its own attributes to
 * tint its text, background or compound drawables, to upper-case its text and to pick a custom
 * typeface. The tint is an XML color string if one is given, otherwise the active app preferences'
 * accent color. Separately, every non-null setText call turns URLSpan links into clickable spans
 * that open the link in WebActivity, drawn bold without underline. The one-argument constructor
 * skips attribute setup, so such views get link handling but no custom styling.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.web.WebActivity;

public class FestTextView extends TextView {
    /**
     * Blend mode for tinting compound drawables: MULTIPLY scales each drawable pixel by the tint,
     * so white areas take the full color and black stays black.
     */
    private PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;

    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            setupView(context, attrs);
        }
    }

    public FestTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            setupView(context, attrs);
        }
    }

    private void setupView(Context ctx, AttributeSet attrs) {
        CharSequence text;
        boolean applyFestColorToText = false;
        boolean applyFestColorToBackground = false;
        boolean applyColorToImage = false;
        boolean allCaps = false;
        // Default typeface code when the XML sets none; it is handed to CustomTypeface.getTypeface
        // below.
        int typefaceValue = 1;
        String tintColor = null;

        int i;
        int index;
        int integer;

        // Load custom attributes
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.FestTextView);
        // Only attributes actually set in XML are counted by getIndexCount, so any flag left unset
        // keeps the default declared above.
        for (i = 0, integer = a.getIndexCount(); i < integer; i++) {
            index = a.getIndex(i);

            if (index == R.styleable.FestTextView_tintColor) {
                tintColor = a.getString(index);
            } else if (index == R.styleable.FestTextView_applyColorToText) {
                applyFestColorToText = a.getBoolean(index, false);
            } else if (index == R.styleable.FestTextView_applyColorToBackground) {
                applyFestColorToBackground = a.getBoolean(index, false);
            } else if (index == R.styleable.FestTextView_typeface) {
                typefaceValue = a.getInt(R.styleable.FestTextView_typeface, 1);
            } else if (index == R.styleable.FestView_applyColorToImage) {
                applyColorToImage = a.getBoolean(index, false);
            } else if (index == R.styleable.FestTextView_allCaps) {
                allCaps = a.getBoolean(R.styleable.FestTextView_allCaps, false);
            }
        }
        // Recycling returns the TypedArray to the shared pool, so it must not be read after this
        // point.
        a.recycle();

        // Retrieve color
        int color;
        // An XML tintColor takes priority over the accent color; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (tintColor != null) {
            color = Color.parseColor(tintColor);
        } else {
            color = PreferencesFactory.getActiveAppPreferences().getAccentColor();
        }

        // Force all caps
        text = getText();
        // Upper-casing goes through toString, so the text set back is a plain String.
        if (allCaps)
            text = text.toString().toUpperCase();

        // Setting the text again sends it through the overridden setText below; without allCaps
        // this is the original text, so any URLSpans in it get converted.
        if (text != null)
            setText(text);

        // Apply color to text
        if (applyFestColorToText) {
            setTextColor(color);
        }

        // Apply color to background
        if (applyFestColorToBackground) {
            setBackgroundColor(color);
        }

        // Apply custom typeface
        CustomTypeface typeface = CustomTypeface.getTypeface(typefaceValue);
        // A null CustomTypeface leaves the typeface the TextView already has.
        if (typeface != null) {
            setTypeface(typeface.obtain(ctx));
        }

        if (applyColorToImage) {
            // getCompoundDrawables returns four slots (left, top, right, bottom); empty slots are
            // null and are skipped.
            Drawable[] dr = getCompoundDrawables();

            for (i=0; i < dr.length; i++) {
                Drawable d = dr[i];

                if (d == null)
                    continue;

                d.setColorFilter(color, mode);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null text is ignored: neither branch runs, so the current text stays as it was.
        if (text != null) {
            final SpannableStringBuilder sb = new SpannableStringBuilder(text);

            final URLSpan[] span = sb.getSpans(0, sb.length(), URLSpan.class);

            if (span.length > 0) {
                for (final URLSpan span1 : span) {
                    int start = sb.getSpanStart(span1);
                    int end = sb.getSpanEnd(span1);

                    // The URLSpan is removed before the ClickableSpan is added over the same
                    // range, so only the replacement handles taps.
                    sb.removeSpan(span1);

                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // span1 is captured by the anonymous class, so each replacement opens
                            // its own URL.
                            widget.getContext().startActivity(WebActivity.createIntent(getContext(), span1.getURL(), null));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Links keep the inherited link color but are drawn bold and without
                            // the default underline.
                            ds.setUnderlineText(false);
                            ds.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // LinkMovementMethod routes taps on the text to ClickableSpan.onClick; without
                    // it the spans would not respond.
                    setMovementMethod(LinkMovementMethod.getInstance());

                    // This re-enters the override with the builder; once it holds no URLSpan, the
                    // else branch hands it to super.setText. The caller's BufferType is not passed
                    // along on this path.
                    setText(sb);
                }
            } else {
                super.setText(text, type);
            }
        }
    }

    /**
     * You can invoke this if you want to update the typeface after
     * having inflated.  Redundant logic here, but useful for setting the selected font
     * on multiple textviews.
     */
    public void setCustomTypeface( CustomTypeface CustomTypeface ) {
        setTypeface( CustomTypeface.obtain(getContext()) );
    }
}
