/*
 * Buffers models in one process-wide list and writes them to the database in one Sugar
 * transaction. The write happens when the list reaches 200 entries or when saveModels is called.
 * Every buffered model must be a SugarRecord, because each one is cast and given a row for its id
 * before the batch save; any other model throws a ClassCastException before anything is written.
 */
package com.garravik.data;

import com.garravik.data.model.GarravikModel;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ModelQueueManager {
    private static ModelQueueManager instance;

    private List modelList = new ArrayList();

    public static synchronized ModelQueueManager getInstance() {
        if (instance == null) {
            instance = new ModelQueueManager();
        }
        return instance;
    }

    private ModelQueueManager() {
    }

    public synchronized void addModelToList(GarravikModel model) {
        if (model != null) {
            modelList.add(model);
            if (modelList.size() >= 200) {
                // Passing true empties the list after the save, so the next batch counts up from
                // zero again.
                saveModels(true);
            }
        }
    }

    public synchronized void saveModels(boolean resetList) {
        for (Object model : modelList) {
            makeRowForId((SugarRecord) model);
        }
        SugarRecord.saveInTx(modelList);
        if (resetList) {
            modelList.clear();
        }
    }

    /** Sugar 1.3 only updates a record whose id is set, so the row for a server id is made first. */
    public static void makeRowForId(SugarRecord record) {
        if (record.getId() != null) {
            SugarRecord.executeQuery("INSERT OR IGNORE INTO " + record.getSqlName() + " (ID) VALUES (?)", String.valueOf(record.getId()));
        }
    }


}
