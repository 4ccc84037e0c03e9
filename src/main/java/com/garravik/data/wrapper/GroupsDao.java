/*
 * Caches group JSON and its ordered children, and reads named groups back as ordered lists of
 * categories, performers, places, events, advocates, camera frames and FAQs. cacheObject stores
 * each child row under its parent group id and queues the child model it points to. A nested Group
 * child recurses into cacheObject, and an Event child goes through EventDao.cacheObject. The read
 * methods find a group by its code, fetch its Orderings through
 * OrderingsDao.getOrderingsByParentGroup, and load each orderable by id through the matching DAO.
 * Whether a missing item is skipped or added as null depends on the method.
 */
package com.garravik.data.wrapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Advocate;
import com.garravik.data.model.Event;
import com.garravik.data.model.GarravikDiscoverModel;
import com.garravik.data.model.Groups;
import com.garravik.data.model.Orderings;
import com.garravik.data.model.Performer;
import com.garravik.data.model.Place;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseGroupsDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsDao extends BaseGroupsDao implements DataLoaderModel {

    @Override
    public void clearData() {

    }

    @Override
    public void fromJSONArray(JSONObject json) {
        try {
            JSONArray groupsArray = json.getJSONObject("_embedded").getJSONArray("groups");

            for (int i = 0; i < groupsArray.length(); i++) {
                try {
                    Groups object = JsonUtils.parseJson(groupsArray.getJSONObject(i).toString(), Groups.class);
                    cacheObject(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ModelQueueManager.getInstance().saveModels(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fromJSONObject(JSONObject json) {
        Groups object = JsonUtils.parseJson(json.toString(), Groups.class);
        cacheObject(object);
        ModelQueueManager.getInstance().saveModels(true);
    }

    /**
     * Any exception inside the outer try is printed, and the rest of the group's children and the
     * group itself are left unqueued. For example, a child with a null orderableType throws at
     * equals.
     */
    public void cacheObject(Groups object) {
        long currentTime = System.currentTimeMillis();
        try {
            if (object.getEmbedded() != null) {
                List<Orderings> orderings = null;
                try {
                    if (object.getEmbedded().hasNonNull("children")) {
                        orderings = JsonUtils.getObjectMapper().readValue(object.getEmbedded().get("children").toString(), new TypeReference<List<Orderings>>() {
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Old ordering rows for this parent are deleted only when the new list is
                // non-empty. An empty or missing children list keeps the stored orderings.
                if (orderings != null && orderings.size() > 0) {
                    Orderings.deleteAll(Orderings.class, "parent_group_id = ?", String.valueOf(object.getGroupsId()));

                    for (Orderings orderable : orderings) {
                        // Each child row is given the parent id and the same stamp as the group.
                        orderable.setParentGroupId(object.getGroupsId());
                        orderable.setUpdateCachedTime(currentTime);
                        final String orderableType = orderable.getOrderableType();
                        if (orderableType.equals("Category")) {
                            ModelQueueManager.getInstance().addModelToList(orderable.getCategory());
                        } else if (orderableType.equals("Group")){
                            // A nested group is cached recursively with its own children. The
                            // recursion goes only as deep as the JSON nests.
                            cacheObject(orderable.getGroup());
                        } else if (orderableType.equals("Performer")){
                            ModelQueueManager.getInstance().addModelToList(orderable.getPerformer());
                        } else if (orderableType.equals("Event")){
                            new EventDao().cacheObject(orderable.getEvent());
                        } else if (orderableType.equals("Place")){
                            ModelQueueManager.getInstance().addModelToList(orderable.getPlace());
                        } else if (orderableType.equals("Faq")){
                            ModelQueueManager.getInstance().addModelToList(orderable.getFaq());
                        } else if (orderableType.equals("Advocate")){
                            ModelQueueManager.getInstance().addModelToList(orderable.getAdvocate());
                        }else if (orderableType.equals("CameraFrame")){
                            ModelQueueManager.getInstance().addModelToList(orderable.getCameraFrame());
                        }else if (orderableType.equals("Product")){
                            ModelQueueManager.getInstance().addModelToList(orderable.getProduct());
                        }

                        ModelQueueManager.getInstance().addModelToList(orderable);
                    }
                }
            }

            object.setUpdateCachedTime(currentTime);

            ModelQueueManager.getInstance().addModelToList(object);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Groups getItem(long groupId) {
        return Select.from(Groups.class)
                .where(Condition.prop("id").eq(groupId))
                .first();
    }

    public Groups getByCode(String code) {
        return Select.from(Groups.class).where(Condition.prop("code").eq(code)).first();
    }

    public List<Groups> getFaqCategories() {
        return getCategories("faqs");
    }

    /**
     * The result holds one entry per ordering, with null where FaqDao finds no FAQ.
     */
    public List<com.garravik.data.model.Faq> getFaqCategoryItems(long categoryId) {
        List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(categoryId, true);
        List<com.garravik.data.model.Faq> faqs = new ArrayList<>();
        for (Orderings ordering : orderings) {
            com.garravik.data.model.Faq faq = new FaqDao().getItem(ordering.getOrderableId());
            faqs.add(faq);
        }

        return faqs;
    }

    public List<Groups> getDiscoverCategories() {
        return getCategories("discover");
    }

    /**
     * An unknown code gives an empty list. A known one gives the group rows in ordering order,
     * with null for any missing group.
     */
    public List<Groups> getCategories(String code) {
        List<Groups> categories = new ArrayList<>();
        Groups discoverGroup = new GroupsDao().getByCode(code);
        if (discoverGroup != null) {
            List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(discoverGroup.getGroupsId(), true);

            for (Orderings ordering : orderings) {
                Groups category = new GroupsDao().getItem(ordering.getOrderableId());
                categories.add(category);
            }
        }


        return categories;
    }

    /**
     * Only Performer, Place and Event orderings are loaded. Other types are skipped, and a missing
     * item adds null.
     */
    public List<GarravikDiscoverModel> getDiscoverCategoryItems(long categoryId) {
        List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(categoryId, true);
        List<GarravikDiscoverModel> discoverItems = new ArrayList<>();
        for (Orderings ordering : orderings) {
            if (ordering.getOrderableType().equals("Performer")) {
                Performer performer = new PerformerDao().getItem(ordering.getOrderableId());
                discoverItems.add(performer);
            }

            if (ordering.getOrderableType().equals("Place")) {
                Place place = new PlaceDao().getItem(ordering.getOrderableId());
                discoverItems.add(place);
            }

            if (ordering.getOrderableType().equals("Event")) {
                Event event = new EventDao().getItem(ordering.getOrderableId());
                discoverItems.add(event);
            }

        }

        return discoverItems;
    }

    /**
     * Unlike most lookups here, a performer that is not found is skipped rather than added as
     * null.
     */
    public List<Performer> getLineup() {
        List<Performer> performers = new ArrayList<>();
        final Groups lineupCategory = new GroupsDao().getByCode("lineup");
        if (lineupCategory != null) {
            List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(lineupCategory.getGroupsId(), false);

            for (Orderings ordering : orderings) {
                final Performer performer = new PerformerDao().getItem(ordering.getOrderableId());
                if (performer != null) {
                    performers.add(performer);
                }
            }
        }
        return performers;
    }

    public List<Advocate> getPartners() {
        return getAdvocates("partners");
    }

    public List<Advocate> getSponsors() {
        return getAdvocates("sponsors");
    }

    /**
     * Returns advocates for the group with this code, in ordering order. A missing advocate adds
     * null, and an unknown code gives an empty list.
     */
    public List<Advocate> getAdvocates(String code) {
        List<Advocate> partners = new ArrayList<>();
        Groups partnerGroup = new GroupsDao().getByCode(code);
        if (partnerGroup != null) {
            List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(partnerGroup.getGroupsId(), false);

            for (Orderings ordering : orderings) {
                Advocate advocate = new AdvocateDao().getItem(ordering.getOrderableId());
                partners.add(advocate);
            }
        }


        return partners;
    }

    /**
     * Frames come from the group with the code "camera-frames". A frame that is not found adds
     * null.
     */
    public List<com.garravik.data.model.CameraFrame> getCameraFrames() {
        List<com.garravik.data.model.CameraFrame> frames = new ArrayList<>();
        Groups frameGroup = new GroupsDao().getByCode("camera-frames");
        if (frameGroup != null) {
            List<com.garravik.data.model.Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(frameGroup.getGroupsId(), false);

            for (Orderings ordering : orderings) {
                com.garravik.data.model.CameraFrame frame = new CameraFrameDao().getItem(ordering.getOrderableId());
                frames.add(frame);
            }
        }

        return frames;
    }

    /**
     * Unlike the other lookups, this one takes the group id directly rather than a code, and a
     * missing taxonomy adds null.
     */
    public List<com.garravik.data.model.Taxonomy> getMapCategories(long groupId) {
        List<com.garravik.data.model.Taxonomy> mapsCategories = new ArrayList<>();
        List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(groupId, true);
        for (Orderings ordering : orderings) {
            Taxonomy category = new TaxonomyDao().getItem(ordering.getOrderableId());
            mapsCategories.add(category);
        }

        return mapsCategories;
    }

    /**
     * The group is found by the given code, and places that are not found are skipped.
     */
    public List<com.garravik.data.model.Place> getStages(String endPoint) {
        List<com.garravik.data.model.Place> stages = new ArrayList<>();
        Groups stageGroup = new GroupsDao().getByCode(endPoint);
        if (stageGroup != null) {
            List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(stageGroup.getGroupsId(), false);

            for (Orderings ordering : orderings) {
                com.garravik.data.model.Place place = new com.garravik.data.wrapper.PlaceDao().getItem(ordering.getOrderableId());
                if (place != null) {
                    stages.add(place);
                }
            }
        }

        return stages;
    }

    public List<com.garravik.data.model.Place> getStages() {
        return getStages("where");
    }

    /**
     * Loads taxonomies for the group with the given code. Missing ones add null, and an unknown
     * code gives an empty list.
     */
    public List<Taxonomy> getPOICategories(String endPoint) {
        List<com.garravik.data.model.Taxonomy> categories = new ArrayList<>();
        Groups placeGroup = new GroupsDao().getByCode(endPoint);
        if (placeGroup != null) {
            List<Orderings> orderings = new OrderingsDao().getOrderingsByParentGroup(placeGroup.getGroupsId(), true);

            for (Orderings ordering : orderings) {
                Taxonomy category = new TaxonomyDao().getItem(ordering.getOrderableId());
                categories.add(category);
            }
        }

        return categories;
    }
}
