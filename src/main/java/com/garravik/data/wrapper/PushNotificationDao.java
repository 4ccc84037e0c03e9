/*
 * Lists every stored PushNotification. The three loader methods do nothing, so JSON handed to this
 * DAO through DataLoaderModel is ignored.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.PushNotification;
import com.garravik.data.wrapper.base.BaseGarravikDao;

import java.util.List;

import org.json.JSONObject;

public class PushNotificationDao extends BaseGarravikDao implements DataLoaderModel {

    public List<PushNotification> getAll(){
        return PushNotification.listAll(PushNotification.class);
    }

    public void fromJSONObject(JSONObject jsonObj) {
        /* for interface only */
    }

    public void clearData(){
        /* for interface only */
    }

    public void fromJSONArray(JSONObject jsonObj){
        /* for interface only */
    }
}
