/*
 * Loads push topics from JSON into the ModelQueueManager list, and reads or clears the stored
 * topics. Unlike the other loaders in these files, clearData really empties the table; the array
 * load does not do that itself.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.PushTopic;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePushTopicDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushTopicDao extends BasePushTopicDao<PushTopic> implements DataLoaderModel {

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        PushTopic topic = JsonUtils.parseJson(jsonObject.toString(), PushTopic.class);
        ModelQueueManager.getInstance().addModelToList(topic);
    }

    @Override
    public void clearData() {
        removeAll();
    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {
        try {
            JSONObject embeddedObj = jsonObject.getJSONObject("_embedded");
            JSONArray pushArray = embeddedObj.getJSONArray("push_topics");

            // A bad element is printed and skipped, and the rest are still queued and flushed
            // together.
            for (int i = 0; i < pushArray.length(); i++) {
                try {
                    JSONObject pushObject = pushArray.getJSONObject(i);
                    fromJSONObject(pushObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ModelQueueManager.getInstance().saveModels(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public List<PushTopic> getAll(){
        return PushTopic.listAll(PushTopic.class);
    }

    public void removeAll() {
        PushTopic.deleteAll(PushTopic.class);
    }
}
