/*
 * Stand-in for the host platform's YFCUtils helpers.
 */
package com.yantra.util;

import com.yantra.yfc.util.YFCCommon;

public class YFCUtils {
	/** True for null and for an empty string. */
	public static boolean isVoid(String value) {
		return YFCCommon.isVoid(value);
	}
}
