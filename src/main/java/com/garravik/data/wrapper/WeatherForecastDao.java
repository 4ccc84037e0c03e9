/*
 * Caches one weather forecast from JSON and reads back its day list. A single object is queued
 * through cacheObject and flushed at once, while fromJSONArray does nothing. The forecast days are
 * kept on the model as one JSON string and parsed on each read.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.ForecastDay;
import com.garravik.data.model.WeatherForecast;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseWeatherForecastDao;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeatherForecastDao extends BaseWeatherForecastDao implements DataLoaderModel {

    public void fromJSONObject(JSONObject jsonObj){
        WeatherForecast weatherForecast = JsonUtils.parseJson(jsonObj.toString(), WeatherForecast.class);

        cacheObject(weatherForecast);
        ModelQueueManager.getInstance().saveModels(true);
    }

    public void clearData(){ /* for interface only */  }

    public void fromJSONArray(JSONObject jsonObj){ /* for interface only */  }

    public void cacheObject(WeatherForecast weatherForcast){
        ModelQueueManager.getInstance().addModelToList(weatherForcast);
    }

    public WeatherForecast getItem(){
        // Returns the first stored forecast, unfiltered. getForecastDays reads its days from it.
        return Select.from(WeatherForecast.class).first();
    }

    public List<ForecastDay> getForecastDays(){
        WeatherForecast weatherForecast = getItem();
        // no cached forecast yet yields an empty list
        String forecastDaysString = weatherForecast != null ? weatherForecast.getForecastDays() : null;
        List<ForecastDay> forecastDays = new ArrayList<>();

        if (forecastDaysString != null) {

            try {
                // A string that does not parse as a ForecastDay list is printed, and the empty
                // list created above is returned.
                forecastDays = JsonUtils.getObjectMapper().readValue(forecastDaysString,
                        new TypeReference<List<ForecastDay>>() {
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return forecastDays;
    }
}
