/*
 * Callback through which a rule, given by its id, reports an entry or exit firing.
 */
package com.bridania.master.proximity;

public interface ProximityCallback {
	public void triggerRule(String uniqueId, boolean isEnter);
}
