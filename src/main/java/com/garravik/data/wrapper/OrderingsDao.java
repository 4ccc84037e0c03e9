/*
 * Reads Orderings rows for a parent group with a raw SQL query. PlaceDao uses the ordered form to
 * list the items of a product group in position order.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.Orderings;
import com.garravik.data.wrapper.base.BaseOrderingsDao;

import java.util.List;

import org.json.JSONObject;

public class OrderingsDao extends BaseOrderingsDao implements DataLoaderModel {
    @Override
    public void fromJSONObject(JSONObject jsonObject) {

    }

    @Override
    public void clearData() {

    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {

    }

    public List<Orderings> getOrderingsByParentGroup(long parentGroupId,boolean ordered){
        String query = "SELECT * from Orderings WHERE parent_group_id = "+parentGroupId;

        List<Orderings> orderings = null;

        // With ordered set, the rows come back sorted by position ascending. Otherwise the query
        // has no ORDER BY, and the database decides the order.
        if(ordered){
            query+=" ORDER BY position";
            orderings = Orderings.findWithQuery(Orderings.class,query);
        } else{
            orderings = Orderings.findWithQuery(Orderings.class,query);
        }

        return  orderings;
    }
}
