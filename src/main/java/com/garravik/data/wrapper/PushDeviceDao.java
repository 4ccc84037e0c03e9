/*
 * Converts push devices between JSON and the local store and finds stored devices. Incoming JSON
 * is parsed and written at once by cacheObject. Outgoing JSON wraps the token and enabled flag
 * under a "push_device" key.
 */
package com.garravik.data.wrapper;

import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.PushDevice;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.base.BasePushDeviceDao;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDeviceDao extends BasePushDeviceDao<PushDevice> implements DataLoaderModel {

    /**
     * Produces {"push_device": {"token": ..., "enabled": ...}}. If a put fails, the error is
     * printed and the root is returned, possibly still empty.
     */
    public JSONObject toJSONObject(PushDevice pushDevice) {
        JSONObject rootObject = new JSONObject();

        try {
            JSONObject pushDeviceJSONObject = new JSONObject();
            pushDeviceJSONObject.put("token", pushDevice.getToken());
            pushDeviceJSONObject.put("enabled", pushDevice.getEnabled());

            rootObject.put("push_device", pushDeviceJSONObject);

        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        return rootObject;
    }


    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        PushDevice pushDevice = JsonUtils.parseJson(jsonObject.toString(), PushDevice.class);
        cacheObject(pushDevice);
    }

    @Override
    public void clearData() {
        /* for interface only */
    }

    @Override
    public void fromJSONArray(JSONObject jsonObject) {
        /* for interface only */
    }

    private void cacheObject(PushDevice pushDevice){
        ModelQueueManager.makeRowForId(pushDevice);
        pushDevice.save();
    }

    /**
     * Takes no filter, so when several rows exist, which one comes back depends on the query's
     * default order.
     */
    public PushDevice getItem(){
        return Select.from(PushDevice.class).first();
    }

    /**
     * Looks up by the token column, which holds the value passed here as registrationId.
     */
    public PushDevice getDeviceFromRegistrationId(String registrationId){
        return Select.from(PushDevice.class).where(Condition.prop("token").eq(registrationId)).first();
    }
}
