/*
 * Stand-in for the host platform's dynamic condition interface, evaluated on a document.
 */
package com.yantra.ycp.japi;

import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public interface YCPDynamicConditionEx {
	boolean evaluateCondition(YFSEnvironment env, String condName, Map conditionMap, Document inDoc);

	void setProperties(Map props);
}
