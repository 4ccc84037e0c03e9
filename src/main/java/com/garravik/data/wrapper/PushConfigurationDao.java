/*
 * Parses push configuration JSON into PushConfiguration models held by the base class, and looks
 * one up by platform. fromJSONArray clears the base class's models and routes every entry through
 * fromJSONObject, which only caches it in the list. It then saves the list once.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.PushConfiguration;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePushConfiguration;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushConfigurationDao extends BasePushConfiguration<PushConfiguration> implements DataLoaderModel {

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        PushConfiguration configuration = JsonUtils.parseJson(jsonObject.toString(), PushConfiguration.class);
        cacheModelInList(configuration);
    }

    @Override
    public void clearData() {
        /* for interface only */
    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {
        // Runs before the try, so the clear happens even when the payload lacks "_embedded" or
        // "push_configurations" and nothing is loaded back.
        clearModels();

        try {
            JSONObject embeddedObj = jsonObject.getJSONObject("_embedded");
            JSONArray pushArray = embeddedObj.getJSONArray("push_configurations");

            for (int i = 0; i < pushArray.length(); i++) {
                try {
                    JSONObject pushObject = pushArray.getJSONObject(i);
                    fromJSONObject(pushObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            saveModels(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches the push_platform column against the given string id and returns the first row
     * found.
     */
    public PushConfiguration getPlatformPushConfiguration(String platformId) {
        return Select.from(PushConfiguration.class).where(Condition.prop("push_platform").eq(platformId)).first();
    }

}
