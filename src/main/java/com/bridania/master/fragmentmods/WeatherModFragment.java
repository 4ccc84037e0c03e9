/*
 * Shows the current temperature and a condition icon from the stored weather forecast, or hides
 * both views when no forecast is stored or menu weather is turned off. The values are read only in
 * onCreateView, so the display stays as it was when the view was built.
 */
package com.bridania.master.fragmentmods;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.weather.WeatherUtils;
import com.garravik.data.model.WeatherForecast;
import com.garravik.data.wrapper.WeatherForecastDao;

public class WeatherModFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        // Appended after the number and rendered through Html.fromHtml as a raised small o that
        // serves as a degree sign.
        final String degrees = "<sup><small>o</small></sup>";

        View view = inflater.inflate(R.layout.weather_fragment, container, false);
        ImageView weatherIcon = (ImageView) view.findViewById(R.id.weather_fragment_icon);
        TextView weatherText = (TextView) view.findViewById(R.id.weather_fragment_text);

        WeatherForecast currentForecast = new WeatherForecastDao().getItem();

        if (currentForecast == null || !PreferencesFactory.getActiveAppPreferences().isMenuWeatherDataEnabled()) {
            weatherIcon.setVisibility(View.GONE);
            weatherText.setVisibility(View.GONE);
        } else {
            weatherText.setVisibility(View.VISIBLE);
            weatherIcon.setVisibility(View.VISIBLE);

            // The forecast holds Fahrenheit; conversion happens only when the global preference
            // asks for Celsius, so the same stored value serves both units.
            int temperature = currentForecast.getCurrentFTemp();
            if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                temperature = WeatherUtils.fahrenheightToCelsius(temperature);
            }
            weatherText.setText(Html.fromHtml(temperature + degrees));
            Drawable conditionsIcon = WeatherUtils.getConditionsIcon(currentForecast.getIcon(), getActivity());
            weatherIcon.setImageDrawable(conditionsIcon);
        }

        return view;
    }
}
