/*
 * Builds the proximity model tables in a database whose name joins a base name held in global
 * preferences with the app id. Every upgrade drops and recreates the database, so stored rows are
 * not kept across versions.
 */
package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

public class ProximityDatabase extends Database {

	public ProximityDatabase(Context ctx, int appId) {
		this(ctx, generateDbName(PreferencesFactory.getGlobalPreferences().getProximityDatabaseName(), appId));
	}
	
	private ProximityDatabase(Context ctx, String dbName) {
		super(ctx, dbName);
	}
	
	/**
	 * Example: a base name "prox" and app id 7 give "prox-7", so each app id gets its own
	 * database.
	 */
	private static String generateDbName(String dbName, int appId) {
		return dbName + "-" + String.valueOf(appId);
	}
	
	@Override
	protected int onUpgrade(int oldVersion, int newVersion) {
		// Every old version falls to the default case, so dropAndCreateDatabase runs and
		// newVersion is returned as the version reached.
		switch (oldVersion) {
		default:
			dropAndCreateDatabase();
			oldVersion = newVersion;
		}
		
		return oldVersion;
	}

	@Override
	protected void onCreate() {
		execSQL(Reaction.getSqlCreateString());
		execSQL(Group.getSqlCreateString());
		execSQL(Rule.getSqlCreateString());
		execSQL(TimeWindow.getSqlCreateString());
		execSQL(RuleGroup.getSqlCreateString());
		execSQL(GroupReaction.getSqlCreateString());
	}

	@Override
	public int getVersion() {
		return 2;
	}
}
