package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Helpers for the weather forecast, whose temperatures always arrive in Fahrenheit and whose
 * conditions come as Weather Underground icon names ("clear", "chancerain", "nt_cloudy", ...).
 */
public class WeatherUtils {

    /**
     * Rounded to the nearest degree, e.g. 75 F gives 24 C and 32 F gives 0 C.
     */
    public static int fahrenheightToCelsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    /**
     * The conditions image for an icon name: drawable weather_sunny, weather_partly_cloudy,
     * weather_cloudy, weather_rain, weather_storm or weather_snow. Night ("nt_") and "chance"
     * variants share the day image. Gives null for no name or no such drawable.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getConditionsIcon(String icon, Context context) {
        if (icon == null) {
            return null;
        }

        String name = icon.toLowerCase().replace("nt_", "").replace("chance", "");
        String drawableName;
        if (name.equals("clear") || name.equals("sunny") || name.equals("mostlysunny")) {
            drawableName = "weather_sunny";
        } else if (name.equals("partlycloudy") || name.equals("partlysunny")) {
            drawableName = "weather_partly_cloudy";
        } else if (name.equals("rain")) {
            drawableName = "weather_rain";
        } else if (name.equals("tstorms")) {
            drawableName = "weather_storm";
        } else if (name.equals("snow") || name.equals("flurries") || name.equals("sleet")) {
            drawableName = "weather_snow";
        } else {
            // cloudy, mostlycloudy, fog, hazy and anything unknown
            drawableName = "weather_cloudy";
        }

        int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }
}
