/*
 * Stores push topic subscriptions parsed from JSON and offers lookups and deletes on them. Parsed
 * subscriptions go through cacheObject into the ModelQueueManager list and reach the database when
 * saveModels(true) runs: right away for a single object, and once per batch for a list. The delete
 * methods act directly on the table, outside the queue, so a subscription still waiting in the
 * list is not touched by them.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.PushTopic;
import com.garravik.data.model.PushTopicSubscription;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePushTopicDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushTopicSubscriptionDao extends BasePushTopicDao<PushTopic> implements DataLoaderModel {

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        PushTopicSubscription subscription = JsonUtils.parseJson(jsonObject.toString(), PushTopicSubscription.class);
        cacheObject(subscription);
        ModelQueueManager.getInstance().saveModels(true);
    }

    @Override
    public void clearData() {
        /* for interface only */
    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Stored subscriptions are not cleared first. Entries are queued and flushed once
            // after the loop. An entry that fails to parse is printed and skipped.
            JSONObject embeddedObj = jsonObject.getJSONObject("_embedded");
            JSONArray topicSubscriptionsArray = embeddedObj.getJSONArray("push_topic_subscriptions");

            for (int i = 0; i < topicSubscriptionsArray.length(); i++) {
                try {
                    JSONObject pushObject = topicSubscriptionsArray.getJSONObject(i);
                    PushTopicSubscription pushTopicSubscription = JsonUtils.parseJson(pushObject.toString(), PushTopicSubscription.class);
                    cacheObject(pushTopicSubscription);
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

    /**
     * Returns only the first subscription for that topic id, even if several rows carry it.
     */
    public PushTopicSubscription getItemByPushTopicId(long pushTopicId) {
        return Select.from(PushTopicSubscription.class).where(Condition.prop("push_topic_id").eq(pushTopicId)).first();
    }

    /**
     * Returns every stored subscription, failed or not.
     */
    public List<PushTopicSubscription> getAllSubscriptions(){
        return  PushTopicSubscription.listAll(PushTopicSubscription.class);
    }

    public List<PushTopicSubscription> getAllFailedSubscriptions(){
        // Filters on is_failed equal to 1 and returns all matches, not just the first.
        return Select.from(PushTopicSubscription.class).where(Condition.prop("is_failed").eq(1)).list();
    }

    public void removeItem(long pushTopicSubscriptionId) {
        // Deletes by primary key through a raw where clause, with the id passed as a string
        // argument.
        PushTopicSubscription.deleteAll(PushTopicSubscription.class, "id = ?", String.valueOf(pushTopicSubscriptionId));
    }

    public void removeItemByTopicId(long topicId){
        // Removes every row for the topic, unlike getItemByPushTopicId, which reads only the
        // first.
        PushTopicSubscription.deleteAll(PushTopicSubscription.class, "push_topic_id = ?", String.valueOf(topicId));
    }

    public void cacheObject(PushTopicSubscription pushTopicSubscription){
        // Only queues the subscription. Nothing is written until saveModels runs.
        ModelQueueManager.getInstance().addModelToList(pushTopicSubscription);
    }
}
