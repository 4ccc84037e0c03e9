/*
 * getScheduledEvents selects the EventId of each ScheduledEvents row whose IsScheduled is 1 and
 * turns the cursor into ids with Utils.convertCursorToIds; EventSqlCreator supplies that table's
 * CREATE statement, keyed on EventId.
 */
package com.bridania.master.userdb;

import com.bridania.master.database.Database;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class ScheduledEvent extends PersonalDataModel {

    public static final EventSqlCreator CREATOR = new EventSqlCreator();

    public static ArrayList<Long> getScheduledEvents(Database pDb) {

        return Utils.convertCursorToIds(pDb.rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsScheduled=1"));
    }

    public static class EventSqlCreator {
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS ScheduledEvents(EventId INTEGER PRIMARY KEY,IsDirty INTEGER,IsScheduled INTEGER,ScheduledTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)";
        }
    }
}
