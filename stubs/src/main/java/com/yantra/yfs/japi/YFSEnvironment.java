/*
 * Stand-in for the host platform's environment: the caller's user and program id, and the API
 * output templates set on it by API name.
 */
package com.yantra.yfs.japi;

import java.util.HashMap;
import java.util.Map;

public class YFSEnvironment {
	private final String userId;
	private final String progId;
	private final Map<String, Object> apiTemplates = new HashMap<String, Object>();

	/**
	 * This stub gives YFSEnvironment a public constructor, unlike the platform, where it is an
	 * interface and environments come from createEnvironment.
	 */
	public YFSEnvironment(String userId, String progId) {
		this.userId = userId;
		this.progId = progId;
	}

	public String getUserId() {
		return userId;
	}

	public String getProgId() {
		return progId;
	}

	public Object getApiTemplate(String apiName) {
		return apiTemplates.get(apiName);
	}

	public void setApiTemplate(String apiName, Object template) {
		apiTemplates.put(apiName, template);
	}
}
