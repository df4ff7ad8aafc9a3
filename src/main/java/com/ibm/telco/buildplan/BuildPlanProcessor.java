/*
 * Builds a build plan request from a decomposition response, sends it as a SOAP call to a rules
 * service, and turns the reply into a build plan order. getBuildPlanOrder drives the steps:
 * prepareBuildplanRequest wraps the decomposition element in the request XML, and
 * createSOAPRequest places that XML in a SOAP body and sets its namespace attributes again. The
 * reply then passes through two services and an order list lookup. setProperties must run first,
 * because the endpoint is read from the properties.
 */
package com.ibm.telco.buildplan;

import com.ibm.telco.decomp.DecompProcessor;
import com.ibm.telco.util.SterlingUtil;
import com.ibm.telco.util.TelcoUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class BuildPlanProcessor {
	private Properties properties;
	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}
	/**
	 * @param prop the properties to set
	 */
	public void setProperties(Properties prop) throws Exception  {
		this.properties = prop;
	}
	private static final YFCLogCategory log = YFCLogCategory.instance(DecompProcessor.class.getName());
	
	/**
	 * The reply from the rules service goes to the CreateBuildPlanOrder service, and that
	 * service's output is the input for getOrderList. The order list it finds is then dropped on
	 * the TriggerStateMachine service. The raw service response is returned, not the order list.
	 */
	public Document getBuildPlanOrder(YFSEnvironment env, Document decompRespDoc) throws Exception {
		// The "url" entry names the endpoint, either directly or through a system property (see
		// getPropertyValue).
		String endPoint = getPropertyValue(properties.getProperty("url"));
		Document buildPlanReqDoc = prepareBuildplanRequest(decompRespDoc);
		log.debug("Creating the build plan request");
		log.info("The build plan request XML: "+SCXmlUtil.getString(buildPlanReqDoc));
		
		SOAPMessage buildPlanReqSoapMessage = createSOAPRequest(buildPlanReqDoc);
		log.info("The build plan request SOAP message: \n"+SCXmlUtil.getString(TelcoUtil.toDocument(buildPlanReqSoapMessage)));
		
		Document buildPlanRespDoc = TelcoUtil.getWebserviceResponse(buildPlanReqSoapMessage, endPoint);
		log.debug("Build Plan response received");
		log.info("The build plan response SOAP message: \n"+SCXmlUtil.getString(buildPlanRespDoc));
		
		log.debug("Invoking service to process build plan response and create build plan order");
		Document getOrderListInputDoc = SterlingUtil.invokeService(env, "CreateBuildPlanOrder", buildPlanRespDoc);
		
		Document getOrderListOutputDoc = SterlingUtil.invokeAPI(env, "global/template/api/getOrderList_buildplan.xml", "getOrderList", 
				getOrderListInputDoc);
		log.info("The build plan order XML: \n"+SCXmlUtil.getString(getOrderListOutputDoc));
		log.debug("Dropping message to trigger state machine");
		SterlingUtil.invokeService(env, "TriggerStateMachine", getOrderListOutputDoc);
		return buildPlanRespDoc;
	}
	
	/**
	 * Nests the request as an IBMOMBuildPlanRequest root holding two wrappers. The first is a
	 * bpcReq that holds a bpcReq with an empty customerConfiguration; the second is a bpcThrough
	 * that holds a bpcThrough. Each outer wrapper carries a namespace and each inner one an empty
	 * xmlns.
	 */
	private Document prepareBuildplanRequest(Document decompRespDoc) {
		
		YFCDocument buildPlanReqDoc = YFCDocument.createDocument("IBMOMBuildPlanRequest");
		YFCElement buildPlanReqEle = buildPlanReqDoc.getDocumentElement();
		buildPlanReqEle.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan");
		
		YFCElement bpcReq1Ele = buildPlanReqEle.createChild("bpcReq");
		bpcReq1Ele.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param");
		
		YFCElement bpcReq2Ele = bpcReq1Ele.createChild("bpcReq");
		bpcReq2Ele.setAttribute("xmlns", "");
		bpcReq2Ele.createChild("customerConfiguration");
		
		YFCElement bpcThro1Ele = buildPlanReqEle.createChild("bpcThrough");
		bpcThro1Ele.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param");
		
		YFCElement bpcThro2 = bpcThro1Ele.createChild("bpcThrough");
		bpcThro2.setAttribute("xmlns", "");
		YFCElement inpEle = YFCDocument.getDocumentFor(decompRespDoc).getDocumentElement();
		// Takes the first decomposition element at any depth under the response root; any later
		// ones are not copied.
		YFCElement decompEle = inpEle.getElementsByTagName("decomposition").item(0);

		bpcThro2.importNode(decompEle);

		return buildPlanReqDoc.getDocument();
	}
	
	/**
	 * Places the request document in a new SOAP body, with xsd, xsi and ds prefixes declared on
	 * the envelope.
	 */
	private static SOAPMessage createSOAPRequest(Document docSoapBody) throws Exception {
		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();
		
		log.debug("Creating the SOAP request for the build plan request XML");
		 
		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
		envelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		envelope.addNamespaceDeclaration("ds", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan");
		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		soapBody.addDocument(docSoapBody);
		
		// getElementsByTagName returns matches in document order, so item(0) is the outer wrapper
		// and item(1) the nested one of the same name. Each step sets the xmlns attribute again on
		// the element as it sits in the body, and the null checks skip any element that is absent.
		NodeList nl = soapBody.getElementsByTagName("IBMOMBuildPlanRequest");

		SOAPElement ibmBuildPlanReqEle = (SOAPElement) nl.item(0);
		
		//Attaching an attribute to it
		if(nl.item(0)!=null)
		{
			ibmBuildPlanReqEle.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan");
		}
		
		NodeList nl1 = soapBody.getElementsByTagName("bpcReq");
		
		//Grabbing the outer and inner bpcReq tags
	    
	    SOAPElement outerBpcReqEle = (SOAPElement) nl1.item(0);
	    if(nl1.item(0)!=null)
	    {
			outerBpcReqEle.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param");
		}		
	    
	    SOAPElement innerBpcReqEle = (SOAPElement) nl1.item(1);
	    if(nl1.item(1)!=null)
	    {
	    	innerBpcReqEle.setAttribute("xmlns", "");
	    }

		
		NodeList nl2 = soapBody.getElementsByTagName("bpcThrough");
		
		// Grabbing the outer and inner bpcThrough tags
	    
	    SOAPElement outerBpcThroughEle = (SOAPElement) nl2.item(0);
	    if(nl2.item(0)!=null)
	    {
			outerBpcThroughEle.setAttribute("xmlns", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMBuildPlan/param");
		}		
	    
	    SOAPElement innerBpcThroughEle = (SOAPElement) nl2.item(1);
	    if(nl2.item(1)!=null)
	    {
	    	innerBpcThroughEle.setAttribute("xmlns", "");
	    }
	    
		// Commits the edits to the message so it is complete before it is sent.
		soapMessage.saveChanges();
		
		return soapMessage;
	}
	
	/**
	 * Uses the argument as a system property key and returns that property's value. If the key
	 * maps to nothing or to an empty value, the argument itself is returned. For example, if "url"
	 * holds a full address and no system property has that name, the address is used as it is.
	 */
	public String getPropertyValue(String property) {
		String propValue = YFSSystem.getProperty(property);
		if(YFCCommon.isVoid(propValue)){
			propValue = property;
		}
		return propValue;
		
	}
}
