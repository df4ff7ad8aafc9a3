/*
 * Runs one activation on its own thread: run builds an Order document from the job ID, enterprise
 * code and order type given to the constructor and invokes the ActivationResponseService service
 * with it, so the thread that calls start does not wait for that service.
 */
package com.ibm.telco.buildplan.statemachine;

import com.ibm.telco.util.SterlingUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

public class ActivationRequest extends Thread {

	protected static YFCLogCategory log = YFCLogCategory.instance(ActivationRequest.class.getName());
	String jobID;
	String orderType;
	String entCode;
	
	public ActivationRequest(String jobID, String orderType,String entCode){
		this.jobID=jobID;
		this.orderType=orderType;
		this.entCode=entCode;
	}
	@Override
	public void run(){
		System.out.println("Activation is triggered for :"+jobID);
		
		YFSEnvironment env=null;
		try{
			// The thread creates its own environment instead of sharing the caller's, and any
			// failure here or in the service call is only logged.
			env = SterlingUtil.createEnvironment("admin", "admin");
			YFCDocument orderInDoc = YFCDocument.createDocument("Order");
			orderInDoc.getDocumentElement().setAttribute("OrderNo", jobID);
			orderInDoc.getDocumentElement().setAttribute("EnterpriseCode", entCode);
			orderInDoc.getDocumentElement().setAttribute("OrderType", orderType);
			SterlingUtil.invokeService(env, "ActivationResponseService", orderInDoc.getDocument());
		}catch(Exception e){
			log.error(e);
			log.error("Exception occurred while invoking ActivationResponseService service : "+ e.getMessage());
		}
		
	}
}
