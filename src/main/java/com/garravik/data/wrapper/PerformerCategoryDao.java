/*
 * Reads and prunes PerformerCategory rows, which link a performer to a category. PerformerDao uses
 * them while caching a performer's categories.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.PerformerCategory;
import com.garravik.data.wrapper.base.BasePerformerCategoryDao;
import com.orm.query.Condition;
import com.orm.query.Select;

public class PerformerCategoryDao extends BasePerformerCategoryDao {
    /**
     * Returns the first link matching both the performer and the category, or null.
     */
    public PerformerCategory getItem(long id, long categoryId){
        return  Select.from(PerformerCategory.class).where(Condition.prop("category_id").eq(categoryId)).and(Condition.prop("performer_id").eq(id)).first();
    }

    public PerformerCategory getPerformerCategory(long id){
        return  Select.from(PerformerCategory.class).where(Condition.prop("performer_id").eq(id)).first();
    }

    /**
     * Deletes the performer's links whose update_cached_time differs from the given stamp. Called
     * with 1000, it removes rows stamped 900 and keeps rows stamped 1000.
     */
    public void removePerformerCategoryByPerformer(long id, long notUpdateCachedTime){
        PerformerCategory.deleteAll(PerformerCategory.class,"update_cached_time != ? AND performer_id = ?",String.valueOf(notUpdateCachedTime),String.valueOf(id));
    }



}
