// Part of the stand-in for the Facebook Android SDK 3.x graph model (the real SDK builds proxies):
// the one GraphObject implementation, a plain wrapper over a JSONObject. It is a GraphUser too,
// so cast() succeeds for GraphObject and GraphUser.
package com.facebook.model;

import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class JsonGraphObject implements GraphUser {

    private final JSONObject json;

    JsonGraphObject(JSONObject json) {
        this.json = json;
    }

    @Override
    public <T extends GraphObject> T cast(Class<T> graphObjectClass) {
        // Any type other than GraphObject and GraphUser throws here, unlike the real SDK, which
        // builds a proxy for any interface that extends GraphObject.
        if (!graphObjectClass.isInstance(this)) {
            throw new FacebookException("Cannot cast a graph object to " + graphObjectClass.getName());
        }
        return graphObjectClass.cast(this);
    }

    @Override
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, getProperty(key));
        }
        return map;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public Object getProperty(String propertyName) {
        Object value = json.opt(propertyName);
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public <T extends GraphObject> T getPropertyAs(String propertyName, Class<T> graphObjectClass) {
        JSONObject value = json.optJSONObject(propertyName);
        return value == null ? null : GraphObject.Factory.create(value, graphObjectClass);
    }

    @Override
    public <T extends GraphObject> GraphObjectList<T> getPropertyAsList(String propertyName,
            Class<T> graphObjectClass) {
        JSONArray array = json.optJSONArray(propertyName);
        if (array == null) {
            return null;
        }
        // The list is a copy, so changes to it do not reach the JSON array, unlike the real SDK's
        // list, which is backed by that array.
        ListImpl<T> list = new ListImpl<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GraphObject.Factory.create(array.optJSONObject(i), graphObjectClass));
        }
        return list;
    }

    @Override
    public void setProperty(String propertyName, Object propertyValue) {
        try {
            json.put(propertyName, propertyValue);
        } catch (JSONException e) {
            throw new FacebookException("Cannot set " + propertyName, e);
        }
    }

    @Override
    public void removeProperty(String propertyName) {
        json.remove(propertyName);
    }

    @Override
    public String getId() {
        return json.optString("id", null);
    }

    @Override
    public String getName() {
        return json.optString("name", null);
    }

    @Override
    public String getFirstName() {
        return json.optString("first_name", null);
    }

    @Override
    public String getLastName() {
        return json.optString("last_name", null);
    }

    @Override
    public String toString() {
        return "GraphObject" + json;
    }

    private static class ListImpl<T> extends ArrayList<T> implements GraphObjectList<T> {
    }
}
