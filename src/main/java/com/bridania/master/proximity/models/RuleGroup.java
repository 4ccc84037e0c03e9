/*
 * Records which group each rule belongs to as rows of the rule_group link table, one row per rule
 * and group pair, and logs a running count of constructed instances.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

public class RuleGroup {

    private static final String TAG = RuleGroup.class.getSimpleName();

    public static void incrementObjectCountAndPrint() {
        ruleGroupObjectCount++;

        printLogs();
    }

    public static void printLogs() {
        Log.d("Proximity", "Created new RuleGroup object. Total count = " + ruleGroupObjectCount);
    }

    /**
     * Counts constructions; this class only increments it.
     */
    @SuppressWarnings("WeakerAccess")
    public static int ruleGroupObjectCount = 0;

    @SuppressWarnings("WeakerAccess")
    public RuleGroup() {
        super();
        incrementObjectCountAndPrint();
    }

    /**
     * Inserts one rule-to-group link. The row id is left out so SQLite assigns it, and the schema
     * puts no uniqueness on the pair, so repeat calls add repeat rows.
     */
    public static void storeRuleGroup(long groupId, long ruleId) {
        final ContentValues cv = new ContentValues();
        cv.put("rule_id", ruleId);
        cv.put("group_id", groupId);
        Database db = DatabaseFactory.getProximityDatabase();
        db.insert("rule_group", cv);
    }

    public static String getSqlCreateString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("rule_group");
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("rule_id INTEGER,");
        sb.append("group_id INTEGER");
        sb.append(")");

        return sb.toString();
    }

}
