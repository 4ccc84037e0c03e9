/*
 * Decides whether the countdown still lies ahead by comparing the current time with the
 * exposition's countdown time, or with its start time when no countdown is set.
 */
package com.bridania.master.nowandnext;

import com.bridania.master.data.ExpositionManager;
import com.bridania.master.util.TimeUtils;

public class NowAndNextUtils {

	public static boolean shouldShowCountdown() {

		long currentUserTime = TimeUtils.getCurrentTime();

		long countdownTime = getCountdownTime();

		return currentUserTime < countdownTime;
	}

	public static long getCountdownTime() {
		long countdownTime = 0;

		try {
            countdownTime = ExpositionManager.getCurrentExposition().getCountdownInMillis();

			// No countdown set, fall back to the exposition start
			if (countdownTime == -1) {
				countdownTime = ExpositionManager.getCurrentExposition().getStartTimeMillis();
			}

		} catch (Exception ex) {
			// Any failure while reading the exposition yields 0, so shouldShowCountdown returns
			// false for any positive current time.
			countdownTime = 0;
		}

		return countdownTime;
	}

}
