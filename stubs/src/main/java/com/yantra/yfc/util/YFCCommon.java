/*
 * Stand-in for the host platform's YFCCommon helpers.
 */
package com.yantra.yfc.util;

public class YFCCommon {
	/** True for null and for an empty string. */
	public static boolean isVoid(String value) {
		return value == null || value.isEmpty();
	}
}
