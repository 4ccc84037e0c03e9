// Stand-in for com.facebook.model.GraphUser (Facebook Android SDK 3.x): a Graph user object.
package com.facebook.model;

public interface GraphUser extends GraphObject {

    String getId();

    String getName();

    String getFirstName();

    String getLastName();
}
