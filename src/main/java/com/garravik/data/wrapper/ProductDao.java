/*
 * Turns product JSON into Product models and reads them back by id. Single and list loads both
 * pass models through cacheObject to the ModelQueueManager list and then flush it with
 * saveModels(true). Nothing is deleted first, so products missing from a new list stay stored.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Product;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseProductDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDao extends BaseProductDao implements DataLoaderModel {
    public void fromJSONObject(JSONObject jsonObj){
        Product product = JsonUtils.parseJson(jsonObj.toString(), Product.class);

        cacheObject(product);
        ModelQueueManager.getInstance().saveModels(true);
    }

    public void clearData(){ /* for interface only */  }

    /**
     * A missing "_embedded" or "products" key skips both the loop and the flush. A bad element is
     * printed and skipped, while the others are still queued and saved in the one flush at the
     * end.
     */
    public void fromJSONArray(JSONObject jsonObj){
        try {
            JSONObject embeddedObj = jsonObj.getJSONObject("_embedded");
            JSONArray productArray = embeddedObj.getJSONArray("products");

            for (int i = 0; i < productArray.length(); i++) {
                try {
                    JSONObject productObj = productArray.getJSONObject(i);
                    Product product = JsonUtils.parseJson(productObj.toString(), Product.class);
                    cacheObject(product);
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

    public void cacheObject(Product product){
        ModelQueueManager.getInstance().addModelToList(product);
    }

    public Product getItem(long productId){
        return Select.from(Product.class).where(Condition.prop("id").eq(productId)).first();
    }
}
