/*
 * Stores one weather snapshot as a Sugar ORM row: current, high and low temperatures in both
 * scales, conditions, icon and location, plus the multi-day forecast kept as raw JSON text.
 * setResponse is the entry point; it hands the current_conditions node to setCurrentConditions,
 * which spreads it over the columns, and then stores forecast10day unparsed.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;

public class WeatherForecast extends SugarRecord<WeatherForecast> implements GarravikModel {
	
	@Override
	public GarravikModel doesExists() {
		return null;
	}
	
	@Override
	public String getLogTag() {
		return null;
	}

	private long epoch;
	
	private String location;

	private int currentFTemp;
	
	private int currentCTemp;
	
	private int currentHighFTemp;

	private int currentHighCTemp;
	
	private int currentLowFTemp;

	private int currentLowCTemp;
	
	private int currentPop;
	
	private String conditions;
	
	private String icon;
	
	/**
	 * Raw JSON text of forecast10day, left for readers to parse.
	 */
	private String forecastDays;
	
    public WeatherForecast() {
        super();
    }
    
	public void setWeatherForecastId(long weatherForecastId) {
		this.id = weatherForecastId;
	}
	
	public long getWeatherForecastId() {
		return this.id;
	}
	
	/**
	 * Every key read here must be present, since JsonNode.get gives null for a missing key and the
	 * next call would throw. asInt and asLong yield 0 when a value can't be read as a number.
	 */
	public void setCurrentConditions(JsonNode currentConditions) {
		// Each temperature pair comes from a nested object, e.g. {"current":{"F":72,"C":22}} fills
		// currentFTemp with 72 and currentCTemp with 22.
		this.epoch = currentConditions.get("epoch").asLong();
		this.location = currentConditions.get("location").asText();
		this.currentFTemp = currentConditions.get("current").get("F").asInt();
		this.currentCTemp = currentConditions.get("current").get("C").asInt();
		this.currentHighFTemp = currentConditions.get("high").get("F").asInt();
		this.currentHighCTemp = currentConditions.get("high").get("C").asInt();
		this.currentLowFTemp = currentConditions.get("low").get("F").asInt();
		this.currentLowCTemp = currentConditions.get("low").get("C").asInt();
		this.currentPop = currentConditions.get("pop").asInt();
		this.conditions = currentConditions.get("conditions").asText();
		this.icon = currentConditions.get("icon").asText();
	}
	
	public long getEpoch() {
		return this.epoch;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public int getCurrentFTemp() {
		return this.currentFTemp;
	}
	
	public int getCurrentCTemp() {
		return this.currentCTemp;
	}

	public int getCurrentHighFTemp() {
		return this.currentHighFTemp;
	}

	public int getCurrentLowFTemp() {
		return this.currentLowFTemp;
	}
	
	public int getCurrentHighCTemp() {
		return this.currentHighCTemp;
	}

	public int getCurrentLowCTemp() {
		return this.currentLowCTemp;
	}
	
	public int getCurrentPop() {
		return this.currentPop;
	}
	
	public String getConditions() {
		return this.conditions;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * Expects a node with both current_conditions and forecast10day at its top level.
	 */
	public void setResponse(JsonNode response) {
		setCurrentConditions(response.get("current_conditions"));

		// Stored as JSON text so the daily entries need no columns of their own.
		forecastDays = response.get("forecast10day").toString();
	}
	
	public String getForecastDays() {
		return this.forecastDays;
	}
}
