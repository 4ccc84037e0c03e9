/*
 * Routes a like response to the DAO for the liked item, by reading the key name in its embedded
 * object. Only the performer, place and event names are handled, and the whole embedded object
 * under that name is passed to the matching DAO's fromJSONObject, which caches and saves it. Any
 * other key name has no effect, and errors are printed. fromJSONArray and clearData do nothing.
 */
package com.garravik.data.wrapper;

import java.util.Iterator;

import org.json.JSONObject;

public class LikeDao implements DataLoaderModel {

    @Override
    public void fromJSONObject(JSONObject json) {
        try {
            final JSONObject embedded = json.getJSONObject("_embedded");
            Iterator iterator = embedded.keys();
            String embeddedObjName = "";
            // The last key of the embedded object names the liked item's type
            while (iterator.hasNext()) {
                embeddedObjName = (String) iterator.next();
            }

            // Only one of these names can match, since embeddedObjName holds a single key.
            if (embeddedObjName.equals("performer")) {
                new PerformerDao().fromJSONObject(embedded.getJSONObject("performer"));
            }

            if (embeddedObjName.equals("place")) {
                new PlaceDao().fromJSONObject(embedded.getJSONObject("place"));
            }

            if (embeddedObjName.equals("event")) {
                new EventDao().fromJSONObject(embedded.getJSONObject("event"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fromJSONArray(JSONObject json) {

    }

    @Override
    public void clearData() {

    }
}
