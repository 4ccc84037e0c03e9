/*
 * One positioned entry in an ordered listing: orderableType and orderableId name the item it
 * orders, and the item itself is attached when the JSON embeds it. Jackson fills the scalar fields
 * and passes the "_embedded" object to setEmbedded. That method parses each known child key into
 * its typed field, and the matching getter, getCategory through getProduct, then exposes it.
 * parentGroupId and updateCachedTime are not in the JSON and are set by callers.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Orderings extends SugarRecord<Orderings> implements GarravikModel {

    private int position;
    @JsonProperty("orderable_type")
    private String orderableType;
    @JsonProperty("orderable_id")
    private long orderableId;
    @Ignore
    private GarravikModel garravikModel;
    @Ignore @JsonProperty("_embedded")
    private JsonNode embedded;
    @JsonIgnore
    private long updateCachedTime;
    @JsonIgnore
    private long parentGroupId;
    /**
     * Each of these fields stays null unless setEmbedded finds its key in the embedded JSON.
     */
    private Taxonomy category;
    private Groups groups;
    private Performer performer;
    private Event event;
    private Place place;
    private Faq faq;
    private Advocate advocate;
    private CameraFrame cameraFrame;
    private Product product;

    public Orderings() {
        super();
    }

    /**
     * Builds an instance with only its id set and every other field left at its default.
     */
    public Orderings(long orderingsId) {
        this.id = orderingsId;
    }

    public void setOrderingsId(long orderingsId) {
        this.id = orderingsId;
    }

    public long getOrderingsId() { return this.id; }

    public void setOrderableType(String orderableType) {
        this.orderableType = orderableType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getOrderableType() {
        return this.orderableType;
    }

    public void setOrderableId(long orderableId) {
        this.orderableId = orderableId;
    }

    public long getOrderableId() {
        return this.orderableId;
    }

    public void setParentGroupId(long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public long getParentGroupId() {
        return this.parentGroupId;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return this.updateCachedTime;
    }

    public void setGarravikModel(GarravikModel garravikModel) {
        this.garravikModel = garravikModel;
    }

    public GarravikModel getGarravikModel() {
        return garravikModel;
    }

    public Taxonomy getCategory() {
        return category;
    }

    public Groups getGroup() {
        return groups;
    }

    public Performer getPerformer() {
        return performer;
    }

    public Event getEvent() {
        return event;
    }

    public Place getPlace() {
        return place;
    }

    public Faq getFaq() {
        return faq;
    }

    public Advocate getAdvocate() {
        return advocate;
    }

    public CameraFrame getCameraFrame() {
        return cameraFrame;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Keys are checked one by one and several may be present; each is re-serialized and parsed
     * into its own class. A missing or JSON-null key leaves its field as it was. All steps share
     * one try, so a parse failure at "performer" is printed and also skips event, place, faq,
     * advocate, camera_frame and product.
     */
    public void setEmbedded(JsonNode embedded) {
        try {
            if (embedded.hasNonNull("category")) {
                category = JsonUtils.parseJson(
                        embedded.get("category").toString(),
                        Taxonomy.class);
            }
            if (embedded.hasNonNull("group")) {
                groups = JsonUtils.parseJson(
                        embedded.get("group").toString(),
                        Groups.class);
            }
            if (embedded.hasNonNull("performer")) {
                performer = JsonUtils.parseJson(
                        embedded.get("performer").toString(),
                        Performer.class);
            }
            if (embedded.hasNonNull("event")) {
                event = JsonUtils.parseJson(
                        embedded.get("event").toString(),
                        Event.class);
            }
            if (embedded.hasNonNull("place")) {
                place = JsonUtils.parseJson(
                        embedded.get("place").toString(),
                        Place.class);
            }
            if (embedded.hasNonNull("faq")) {
                faq = JsonUtils.parseJson(
                        embedded.get("faq").toString(),
                        Faq.class);
            }
            if (embedded.hasNonNull("advocate")) {
                advocate = JsonUtils.parseJson(
                        embedded.get("advocate").toString(),
                        Advocate.class);
            }
            if (embedded.hasNonNull("camera_frame")) {
                cameraFrame = JsonUtils.parseJson(
                            embedded.get("camera_frame").toString(),
                            CameraFrame.class);
            }
            if (embedded.hasNonNull("product")) {
                product = JsonUtils.parseJson(
                        embedded.get("product").toString(),
                        Product.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the tag from the simple class name and the id, so id 42 gives "Orderings id=42".
     */
    @Override
    public String getLogTag() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(Orderings.class.getSimpleName())
                .append(" id=")
                .append(this.id);
        return stringBuilder.toString();
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    /**
     * Debug text that lists the id twice, as orderingsId and as id, along with position, type,
     * orderable id and parent group; embedded objects are left out.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("orderingsId: " + id)
                .append("\nid: " + id)
                .append("\nposition: " + position)
                .append("\norderableType: " + orderableType)
                .append("\norderableId: " + orderableId)
                .append("\nparentGroupId: " + parentGroupId);
        return stringBuilder.toString();
    }
}
