/*
 * Draws a row of rating stars. The constructors inflate either a detail or a list star layout,
 * chosen by the ratingDetailMode attribute. setRating then paints each star in the first child
 * container as two half images: filled, half filled or empty. The one-argument setRating tints
 * filled halves with the accent colour from the active app preferences, while the hexColor form
 * tints them with the given colour. The applyTint attribute and the global custom-graphics
 * preference decide which colour unselected halves get.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class RatingHolder extends RelativeLayout{

    /**
     * True when the ratingDetailMode attribute is set; it selects the detail layout and the detail
     * drawables for every star half.
     */
    private boolean mDetailMode;
    /**
     * Comes from the applyTint attribute and defaults to true; together with mHasCustom it gates
     * the tint colours.
     */
    private boolean mApplyTint;
    /**
     * Read once during setup from the global preferences' custom rating graphics flag.
     */
    private boolean mHasCustom;


    public RatingHolder(Context context) {
        super(context);
        // In layout editor preview no star layout is inflated, so the view stays empty there.
        if(!isInEditMode()) {
            setupView(context, null);
        }
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            setupView(context, attrs);
        }
    }

    public RatingHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            setupView(context, attrs);
        }
    }

    private void setupView(Context context, AttributeSet attrs) {

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // get the styleable attributes
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RatingHolder);
        // Only attributes actually present are visited through getIndex, so absent ones keep the
        // defaults set just before the loop.
        int attributeCount = a.getIndexCount();
        mApplyTint = true;
        mDetailMode = false;
        mHasCustom = PreferencesFactory.getGlobalPreferences().hasCustomRatingGraphics();
        int attr;
        for (int i = 0; i < attributeCount; i++) {
            attr = a.getIndex(i);
            if (attr == R.styleable.RatingHolder_ratingDetailMode) {
                mDetailMode = a.getBoolean(R.styleable.RatingHolder_ratingDetailMode, false);
            } else if (attr == R.styleable.RatingHolder_applyTint) {
                mApplyTint = a.getBoolean(R.styleable.RatingHolder_applyTint, true);
            }
        }
        // Recycling hands the TypedArray back to the framework for reuse once both values have
        // been read.
        a.recycle();

        // set the layout
        if(mDetailMode) {
            // Inflating with this as root attaches the chosen layout as the holder's first child,
            // which setRating reads as the star container.
            vi.inflate(R.layout.rating_holder_detail, this);
        } else {
            vi.inflate(R.layout.rating_holder_list, this);
        }
    }

    public void setRating(double value) {
        // Child 0 is the star container inflated in setupView; each of its children is expected to
        // be a LinearLayout holding a left-half and a right-half ImageView.
        ViewGroup layout_star_container = (ViewGroup) RatingHolder.this.getChildAt(0);
        setStarRating(value, layout_star_container);
    }
    
    public void setRating(double value, String hexColor) {
    	ViewGroup layout_star_container = (ViewGroup) RatingHolder.this.getChildAt(0);
    	setStarRating(value, hexColor, layout_star_container);
    }

    /**
     * Star i counts as number i plus one. It is full when that number is at most value, half when
     * value lies strictly between the number minus one and the number, and empty otherwise. For
     * value 3.5 with five stars, stars 1 to 3 are full, star 4 gives 4 minus 3.5 equal to 0.5 and
     * is half, and star 5 gives 1.5 and is empty. For 3.0, star 4 gives exactly 1 and is empty,
     * while 3.2 still shows star 4 as half.
     */
    public void setStarRating(double value, ViewGroup layout_star_container) {
        for(int i = 0; i < layout_star_container.getChildCount(); i++) {
            ViewGroup star = (LinearLayout) layout_star_container.getChildAt(i);
            star.setVisibility(View.VISIBLE);
            int index = i + 1;
            if(star instanceof LinearLayout) {
                ImageView star_img1 = (ImageView) ((LinearLayout) star).getChildAt(0);
                ImageView star_img2 = (ImageView) ((LinearLayout) star).getChildAt(1);

                if(index <= value) {
                    star_img1.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail : R.drawable.rating_half_star_list);
                    // Filled halves always get the accent colour by multiply, whatever the tint
                    // settings.
                    star_img1.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
                    star_img2.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_right : R.drawable.rating_half_star_list_right);
                    star_img2.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
                } else {
                    boolean is_half_star = (index - value > 0 && index - value < 1);
                    if(is_half_star) {
                        // Show a half filled star
                        star_img1.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail : R.drawable.rating_half_star_list);
                        star_img1.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
                        // The right half of a half star uses the filled right drawable but is
                        // coloured as unselected below, so only the left half shows the accent.
                        star_img2.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_right : R.drawable.rating_half_star_list_right);
                        // Unselected halves get the unselected colour only when tinting is on and
                        // no custom graphics are configured; otherwise they get the no-tint colour.
                        if(mApplyTint && !mHasCustom) {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                        } else {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                    } else {
                        // Show unselected star
                        star_img1.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_u : R.drawable.rating_half_star_list_u);
                        if(mApplyTint && !mHasCustom) {
                            star_img1.setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                        } else {
                            star_img1.setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                        star_img2.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_u_right : R.drawable.rating_half_star_list_u_right);
                        if(mApplyTint && !mHasCustom) {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                        } else {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Uses the same star rules as the other setStarRating, but filled halves get hexColor by
     * SRC_ATOP, and only when tinting is on and no custom graphics exist. Color.parseColor throws
     * IllegalArgumentException for text it cannot read, so hexColor must be a valid colour such as
     * #FFCC00 whenever that condition holds.
     */
    public void setStarRating(double value, String hexColor, ViewGroup layout_star_container) {
        for(int i = 0; i < layout_star_container.getChildCount(); i++) {
            ViewGroup star = (LinearLayout) layout_star_container.getChildAt(i);
            star.setVisibility(View.VISIBLE);
            int index = i + 1;
            if(star instanceof LinearLayout) {
                ImageView star_img1 = (ImageView) ((LinearLayout) star).getChildAt(0);
                ImageView star_img2 = (ImageView) ((LinearLayout) star).getChildAt(1);

                if(index <= value) {
                    star_img1.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail : R.drawable.rating_half_star_list);
                    if(mApplyTint && !mHasCustom) {
                        star_img1.setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.SRC_ATOP);
                    }
                    star_img2.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_right : R.drawable.rating_half_star_list_right);
                    if(mApplyTint && !mHasCustom) {
                        star_img2.setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    // The half test matches the one-argument version: with value 2.5, the third
                    // star gives 0.5 and is half filled.
                    boolean is_half_star = (index - value > 0 && index - value < 1);
                    if(is_half_star) {
                        // Show a half filled star
                        star_img1.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail : R.drawable.rating_half_star_list);
                        if(mApplyTint && !mHasCustom) {
                            star_img1.setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.SRC_ATOP);
                        }
                        star_img2.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_right : R.drawable.rating_half_star_list_right);
                        if(mApplyTint && !mHasCustom) {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                        } else if (mApplyTint && !mHasCustom) {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                    } else {
                        // Show unselected star
                        star_img1.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_u : R.drawable.rating_half_star_list_u);
                        if(mApplyTint && !mHasCustom) {
                            star_img1.setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                        } else if (mApplyTint && !mHasCustom) {
                            star_img1.setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                        star_img2.setImageResource(mDetailMode ? R.drawable.rating_half_star_detail_u_right : R.drawable.rating_half_star_list_u_right);
                        if(mApplyTint && !mHasCustom) {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
                        } else if (mApplyTint && !mHasCustom) {
                            star_img2.setColorFilter(getResources().getColor(R.color.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            }
        }
    }
}
