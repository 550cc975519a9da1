/*
 * Works out daily-bonus state from the second-based timestamps supplied by a BonusIntf. Times are
 * grouped into whole days by integer division by 86400. Claims inside one such day count as one
 * day. A streak survives only when the next claim falls on the same day or the day after.
 */
package com.misalix.stickboy.newworld.ui;

public class DailyBonus {

	final static long DAY_SECONDS = 24*3600;
	public interface BonusIntf {
		long getCurrentTime();
		long getLastBonusTime();
		int  getBonusCountDay();
		int  getPeriodDay();
		void onClaimBonus(long claimTime);
	}
	
	public static boolean shouldShowBonus(BonusIntf bi) {
		return false;
	}
	
	public static boolean isClaimedToday(BonusIntf bi) {
		boolean claimed = false;
		long bonusTime = bi.getLastBonusTime();
		if(bonusTime > 0) {
			long serverTime = bi.getCurrentTime();
			// Example: a last bonus at 86400*3+500 and a current time of 86400*3+80000 both fall
			// in day 3, so the bonus counts as claimed.
			if(serverTime / DAY_SECONDS == bonusTime / DAY_SECONDS) {
				claimed = true;
			}
		}
		return claimed;
	}
	
	/**
	 * @param bi
	 * @return the stored bonus day count, or 0 when at least one whole day was skipped
	 */
	public static int getBonusIndex(BonusIntf bi) {
		long lastTime = bi.getLastBonusTime();
		long  thisTime = bi.getCurrentTime();
		int index = bi.getBonusCountDay();
		// A last time of 0 still takes part in the gap check here, unlike in isClaimedToday, which
		// needs a value above 0.
		if(lastTime >= 0 && thisTime > 0) {
			System.out.printf("last time=%d, this = %d\n", lastTime, thisTime);
			long last_day = lastTime / DAY_SECONDS;
			long curr_day = thisTime / DAY_SECONDS;
			// A last claim on day 5 keeps the count when the current day is 5 or 6, but on day 7
			// the index resets to 0.
			if(last_day != curr_day && last_day + 1 != curr_day) {
				index = 0;
			}
		}
		return index;
	}
}
