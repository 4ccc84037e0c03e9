/*
 * Loads FAQ JSON into Faq models, queues them on the shared ModelQueueManager and saves them, and
 * reads FAQs back by id or parent group. fromJSONArray replaces the stored set, while
 * fromJSONObject adds or updates a single FAQ.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Faq;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseFaqDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqDao extends BaseFaqDao implements DataLoaderModel {

    public void removeAll() {
        Faq.deleteAll(Faq.class);
    }

    @Override
    public void clearData() {

    }

    @Override
    public void fromJSONArray(JSONObject json) {
        try {
            // Stored FAQs are deleted only after every item has parsed. If parsing throws,
            // the stored FAQs are kept.
            JSONArray faqArray = json.getJSONObject("_embedded").getJSONArray("faqs");
            List<Faq> parsed = new ArrayList<>();

            for (int i = 0; i < faqArray.length(); i++) {
                parsed.add(JsonUtils.parseJson(faqArray.getJSONObject(i).toString(), Faq.class));
            }
            // The delete happens before the new FAQs are queued, so the stored rows are gone until
            // saveModels writes the replacements.
            removeAll();
            for (Faq object : parsed) {
                cacheObject(object);
            }
            ModelQueueManager.getInstance().saveModels(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fromJSONObject(JSONObject json) {
        Faq object = JsonUtils.parseJson(json.toString(), Faq.class);
        cacheObject(object);
        ModelQueueManager.getInstance().saveModels(true);
    }

    /**
     * Stamps the FAQ with the current time and queues it without saving.
     */
    public void cacheObject(Faq object) {
        long currentTime = System.currentTimeMillis();
        String timeUpdated = "";
        object.setUpdateCachedTime(currentTime);
        // Only an updatedAt equal to the empty string stops the queuing. A null updatedAt is still
        // queued, because equals(null) is false.
        if (!timeUpdated.equals(object.getUpdatedAt())) {
            ModelQueueManager.getInstance().addModelToList(object);
        }
    }

    public List<Faq> getFaqByParentGroupId(long parentGroupId) {
        return Select.from(Faq.class)
                .where(Condition.prop("parent_group_id").eq(parentGroupId))
                .list();
    }

    public Faq getItem(long faqId) {
        return Select.from(Faq.class)
                .where(Condition.prop("id").eq(faqId))
                .first();
    }
}
