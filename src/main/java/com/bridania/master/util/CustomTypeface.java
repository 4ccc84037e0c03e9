/*
 * Maps numeric font codes to bundled raw font resources and turns a resource into a Typeface on
 * demand. obtain checks a shared five-entry LRU cache keyed by resource id. On a miss it copies
 * the raw resource into a file in the app cache directory, builds the Typeface from that file,
 * deletes the file and caches the result. getTypeface finds the constant for a code, so callers
 * can keep fonts as integers.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.bridania.master.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public enum CustomTypeface {

    /**
     * getTypeface matches on these value codes. The festival fonts use -7 to -1 and the named
     * fonts use 1 to 65, so each code is unique and 0 maps to no font.
     */
    FEST_FONT_TTF_3(-7, R.raw.fest_font_ttf_3),
    FEST_FONT_TTF_2(-6, R.raw.fest_font_ttf_2),
    FEST_FONT_OTF_2(-5, R.raw.fest_font_otf_2),
    FEST_FONT_TTF_1(-4, R.raw.fest_font_ttf_1),
    FEST_FONT_OTF_1(-3, R.raw.fest_font_otf_1),
    FEST_FONT_TTF(-2, R.raw.fest_font_ttf),
    FEST_FONT_OTF(-1, R.raw.fest_font_otf),


    ROBOTO_REGULAR(1, R.raw.roboto_regular),
    ROBOTO_LIGHT(2, R.raw.roboto_light),
    ROBOTO_THIN(3, R.raw.roboto_thin),
    ROBOTO_CONDENSED(4, R.raw.roboto_condensed_regular),
    ROBOTO_CONDENSED_BOLD(5, R.raw.roboto_condensed_bold),
    CAVIAR_DREAMS_BOLD(6, R.raw.caviar_dreams_bold),
    GOBOLD(7, R.raw.gobold),
    HEAVY_DOCK(8, R.raw.heavy_dock11),
    ROBOTO_SLAB(9, R.raw.roboto_slab),
    ROBOTO_SLAB_BOLD(10, R.raw.roboto_slab_bold),
    HELVETICA_NEW_BOLD_CONDENSED(11, R.raw.helve_neu_bol_con),
    ROBOTO_CONDENSED_LIGHT(12, R.raw.roboto_condensed_light),
    ROBOTO_CONDENSED_ITALIC(13, R.raw.roboto_condensed_italic),
    FUTURA(14, R.raw.futura),
    FUTURA_MEDIUM(15, R.raw.futura_medium),
    ROKKITT_REGULAR(16, R.raw.rokkitt_regular),
    FF_DIN_BLACK(17, R.raw.ff_din_black),
    KREON_REGULAR(18, R.raw.kreon_regular),
    KREON_BOLD(19, R.raw.kreon_bold),
    KREON_LIGHT(20, R.raw.kreon_light),
    KIRSTY_BOLD(21, R.raw.kirsty_bold),
    QUICKSAND_BOLD(22, R.raw.quicksand_bold),
    ROBOTO_BOLD(23, R.raw.roboto_bold),
    KAMERON_BOLD(24, R.raw.kameron_bold),
    LATO_BLACK(25, R.raw.lato_black),
    STEELFISH_REGULAR(26, R.raw.steelfish_rg),
    CABIN_BOLD(27, R.raw.cabin_bold),
    CABIN_MEDIUM(28, R.raw.cabin_medium),
    TITLING_GOTHIC_FB_CONDENSED_MEDIUM(29, R.raw.titling_gothic_fb_condensed_med),
    ULTRA(30, R.raw.ultra),
    ELDERKIN_BOLD(31, R.raw.elderkin_bold),
    BRANDON_BLK(32, R.raw.brandon_blk),
    VARIETY_KILLER(33, R.raw.variety_killer),
    FISHMONGER(34, R.raw.fhmgr_3_cond_6_semi_bold),
    NEUZEIT_GRO_BLA(35, R.raw.neuzeit_gro_bla),
    BLUE_HIGHWAY(36, R.raw.blue_highway),
    CHUNK(37, R.raw.chunk),
    GILL_SANS_BOLD(38, R.raw.gill_sans_bold),
    BRANDON_BOLD(39, R.raw.brandon_bld),
    FRANKLEN_ATF_CONDENSED_REGULAR(40, R.raw.franklin_atf_extra_condensed_bq_regular),
    INTERSTATE_BLACK(41, R.raw.interstate_black),
    PUBLIC_GOTHIC_SQUARE(42, R.raw.public_gothic_square),
    REFRIDGERATOR_DELUX_HEARVY(43, R.raw.refrigerator_deluxe_heavy),
    BROTHERS_REGULAR(44, R.raw.brothers),
    OSWALD_BOLD(45, R.raw.oswald_bold),
    GARDA_BLACK(46, R.raw.garda_black),
    TIDE_SANS(47, R.raw.tide_sans_700_mondo),
    OPEN_SANS_EXTRA_BOLD(48, R.raw.open_sans_extra_bold),
    FRANCHISE(49, R.raw.franchise),
    BEBAS_NEUE(50, R.raw.bebas_neue),
    TEX_GYRE_ADVENTOR_BOLD(51, R.raw.texgyreadventor_bold),
    HELVETICA_ROUNDED_BLACK(52, R.raw.helvetica_rounded_black),
    POLLER_ONE(53, R.raw.poller_one),
    FJALLA_ONE(54, R.raw.fjalla_one_regular),
    TROCCHI_BOLD(55, R.raw.trocchi_bold),
    HELVETICA_NEUE_LT_PRO_CONDENSED(56, R.raw.helve_neue_lt_pro_blk_cn),
    AVENIR_NEXT(57, R.raw.avenir_next),
    RANGER_DAVE(58, R.raw.ranger_dave_regular),
    EAMES_CENTURY_MODERN_EXTRA_BOLD(59, R.raw.eames_century_modern_extra_bold),
    GOTHAM_RND_BOLD(60, R.raw.gothamrnd_bold),
    CINZEL_BOLD(61, R.raw.cinzel_bold),
    DESDEMONA_BLACK(62, R.raw.desdemona_black),
    TUNGSTEN_MEDIUM(63, R.raw.tungsten_medium),
    NEXA_BOLD(64, R.raw.nexa_bold),
    ROBOTO_MEDIUM(65, R.raw.roboto_medium);

    private final static String TAG = CustomTypeface.class.getSimpleName();

    /**
     * Shared by all constants and keyed by resId rather than by value. With room for five, loading
     * a sixth distinct font evicts the least recently used one.
     */
    private static LruCache<Integer, Typeface> sTypefaceCache;

    static {
        sTypefaceCache = new LruCache<Integer, Typeface>(5);
    }

    private final int value;
    private final int resId;
    private CustomTypeface(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public Typeface obtain(Context context) {
        Typeface typeface = sTypefaceCache.get(resId);

        if (null == typeface) {
            // The file is named after resId, so different fonts never share a path. A file already
            // present from an earlier attempt is used without copying.
            String fontPath = context.getCacheDir() + File.separator + resId + ".raw";
            File fontFile = new File(fontPath);

            if (!fontFile.exists()) {
                try {
                    // On a copy failure the partial file is deleted so the next call starts fresh,
                    // and null is returned to the caller.
                    copyToFile(context, fontFile);
                } catch (IOException e) {
                    Log.e(TAG, "Error copying font to file system.", e);
                    fontFile.delete();
                    return null;
                }
            }

            typeface = Typeface.createFromFile(fontFile);
            
            // removes the file
            fontFile.delete();
            // Because the file is deleted right after parsing, an evicted font has to be copied
            // and parsed again on its next obtain.
            sTypefaceCache.put(resId, typeface);
        }

        return typeface;
    }

    /**
     * The buffer is sized from is.available(), and each chunk read is written out until read
     * returns zero or -1. The finally block closes both streams even when a write fails.
     */
    private void copyToFile(Context context, File outFile) throws IOException {
        InputStream is = context.getResources().openRawResource(resId);
        byte[] buffer = new byte[is.available()];

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));

        try {
            int read;
            while((read = is.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }
        } finally {
            bos.close();
            is.close();
        }
    }

    /**
     * Does a linear search over all constants, so an unknown code such as 0 returns null.
     */
    public static CustomTypeface getTypeface(int type){
        for(CustomTypeface ct : values()){
            if(ct.value == type){
                return ct;
            }
        }
        return null;
    }
}
