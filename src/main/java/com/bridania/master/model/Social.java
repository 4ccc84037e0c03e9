/*
 * Holds the CREATE statements for four social tables and nothing else. The three tweet tables
 * share one column list: Name, Handle, ImageUrl, an INTEGER Timestamp, Status and UserId.
 * TwitterFriends drops UserId and adds Friends, Followers and Url. Every statement uses IF NOT
 * EXISTS, so running the whole array again leaves existing tables and their rows untouched.
 */
package com.bridania.master.model;

/**
 * Master database schema creation model that creates all of tables used for the social modules.
 *
 */
public class Social {

    private static final String TAG = Social.class.getSimpleName();

    /**
     * Database schema sql `CREATE` statements
     *
     */
    public static final String[] SQL_CREATE_STRINGS = new String[] {

            "CREATE TABLE IF NOT EXISTS FestivalTweets("
                    + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT,"
                    + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT,"
                    + "UserId INTEGER)",

            "CREATE TABLE IF NOT EXISTS AtFestivalTweets("
                    + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT,"
                    + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT,"
                    + "UserId INTEGER)",

            "CREATE TABLE IF NOT EXISTS PersonalTweets("
                    + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT,"
                    + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT,"
                    + "UserId INTEGER)",

            "CREATE TABLE IF NOT EXISTS TwitterFriends("
                    + "_id INTEGER PRIMARY KEY,"
                    + "Name TEXT,"
                    + "Handle TEXT,"
                    + "ImageUrl TEXT,"
                    + "Timestamp INTEGER,"
                    + "Status TEXT,"
                    + "Friends INTEGER,"
                    + "Followers INTEGER,"
                    + "Url TEXT)"
    };

    /**
     * The constructor is private and never called here, so the class serves only as a holder for
     * the static array.
     */
    private Social() {}
}
