/*
 * Formats metres by rounding to tenths of a kilometre: anything under 1 stays in metres, so 940
 * gives "940m", while 950 rounds 9.5 to 10 and gives "1.0km".
 */
package com.vellania.findstore;

public class FriendshipStroeUtils {
	public static String formatDistance(int aDistance) {
		String ret = null;
		double dis = (double) Math.round(aDistance / (double) 100) / 10;
		if (dis < 1) {
			ret = new StringBuilder(String.valueOf(aDistance)).append("m")
					.toString();
		} else {
			ret = new StringBuilder(String.valueOf(dis)).append("km")
					.toString();
		}
		return ret;
	}
}
