/*
 * Builds a build plan request under an IBMOMBuildPlanRequest root. The first decomposition element
 * of the given response is copied inside nested bpcThrough wrappers, beside nested bpcReq wrappers
 * that hold an empty customerConfiguration.
 */
package com.ibm.telco.buildplan;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class BuildPlanRequestBuilder {

	public Document prepareBuildplanRequest(YFSEnvironment env, Document decompResp) {

		// Pauses the calling thread for five seconds before building. An interrupt only prints a
		// stack trace, and the build goes on.
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		YFCDocument buildPlanReqDoc = YFCDocument.createDocument("IBMOMBuildPlanRequest");
		YFCElement buildPlanReqEle = buildPlanReqDoc.getDocumentElement();
		buildPlanReqEle.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan");
		
		YFCElement bpcReq1 = buildPlanReqEle.createChild("bpcReq");
		bpcReq1.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param");
		
		YFCElement bpcReq2 = bpcReq1.createChild("bpcReq");
		bpcReq2.setAttribute("xmlns", "");
		bpcReq2.createChild("customerConfiguration");
		
		YFCElement bpcThro1 = buildPlanReqEle.createChild("bpcThrough");
		bpcThro1.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param");
		
		YFCElement bpcThro2 = bpcThro1.createChild("bpcThrough");
		bpcThro2.setAttribute("xmlns", "");

		YFCElement inpEle = YFCDocument.getDocumentFor(decompResp).getDocumentElement();
		// Only the first decomposition match at any depth is copied.
		YFCElement decompEle = inpEle.getElementsByTagName("decomposition").item(0);

		bpcThro2.importNode(decompEle);

		return buildPlanReqDoc.getDocument();
	}
}
