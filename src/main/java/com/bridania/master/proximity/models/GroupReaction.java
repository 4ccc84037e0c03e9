/*
 * Stores links between reactions and groups in the group_reaction table and builds that table's
 * schema; Reaction.fromJson stores one link for each group id it reads.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;

public class GroupReaction {

    private static final String TAG = GroupReaction.class.getSimpleName();

    /**
     * Running total of constructed instances, logged after each construction.
     */
    public static int groupReactionObjectCount = 0;

    public GroupReaction() {
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        groupReactionObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        Log.d("Proximity", "Created new GroupReaction object. Total count = " + groupReactionObjectCount);
    }

    /**
     * Replaces any row for the same pair, so storing the same link twice leaves one row.
     */
    public static void storeGroupReaction(long reactionId, long groupId) {
        ContentValues groupReactionValues = new ContentValues();
        groupReactionValues.put("group_id", groupId);
        groupReactionValues.put("reaction_id", reactionId);

        // The delete must run before the insert; an insert alone would add a second row for a pair
        // that is already stored.
        DatabaseFactory.getProximityDatabase().delete("group_reaction", "group_id = ? AND reaction_id = ?",
                new String[]{String.valueOf(groupId), String.valueOf(reactionId)});
        DatabaseFactory.getProximityDatabase().insert("group_reaction", groupReactionValues);
    }

    public static String getSqlCreateString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("group_reaction");
        sb.append("(");

        // storeGroupReaction never puts id, so SQLite assigns it as the rowid; the table has no
        // unique constraint on the pair.
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("group_id INTEGER,");
        sb.append("reaction_id INTEGER");

        sb.append(")");
        return sb.toString();
    }

}
