/*
 * Stand-in for the host platform's custom API interface: the host hands a step's properties to
 * the class before it calls the step's method.
 */
package com.yantra.interop.japi;

import java.util.Properties;

public interface YIFCustomApi {
	void setProperties(Properties prop) throws Exception;
}
