/*
 * Rounds a size down to a power of two, e.g. 1000 to 512.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.utils;

public class DisruptorSizeRegular {

	private DisruptorSizeRegular() {
	}

	public static int regular(int size) {
		return (int) Math.pow(2, (int) (Math.log(size) / Math.log(2)));
	}
}
