/*
 * Supplies only the CREATE TABLE IF NOT EXISTS statement for MapPinSaves, whose columns match
 * POISaves: integer pin id, flags and tried time, plus four KeyAdd text columns.
 */
package com.bridania.master.userdb;

public class MapPinItemSaved extends PersonalDataModel {

	private static final String TAG = MapPinItemSaved.class.getSimpleName();

	public static TriesSqlCreator CREATOR = new TriesSqlCreator();

    public static class TriesSqlCreator {

        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS MapPinSaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)";
        }
    }
}
