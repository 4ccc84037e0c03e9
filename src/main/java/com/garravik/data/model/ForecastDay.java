/*
 * Holds one day of a weather forecast parsed from JSON. The setters flatten the nested date, high
 * and low objects into plain epoch and temperature fields, while conditions, icon and pop are
 * stored as given.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.orm.dsl.Ignore;

public class ForecastDay {

    private long epoch;
    private int fHigh;
    private int cHigh;
    private int fLow;
    private int cLow;
    private String conditions;
    private String icon;
    private int pop;
    @Ignore
    private JsonNode high;
    @Ignore
    private JsonNode low;

    /**
     * Keeps only date.epoch; a date object without "epoch" makes get return null, and the asLong
     * call then throws.
     */
    public void setDate(JsonNode date) {
        this.epoch = date.get("epoch").asLong();
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public long getEpoch() {
        return this.epoch;
    }

    /**
     * Splits {"F": 75, "C": 24} into fHigh 75 and cHigh 24, so both keys must be present; setLow
     * works the same way for the low values.
     */
    public void setHigh(JsonNode high) {
        this.fHigh = high.get("F").asInt();
        this.cHigh = high.get("C").asInt();
    }

    public void setLow(JsonNode low) {
        this.fLow = low.get("F").asInt();
        this.cLow = low.get("C").asInt();
    }

    public int getHighFahrenheit() {
        return this.fHigh;
    }

    public int getLowFahrenheit() {
        return this.fLow;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPop() {
        return pop;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }
}
