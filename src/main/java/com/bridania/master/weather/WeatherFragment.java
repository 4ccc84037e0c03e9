/*
 * Shows the weather screen: a progress spinner while DataLoader loads the weather URL through a
 * WeatherForecastDao, then a current-conditions block and a list of forecast days under a banner
 * header. When loading finishes, new DAO instances read both the forecast days and the current
 * day. Temperatures come in Fahrenheit and are converted for display when the Celsius preference
 * is set. Banner taps go to the host activity through Callback, which onAttach takes from the
 * activity.
 */
package com.bridania.master.weather;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.garravik.data.model.ForecastDay;
import com.garravik.data.model.WeatherForecast;
import com.garravik.data.wrapper.WeatherForecastDao;

import java.util.List;

public class WeatherFragment extends BaseFragment {

    private Callback mCallback;

    private final static String TAG = WeatherFragment.class.getSimpleName();

    private View headerView;
    private ProgressBar mProgressBar;
    private View mWeatherLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is kept as the Callback that onClick uses for banner taps.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it becomes a ListView header later, not part of the
        // fragment layout.
        headerView = inflater.inflate(R.layout.weather_underground_banner, null);
        return inflater.inflate(R.layout.weather_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is registered for clicks here, before it is attached to the list.
        registerForClickListener(new View[]{headerView});
        final ListView list = (ListView) view.findViewById(R.id.weather_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mWeatherLayout = view.findViewById(R.id.weather_layout);

        DataLoader.loadDetails(getActivity(), DataLoader.WEATHER_URL, new WeatherForecastDao(), true, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {

                // The load may finish after the activity is gone or the view is destroyed; both
                // checks keep the callback from touching views that no longer exist.
                if (getActivity() != null && getView() != null) {
                    WeatherForecastDao weatherForecastDao = new WeatherForecastDao();
                    final List<ForecastDay> forecastDays = weatherForecastDao.getForecastDays();

                    // The current-day block is filled in before the spinner is hidden, so it
                    // appears already populated.
                    setUpCurrentDay();

                    //Hide progress bar
                    mProgressBar.setVisibility(View.GONE);
                    mWeatherLayout.setVisibility(View.VISIBLE);

                    WeatherAdapter adapter = new WeatherAdapter(getActivity(), forecastDays);
                    // The header is added before setAdapter, the order that older ListView
                    // versions require for headers.
                    list.addHeaderView(headerView);
                    list.setAdapter(adapter);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // Only the banner's id is handled; clicks from any other view are ignored.
        if (resId == R.id.weather_underground_banner) {
            mCallback.onClickWeatherUnderground(v);
        }
    }

    private void setUpCurrentDay() {
        TextView city = (TextView) getView().findViewById(R.id.weather_current_day_location_txt);
        TextView currentDateDay = (TextView)getView().findViewById(R.id.weather_current_day_day_txt);
        TextView currentDate = (TextView)getView().findViewById(R.id.weather_current_day_date_txt);
        TextView currentTempTxt = (TextView)getView().findViewById(R.id.weather_current_day_temperature_txt);
        ImageView currentConditionsImg = (ImageView)getView().findViewById(R.id.weather_current_day_condition_img);
        TextView currentConditionsTxt = (TextView)getView().findViewById(R.id.weather_current_day_condition_txt);
        TextView currentChanceOfRain = (TextView)getView().findViewById(R.id.weather_current_day_rain_chance_txt);
        TextView currentHighTemp = (TextView)getView().findViewById(R.id.weather_current_day_temp_high_txt);
        TextView currentLowTemp = (TextView)getView().findViewById(R.id.weather_current_day_temp_low_txt);

        TextView tempType = (TextView) getView().findViewById(R.id.weather_current_day_temperature_far);

        WeatherForecastDao weatherForecastDao = new WeatherForecastDao();
        WeatherForecast currentDay = weatherForecastDao.getItem();

        // With no stored current day the block keeps its layout defaults and no unit label is set.
        if (currentDay != null) {

            // Epoch seconds become milliseconds; the long product is boxed into a Long for the
            // formatting helpers.
            Long currentTime = currentDay.getEpoch() * 1000L;

            String day = Utils.getDayOfWeekWeather(currentTime);
            currentDateDay.setText(day.toUpperCase());

            String date = Utils.getReviewDateWeather(currentTime, ExpositionManager.getCurrentExposition().getTimezone());
            currentDate.setText(date);

            Drawable d = WeatherUtils.getConditionsIcon(currentDay.getIcon(), getActivity());
            currentConditionsImg.setImageDrawable(d);

            currentConditionsTxt.setText(currentDay.getConditions());

            // For example a pop of 30 shows "30% " followed by the weather_chance string.
            currentChanceOfRain.setText(currentDay.getCurrentPop()+"% " + getResources().getString(R.string.weather_chance));

            int currentTemp = currentDay.getCurrentFTemp();
            int highTemp = currentDay.getCurrentHighFTemp();
            int lowTemp = currentDay.getCurrentLowFTemp();

            //If the weather is Celsius
            if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()){
                // Only the Celsius case sets the unit label; in Fahrenheit mode the label keeps
                // the layout's own text.
                tempType.setText("C");
                //Converting fahrenheit into celsius and overriding the values of the temperature.
                currentTemp = WeatherUtils.fahrenheightToCelsius(currentTemp);
                highTemp = WeatherUtils.fahrenheightToCelsius(highTemp);
                lowTemp = WeatherUtils.fahrenheightToCelsius(lowTemp);
            }

            city.setText(currentDay.getLocation());
            Log.d(TAG, "Weather location set to "+currentDay.getLocation());

            String degreeLetter;

            // The preference is read again here to pick the unit suffix for the high and low
            // values.
            if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()){
                degreeLetter = "<sup><small>o</small></sup>C";
            }else{
                degreeLetter = "<sup><small>o</small></sup>F";
            }

            // The main temperature is shown as bare digits; its unit is the separate tempType
            // label set above.
            currentTempTxt.setText(currentTemp+"");

            currentHighTemp.setText(Html.fromHtml(highTemp + degreeLetter));

            currentLowTemp.setText(Html.fromHtml(lowTemp + degreeLetter));
        }
    }

    // The host activity should implement this interface.
    public interface Callback {
        /**
         * The activity receives the tapped banner view, which WeatherActivity passes on to its web
         * handler.
         */
        public void onClickWeatherUnderground(View v);
    }

}
