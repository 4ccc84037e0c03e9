/*
 * Stores a category tree from JSON and answers questions about categories. Each category, and
 * recursively the children nested in its embedded JSON, goes through cacheObject into the
 * ModelQueueManager list. The loaders then flush that list with saveModels(true). Readers query by
 * id, parent id or code, and parse a category's settings string as JSON for pin options.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseTaxonomyDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxonomyDao extends BaseTaxonomyDao implements DataLoaderModel {
    public void fromJSONObject(JSONObject jsonObj){
        Taxonomy taxonomy = JsonUtils.parseJson(jsonObj.toString(), Taxonomy.class);
        cacheObject(taxonomy);
        ModelQueueManager.getInstance().saveModels(true);
    }

    public void  clearData(){ /* for interface only */ }

    @SuppressWarnings("EmptyCatchBlock")
    public void fromJSONArray(JSONObject jsonObj){
        try {
            JSONObject embeddedObj = jsonObj.getJSONObject("_embedded");
            // The list sits under "categories" inside "_embedded"; a missing key skips both the
            // loop and the flush.
            JSONArray taxonomyArray = embeddedObj.getJSONArray("categories");

            for (int i = 0; i < taxonomyArray.length(); i++) {
                try {
                    JSONObject taxonomyObj = taxonomyArray.getJSONObject(i);
                    Taxonomy taxonomy = JsonUtils.parseJson(taxonomyObj.toString(), Taxonomy.class);
                    cacheObject(taxonomy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ModelQueueManager.getInstance().saveModels(true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void cacheObject(Taxonomy taxonomy){
        // Taken before recursing, so a parent's cached time is no later than its children's.
        long cachedTime = System.currentTimeMillis();

        JsonNode node = taxonomy.getEmbedded();

            if (node != null) {
                List<Taxonomy> taxonomyList = null;

                try {
                    // A parse failure leaves taxonomyList null, so the stored children are kept.
                    if (node.hasNonNull("children")) {
                            taxonomyList = JsonUtils.getObjectMapper().readValue(node.get("children").toString(),
                                    new TypeReference<List<Taxonomy>>() {
                            });
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                if (taxonomyList != null && taxonomyList.size() > 0){

                    // Stored children of this id are deleted at once, while their replacements are
                    // only queued, so they are missing from the table until the next saveModels.
                    // An empty or absent children array deletes nothing.
                    Taxonomy.deleteAll(Taxonomy.class, "parent_id = ?", String.valueOf(taxonomy.getTaxonomyId()));

                    for (Taxonomy t : taxonomyList) {
                        // Recursion queues each child, and that child's own children, before the
                        // parent is queued below. Example: A with child B and grandchild C queues
                        // C, then B, then A.
                        cacheObject(t);
                    }
                }
            }

        taxonomy.setUpdateCachedTime(cachedTime);
        ModelQueueManager.getInstance().addModelToList(taxonomy);
    }

    public List<Taxonomy> getPerformerTypeCategories(){
        Taxonomy performersTaxonomy = Select.from(Taxonomy.class).where(Condition.prop("code").eq("performers")).first();

        // Returns null, not an empty list, when no row has code "performers". Otherwise it returns
        // the direct children of that row.
        return  performersTaxonomy != null ? getByParentTaxonomy(performersTaxonomy.getTaxonomyId()) : null;
    }

    public Taxonomy getItem(long taxonomyId){
        return Select.from(Taxonomy.class).where(Condition.prop("id").eq(taxonomyId)).first();
    }

    /**
     * Returns the settings' pin_color, or null when it is absent or JSON null, when no row has
     * this id, or when the settings are not valid JSON; each failure is printed.
     */
    public String getCategoryColor(long taxonomyId)
    {
        String color = null;

        try
        {
            Taxonomy taxonomy = getItem(taxonomyId);

            String settingsString = taxonomy.getSettings();

            JSONObject settingsJson = new JSONObject(settingsString);

            if (!settingsJson.isNull("pin_color"))
            {
                color = settingsJson.getString("pin_color");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return color;
    }

    /**
     * Returns false on the same failures as getCategoryColor, and also when getBoolean cannot read
     * pins_group as a boolean.
     */
    public boolean canPinsGroup(long taxonomyId) {
        boolean pinsGroup = false;

        try {
            Taxonomy taxonomy = getItem(taxonomyId);

            String settingsString = taxonomy.getSettings();
            JSONObject settingsJson = new JSONObject(settingsString);

            if (!settingsJson.isNull("pins_group")) {
                pinsGroup = settingsJson.getBoolean("pins_group");
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return pinsGroup;
    }

    public List<Taxonomy> getByParentTaxonomy(long parentId){
        return Select.from(Taxonomy.class).where(Condition.prop("parent_id").eq(parentId)).list();
    }
}
