package com.ibm.telco.util;

import com.yantra.host.HostPlatform;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Calls into the host platform: APIs, services and new environments.
 */
public class SterlingUtil {

	protected static YFCLogCategory log = YFCLogCategory.instance(SterlingUtil.class.getName());

	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) throws Exception {
		log.debug("Invoking API " + apiName);
		return HostPlatform.get().invokeApi(env, apiName, inDoc);
	}

	/**
	 * Sets the classpath template as the API's output template for this call, then puts the
	 * previous one back. A missing template file throws.
	 */
	public static Document invokeAPI(YFSEnvironment env, String templatePath, String apiName, Document inDoc)
			throws Exception {
		// Read before the template is replaced, so the finally block puts back the caller's own
		// template for this API rather than leaving this one set.
		Object previous = env.getApiTemplate(apiName);
		TelcoUtil.setApiTemplateFromXML(env, apiName, templatePath);
		try {
			return invokeAPI(env, apiName, inDoc);
		} finally {
			// In finally so that a failing API still restores the template, and later calls with
			// the same environment and API name get their usual output.
			env.setApiTemplate(apiName, previous);
		}
	}

	public static Document invokeService(YFSEnvironment env, String serviceName, Document inDoc) throws Exception {
		log.debug("Invoking service " + serviceName);
		return HostPlatform.get().executeService(env, serviceName, inDoc);
	}

	public static YFSEnvironment createEnvironment(String userId, String progId) {
		return HostPlatform.createEnvironment(userId, progId);
	}
}
