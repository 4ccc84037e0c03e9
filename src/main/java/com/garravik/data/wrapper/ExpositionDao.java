/*
 * Turns exposition JSON into an Exposition model and queues it with its embedded articles, FAQs,
 * maps, schedule days and address on the shared ModelQueueManager. fromJSONObject parses, caches
 * and then flushes the queue with saveModels(true). fromJSONArray and clearData do nothing, so
 * only single-object loads reach cacheObject through this class. Each embedded list is read from
 * the embedded JSON node with the shared Jackson ObjectMapper.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Address;
import com.garravik.data.model.Article;
import com.garravik.data.model.Exposition;
import com.garravik.data.model.Faq;
import com.garravik.data.model.Map;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseExpositionDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import org.json.JSONObject;

public class ExpositionDao extends BaseExpositionDao implements DataLoaderModel {

    @Override
    public void fromJSONObject(JSONObject json) {
        Exposition object = JsonUtils.parseJson(json.toString(), Exposition.class);
        cacheObject(object);
        ModelQueueManager.getInstance().saveModels(true);
    }

    @Override
    public void clearData() {

    }

    @Override
    public void fromJSONArray(JSONObject json) {

    }

    /**
     * Embedded articles, FAQs, maps and schedule days are queued before the exposition itself. The
     * address is queued only when embedded data is present.
     */
    public void cacheObject(Exposition object) {
        // With no embedded node, only the exposition itself is queued.
        if (object.getEmbedded() != null) {
            List<Article> articles = null;
            List<Faq> faqs = null;
            List<Map> maps = null;
            List<ScheduleDay> scheduleDays = null;

            // All four lists are read inside a single try. A failure on one key prints the error
            // and leaves that list and every later one null, while lists already read are still
            // queued.
            try {
                JsonNode embedded = object.getEmbedded();

                // A key that is absent or holds JSON null is skipped, so its list stays null.
                if (embedded.hasNonNull("articles")) {
                    articles = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("articles").toString(), new TypeReference<List<Article>>() {
                    });
                }

                if (embedded.hasNonNull("faqs")) {
                    faqs = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("faqs").toString(), new TypeReference<List<Faq>>() {
                    });
                }

                if (embedded.hasNonNull("maps")) {
                    maps = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("maps").toString(), new TypeReference<List<Map>>() {
                    });
                }

                if (embedded.hasNonNull("schedule_days")) {
                    scheduleDays = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("schedule_days").toString(), new TypeReference<List<ScheduleDay>>() {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (articles != null) {
                for (Article article : articles) {
                    ModelQueueManager.getInstance().addModelToList(article);
                }
            }

            if (faqs != null) {
                for (Faq faq : faqs) {
                    ModelQueueManager.getInstance().addModelToList(faq);
                }
            }

            if (maps != null) {
                for (Map map : maps) {
                    ModelQueueManager.getInstance().addModelToList(map);
                }
            }

            if (scheduleDays != null) {
                for (ScheduleDay scheduleDay : scheduleDays) {
                    ModelQueueManager.getInstance().addModelToList(scheduleDay);
                }
            }

            Address address = object.getAddress();
            if (address != null) {
                ModelQueueManager.getInstance().addModelToList(address);
            }
        }

        // The exposition is queued after its related models whether or not embedded data was
        // present.
        ModelQueueManager.getInstance().addModelToList(object);
    }

    /**
     * Matches the id column and returns null when nothing matches.
     */
    public Exposition getItem(long expositionId) {
        return Select.from(Exposition.class)
                .where(Condition.prop("id").eq(expositionId))
                .first();
    }

}
