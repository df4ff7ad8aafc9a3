/*
 * Stand-in for the host platform's system settings: a Java system property wins, else the
 * project's settings file telco.properties on the classpath.
 */
package com.yantra.yfs.core;

import java.io.InputStream;
import java.util.Properties;

public class YFSSystem {
	private static Properties settings;

	public static String getProperty(String name) {
		if (name == null) {
			return null;
		}
		String value = System.getProperty(name);
		return value != null ? value : settings().getProperty(name);
	}

	private static synchronized Properties settings() {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = YFSSystem.class.getClassLoader().getResourceAsStream("telco.properties")) {
				if (in != null) {
					settings.load(in);
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read telco.properties", e);
			}
		}
		return settings;
	}
}
