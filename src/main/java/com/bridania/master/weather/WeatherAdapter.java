/*
 * List adapter that turns a list of ForecastDay into weather rows, reusing row views through a
 * Holder stored in the view's tag. Each row shows the weekday and date from the day's epoch
 * seconds, the date in the current exposition's timezone. It also shows the high and low
 * temperatures, converted to Celsius when the global preference asks for it, a condition icon and
 * the chance of rain.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.garravik.data.model.ForecastDay;

import java.util.List;

public class WeatherAdapter extends LifeCycleAdapter {

    /**
     * Kept by reference, not copied, so changes to the caller's list show up in getCount and
     * getView.
     */
    private List<ForecastDay> days;
    private LayoutInflater mInflater;
    private Context mContext;

    public WeatherAdapter(Context context, List<ForecastDay> days) {
        super();
        this.days = days;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public ForecastDay getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The day's epoch seconds double as the row id.
        return days.get(position).getEpoch();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WeatherAdapter.Holder holder;
        ForecastDay day = days.get(position);

        if (convertView == null) {
            // Inflated without a parent, so the layout params on the row's root element are not
            // applied.
            convertView = this.mInflater.inflate(R.layout.weather_list_item, null);
            holder = new WeatherAdapter.Holder(convertView);
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (WeatherAdapter.Holder) convertView.getTag();
        }

        // The 1000L factor turns epoch seconds into milliseconds as a long, for example 1400000000
        // becomes 1400000000000 without int overflow.
        String dayName = Utils.getDayOfWeekWeather(day.getEpoch()*1000L);
        holder.day.setText(dayName.toUpperCase());

        String date = Utils.getReviewDateWeather(day.getEpoch()*1000L, ExpositionManager.getCurrentExposition().getTimezone());
        holder.date.setText(date);

        int highTemp = day.getHighFahrenheit();
        int lowTemp = day.getLowFahrenheit();

        // Forecast values arrive in Fahrenheit; conversion happens only for display.
        if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()){
            //Converting to Celsius
            highTemp = WeatherUtils.fahrenheightToCelsius(highTemp);
            lowTemp = WeatherUtils.fahrenheightToCelsius(lowTemp);
        }

        // A small superscript o is drawn as the degree mark; unlike the current-day block, no unit
        // letter follows it.
        holder.highTemp.setText(Html.fromHtml(highTemp + "<sup><small>o</small></sup>"));
        holder.lowTemp.setText(Html.fromHtml(lowTemp + "<sup><small>o</small></sup>"));

        Drawable d = WeatherUtils.getConditionsIcon(day.getIcon(), mContext);

        holder.conditionImg.setImageDrawable(d);

        // The chance of rain is shown as a whole percentage, for example 40 becomes "40%".
        holder.chanceOfRain.setText(day.getPop()+"%");

        return convertView;
    }

    public class Holder{
        public TextView day, date, highTemp, lowTemp;
        public ImageView conditionImg;
        public TextView chanceOfRain;

        public Holder(View v) {
            day = (TextView) v.findViewById(R.id.weather_list_item_date_day_txt);
            date = (TextView) v.findViewById(R.id.weather_list_item_date_txt);
            highTemp = (TextView) v.findViewById(R.id.weather_list_item_temperature_high_txt);
            lowTemp = (TextView) v.findViewById(R.id.weather_list_item_temperature_low_txt);
            conditionImg = (ImageView) v.findViewById(R.id.weather_list_item_temperature_img);
            chanceOfRain = (TextView) v.findViewById(R.id.weather_list_item_rain_chance_txt);
        }
    }
}
