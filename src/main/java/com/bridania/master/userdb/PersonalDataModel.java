package com.bridania.master.userdb;

/**
 * A model class for any type of object that someone "saves" to their local app.
 */
public abstract class PersonalDataModel {

}
