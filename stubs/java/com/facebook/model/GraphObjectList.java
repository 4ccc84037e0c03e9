// Stand-in for com.facebook.model.GraphObjectList (Facebook Android SDK 3.x): a list of graph
// objects read from a JSON array.
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
}
