/*
 * Loads advocate records from server JSON into the local Sugar ORM table and reads them back by
 * id. Each parsed advocate is stamped with the current time and added to the shared
 * ModelQueueManager; nothing reaches the table until saveModels runs on that queue, which both
 * loaders call after queuing. clearData deletes every stored advocate.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Advocate;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseAdvocateDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvocateDao extends BaseAdvocateDao implements DataLoaderModel {

	public void removeAll() {
		Advocate.deleteAll(Advocate.class);
	}
	
	@Override
	public void clearData() {
		this.removeAll();
	}
	
	/**
	 * Parses every entry under _embedded.advocates and queues it, then saves once for the whole
	 * batch. An entry that fails to parse is printed and skipped; the rest are still saved.
	 */
	@Override
	public void fromJSONArray(JSONObject json) {
		try {
			JSONObject embedded = json.getJSONObject("_embedded");
			JSONArray advocates = embedded.getJSONArray("advocates");
			for (int i = 0; i < advocates.length(); i++) {
				try {
					Advocate advocate = JsonUtils.parseJson(advocates.getJSONObject(i).toString(),
							Advocate.class);
					cacheObject(advocate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Called once after the loop, so all queued advocates are written together.
			ModelQueueManager.getInstance().saveModels(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void fromJSONObject(JSONObject json) {
		// Unlike the array loader there is no catch here, so a parse failure reaches the caller as
		// the RuntimeException from parseJson.
		Advocate advocate = JsonUtils.parseJson(json.toString(), Advocate.class);
		cacheObject(advocate);
		ModelQueueManager.getInstance().saveModels(true);
	}

	/**
	 * Only stamps and queues; the row is written when saveModels is next called.
	 */
	public void cacheObject(Advocate advocate) {
		long updateTime = System.currentTimeMillis();

		advocate.setUpdateCachedTime(updateTime);
		ModelQueueManager.getInstance().addModelToList(advocate);
	}
	
	/**
	 * Looks up by row id and returns the first match, or null when none exists.
	 */
	public Advocate getItem(long advocateId) {
		return Select.from(Advocate.class)
			    .where(Condition.prop("id")
			    .eq(advocateId)).first();
	}
}
