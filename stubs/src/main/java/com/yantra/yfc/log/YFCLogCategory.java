/*
 * Stand-in for the host platform's log category: forwards to java.util.logging.
 */
package com.yantra.yfc.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Levels map as debug FINE, verbose FINER, warn WARNING, error SEVERE.
 */
public class YFCLogCategory {
	private final Logger logger;

	private YFCLogCategory(String name) {
		this.logger = Logger.getLogger(name);
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(name);
	}

	public void debug(Object msg) {
		logger.log(Level.FINE, String.valueOf(msg));
	}

	public void verbose(Object msg) {
		logger.log(Level.FINER, String.valueOf(msg));
	}

	public void info(Object msg) {
		logger.log(Level.INFO, String.valueOf(msg));
	}

	public void warn(Object msg) {
		logger.log(Level.WARNING, String.valueOf(msg));
	}

	public void error(Object msg) {
		logger.log(Level.SEVERE, String.valueOf(msg));
	}
}
