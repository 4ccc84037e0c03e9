/*
 * Mirrors the server's list of camera frames into the local Sugar ORM table. The frames in a
 * response all share one timestamp, are queued on ModelQueueManager and saved together; after the
 * save, every stored frame whose stamp differs is deleted, so the table ends up holding only what
 * the latest response listed.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.CameraFrame;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BaseCameraFilterDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraFrameDao extends BaseCameraFilterDao implements DataLoaderModel {
	
	@Override
	public void clearData() {}
	
	@Override
	public void fromJSONArray(JSONObject json) {
		// One stamp for the whole batch lets the prune step tell this response's frames from older
		// ones.
		long updateTime = System.currentTimeMillis();
		
		try {
			JSONObject embedded = json.getJSONObject("_embedded");
			JSONArray cameraFrames = embedded.getJSONArray("camera_frames");
			for (int i = 0; i < cameraFrames.length(); i++) {
				// No per-item catch: one bad entry aborts the batch, so neither the save nor the
				// prune runs.
				CameraFrame cameraFrame = JsonUtils.parseJson(cameraFrames.getJSONObject(i).toString(),
						CameraFrame.class);
				cameraFrame.setUpdateCachedTime(updateTime);
				cacheObject(cameraFrame);
			}
			
			ModelQueueManager.getInstance().saveModels(true);
			// Must follow the save, since frames already stored only get the new stamp once saved;
			// pruning first would delete them. E.g. with a batch stamped 1000, a leftover frame
			// stamped 900 is removed.
			updateRemovedCameraFrames(updateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void fromJSONObject(JSONObject json) {}
	
	public void cacheObject(CameraFrame cameraFrame) {
		ModelQueueManager.getInstance().addModelToList(cameraFrame);
	}
	
	public CameraFrame getItem(long cameraFrameId) {
		return Select.from(CameraFrame.class)
				.where(Condition.prop("id")
						.eq(cameraFrameId)).first();
	}
	
	public void updateRemovedCameraFrames(long updateTime) {
		CameraFrame.deleteAll(CameraFrame.class, "update_cached_time != ?", 
				String.valueOf(updateTime));
	}
}
