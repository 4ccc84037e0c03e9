// Stand-in for com.facebook.model.GraphObject (Facebook Android SDK 3.x): a Graph API object
// backed by a JSONObject. GraphObject.Factory wraps JSON in the stand-in's one implementation,
// which also serves as GraphUser.
package com.facebook.model;

import org.json.JSONObject;

import java.util.Map;

public interface GraphObject {

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    Map<String, Object> asMap();

    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);

    <T extends GraphObject> T getPropertyAs(String propertyName, Class<T> graphObjectClass);

    <T extends GraphObject> GraphObjectList<T> getPropertyAsList(String propertyName, Class<T> graphObjectClass);

    void setProperty(String propertyName, Object propertyValue);

    void removeProperty(String propertyName);

    final class Factory {

        private Factory() {
        }

        public static GraphObject create() {
            return new JsonGraphObject(new JSONObject());
        }

        public static GraphObject create(JSONObject json) {
            return new JsonGraphObject(json);
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            return create(json).cast(graphObjectClass);
        }
    }
}
