/*
 * Holds one question-and-answer entry that Jackson deserializes from JSON and Sugar ORM stores as
 * a table row. Jackson maps the snake_case keys through the annotated fields and passes the
 * "_embedded" object to setEmbedded. That method takes the id of the first listed grouping into
 * parentGroupId, so the entry can later be matched to its group.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

public class Faq extends SugarRecord<Faq> implements GarravikModel {

    private String question;
    private String answer;
    @Ignore @JsonProperty("_embedded")
    private JsonNode embedded;
    @JsonProperty("updated_at")
    private String updatedAt;
    @JsonIgnore
    long updateCachedTime;
    @JsonIgnore
    private long parentGroupId;

    public void setFaqId(long faqId) {
        this.id = faqId;
    }

    public long getFaqId() {
        return this.id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Re-parses embedded.groupings as a list of Groups and keeps the id of element 0, so if the
     * first parsed Groups carries id 7, parentGroupId becomes 7. A missing key, an empty list or
     * malformed JSON throws inside the try, is printed, and leaves parentGroupId at its previous
     * value, which is 0 by default.
     */
    public void setEmbedded(JsonNode embedded) {
        try {
            JsonNode groupings = embedded.get("groupings");
            List<Groups> groupingsList = JsonUtils.getObjectMapper().readValue(
                    groupings.toString(),
                    new TypeReference<List<Groups>>(){});
            if (groupingsList != null) {
                Groups parentGroup = groupingsList.get(0);
                if (parentGroup != null) {
                    this.parentGroupId = parentGroup.getGroupsId();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getParentGroupId() {
        return parentGroupId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() { return this.updateCachedTime; }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }
}
