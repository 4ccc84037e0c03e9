/*
 * Collects SugarRecord models in an in-memory list and then writes the whole list to the database
 * in one transaction. Callers first add models with cacheModelInList and then call saveModels.
 * Before the save, saveModels passes each model to ModelQueueManager.makeRowForId. A static helper
 * turns UTC timestamp strings into epoch milliseconds.
 */
package com.garravik.data.wrapper.base;

import com.garravik.data.ModelQueueManager;
import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseGarravikDao<T extends SugarRecord<?>> {

    private static final String TAG = BaseGarravikDao.class.getSimpleName();
    protected List<T> modelList = new ArrayList<>();

    public BaseGarravikDao() {

    }

    public void clearModels() {
        modelList.clear();
    }

    /**
     * Null models are skipped, but the same model can be added more than once.
     */
    public void cacheModelInList(T model) {
        if(model != null) {
            modelList.add(model);
        }
    }

    /**
     * Unless clearModelsAfterSave is true, the models stay cached, so a later call saves them
     * again.
     */
    public void saveModels(boolean clearModelsAfterSave) {
        for (T model : modelList) {
            ModelQueueManager.makeRowForId(model);
        }
        SugarRecord.saveInTx(modelList);
        if(clearModelsAfterSave) {
            clearModels();
        }
    }

    /**
     * Returns 0 for null input or input that fails to parse. For example,
     * "1970-01-01T00:00:01.000Z" gives 1000.
     */
    public static long getTimeInMillis(String severTime) {
        long timeInMillis = 0;
        if(severTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = sdf.parse(severTime);
                timeInMillis = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timeInMillis;
    }
}
