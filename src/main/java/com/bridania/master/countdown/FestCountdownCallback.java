/*
 * Callback that FestCountdown invokes when its timer finishes, after hiding the flipper.
 */
package com.bridania.master.countdown;

public interface FestCountdownCallback {
    public void onCountdownFinish();
}
