/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.game.commons.util;

public class DateUtil {

	/**
	 * 描述 当前时间(毫秒)
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
