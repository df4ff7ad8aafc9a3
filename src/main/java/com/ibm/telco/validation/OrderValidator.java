/*
 * Validates an order against a remote rules web service and moves the order to an acknowledged or
 * a failed status. processOrderValidation fetches the order details by OrderHeaderKey, builds the
 * validation input with prepareValidationInput, wraps it in a SOAP message with createSOAPRequest,
 * and posts it in invokeValidationWebService to a URL resolved through getPropertyValue. The
 * correct flag in the first validationResult decides the outcome: "true" acknowledges the order,
 * while anything else builds an Inbox exception with convertValidationToStringError, sets the
 * failure status and creates the exception. evaluateCondition reads the same flag so the check can
 * also serve as a dynamic condition, and retryValidation and attemptValidation both move the order
 * to a suspended status.
 */
package com.ibm.telco.validation;

import com.ibm.telco.decomp.DecompProcessor;
import com.ibm.telco.util.SterlingUtil;
import com.ibm.telco.util.TelcoUtil;
import com.ibm.telco.util.TelcosConstant;
import com.ibm.telco.util.XMLUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;
import java.util.Properties;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderValidator implements YIFCustomApi, YCPDynamicConditionEx {
	/**
	 * Set only through setProperties(Properties), since the Map overload ignores its argument;
	 * invokeValidationWebService reads VALIDATION_URL from it, so it must be set before that call.
	 */
	private Properties properties;


	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties prop) throws Exception {
		this.properties = prop;
	}

	private static final YFCLogCategory log = YFCLogCategory.instance(OrderValidator.class.getName());

	
	public Document processOrderValidation(YFSEnvironment env,Document inDoc) throws Exception {
			// Invoke the getOrderDetails to fetch order details
			String validOrder="";
			YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement orderRootElement = yfcInDoc.getDocumentElement();
			// A fresh Order document carrying only the OrderHeaderKey is the getOrderDetails
			// input; the output, orderDetailsOutDoc, is reused later for the status change and the
			// exception.
			YFCDocument orderInDoc = YFCDocument.createDocument("Order");
			YFCElement orderYfcElement = orderInDoc.getDocumentElement();
			orderYfcElement.setAttribute("OrderHeaderKey", orderRootElement.getAttribute("OrderHeaderKey"));
			Document orderDetailsOutDoc = SterlingUtil.invokeAPI(env, "global/template/api/getOrderDetails.xml", "getOrderDetails", orderInDoc.getDocument());
			Element orderDetailsRootEle = orderDetailsOutDoc.getDocumentElement();
			log.info("Starting Order Valiadtion Process for CustomerOrder#"+ orderDetailsRootEle.getAttribute("OrderNo"));
			/**
			 * Prepare Validation Input from the orderDetails Document
			 */
			log.info("Preparing validationInput for CustomerOrder#"+ orderDetailsRootEle.getAttribute("OrderNo"));
			Document validationInputDoc=prepareValidationInput(env,orderDetailsOutDoc);
			/**
			 * Invoke Validation Webservice with validationInput and get response doc.
			 */
			log.info("Invoking validation webservice for CustomerOrder#"+orderDetailsRootEle.getAttribute("OrderNo"));
			Document validationResponseDoc=invokeValidationWebService(env,validationInputDoc);
			YFCDocument outDoc = YFCDocument.getDocumentFor(validationResponseDoc);
			YFCNodeList<YFCElement> validationNL = outDoc.getElementsByTagName("outVResp");
			// Check if outVResp exists, if it does ,then elements will be present
			if(validationNL.getLength()>0){
				// The first outVResp holds the whole answer, whether or not it nests a second one.
				YFCElement validationEle = validationNL.item(0);
				YFCDocument responseDoc = YFCDocument.createDocument("IBMOMValidationResponse");
				YFCElement responseRootEle= responseDoc.getDocumentElement();
				YFCElement outVRespEle = responseRootEle.createChild("outVResp");
				// Copying the node under a new IBMOMValidationResponse root means the
				// validationResult lookup below searches only inside this first outVResp, so a
				// validationResult elsewhere in the response is not seen.
				outVRespEle.importNode(validationEle);
				YFCNodeList<YFCElement> validationResultNL = responseDoc.getElementsByTagName("validationResult");
				// Only the first validationResult node is used
				YFCElement validationResultEle = validationResultNL.item(0);
				YFCElement correctEle = validationResultEle.getChildElement("correct");
				// This expects the first validationResult to have a correct child; its text, such
				// as "true" or "false", becomes validOrder.
				validOrder = correctEle.getNodeValue();	
			}
			else
			{
				// No "outVResp" indicates invalid order, or error in the response
				validOrder="false";
			}
			
			// The match ignores case, so "TRUE" also acknowledges the order, while "false", an
			// empty string or any other text takes the failure branch.
			if(validOrder.equalsIgnoreCase("true")){
				TelcoUtil.changeOrderStatusByAckTrans(env, orderDetailsOutDoc,TelcosConstant.ACKNOWLEDGE_STATUS_CODE);
			}
			else{
				// create exception and update order status
				Document inboxDoc = convertValidationToStringError(env,validationResponseDoc,orderDetailsOutDoc);
				TelcoUtil.changeOrderStatusByAckTrans(env, orderDetailsOutDoc,TelcosConstant.VAL_FAILURE_STATUS_CODE);
				SterlingUtil.invokeAPI(env,"createException",inboxDoc);
			}
		// The raw web service response is returned whatever the outcome, not the status change or
		// exception result.
		return validationResponseDoc;
	}
	/**
	 * Builds an OrderStatusChange with a fixed Acknowledge transaction and the given status as
	 * BaseDropStatus and calls changeOrderStatus directly, whereas processOrderValidation goes
	 * through TelcoUtil.changeOrderStatusByAckTrans.
	 */
	public Document updateAckOrderUpdate(YFSEnvironment env,Document orderDetailsOutDoc,String statusCode) throws Exception{
		Element ordEle = orderDetailsOutDoc.getDocumentElement();
		YFCDocument updateInDoc = YFCDocument.createDocument("OrderStatusChange");
		YFCElement updateDocEle = updateInDoc.getDocumentElement();
		updateDocEle.setAttribute("OrderHeaderKey",ordEle.getAttribute("OrderHeaderKey"));
		updateDocEle.setAttribute("BaseDropStatus", statusCode);
		updateDocEle.setAttribute("TransactionId", "Acknowledge.0001.ex");
		Document updateOutDoc = SterlingUtil.invokeAPI(env,"changeOrderStatus",updateInDoc.getDocument());
		return updateOutDoc;
	}
	public Document prepareValidationInput(YFSEnvironment env,Document orderDetailsOutDoc) throws Exception {
		// The order details pass first through DecompProcessor and then through the
		// PrepareValidationInput service, and the service output becomes the SOAP body.
		Document customerOrderEleDoc = DecompProcessor.prepareCustomerOrderDoc(env, orderDetailsOutDoc);
		log.info("Customer Order document is ="+XMLUtil.getXMLString(customerOrderEleDoc));
		Document validationInputDoc = SterlingUtil.invokeService(env, "PrepareValidationInput", customerOrderEleDoc);
		log.info("Validation Input document is ="+XMLUtil.getXMLString(validationInputDoc));
		return validationInputDoc;
	}
	public Document invokeValidationWebService(YFSEnvironment env,Document validationInputDoc) throws Exception {
		// The configured value may be either a system property key or a literal URL, because
		// getPropertyValue falls back to the value itself.
		String validationURL = getPropertyValue(properties.getProperty("VALIDATION_URL"));
		SOAPMessage soapRequest = createSOAPRequest(validationInputDoc);
		log.info("Order Validation Webservice RequestXML="+XMLUtil.getXMLString(TelcoUtil.toDocument(soapRequest)));
		Document validationResponse = TelcoUtil.getWebserviceResponse(soapRequest, validationURL);
		log.info("Order Validation Webservice Response="+XMLUtil.getXMLString(validationResponse));
		return validationResponse;
	}
	private static SOAPMessage createSOAPRequest(Document docSoapBody) throws Exception {
		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();
		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		// The envelope declares the SOAP, encoding, schema and decision service prefixes so that
		// the body content can use them.
		envelope.addNamespaceDeclaration("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		envelope.addNamespaceDeclaration("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
		envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
		envelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		envelope.addNamespaceDeclaration("ds","http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMValidation");

		SOAPBody soapBody = envelope.getBody();
		// The validation input document is copied into the SOAP body, and its request elements are
		// then given their namespaces below.
		soapBody.addDocument(docSoapBody);
		NodeList requestNL = soapBody.getElementsByTagName("IBMOMValidationRequest");
		for (int j = 0; j < requestNL.getLength(); j++) {
            // Each pass sets the decision service namespace as a default xmlns attribute on the
            // first IBMOMValidationRequest found in the body.
            SOAPElement requestEle = (SOAPElement) requestNL.item(0);
            if(requestNL.item(0)!=null){
               // Set attribute to first element 
            	requestEle.setAttribute("xmlns","http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMValidation");
            }
		}
		NodeList inVReqNL = soapBody.getElementsByTagName("inVReq");
		// The request might have a inVReq followed by another inVReq with qualifier
		// There is a need to make sure these inVReq dont have the namespace imported
		for (int i = 0; i < inVReqNL.getLength(); i++) {
			SOAPElement inVReqEle = (SOAPElement) inVReqNL.item(0);
			if(inVReqNL.item(0)!=null){
				// The first inVReq gets the param namespace as its default namespace.
				inVReqEle.setAttribute("xmlns","http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMValidation/param");
			}
			SOAPElement inVReqSecondEle = (SOAPElement) inVReqNL.item(1);
			if(inVReqNL.item(1)!=null){
				// A second inVReq, when present, gets an empty xmlns attribute.
				inVReqSecondEle.setAttribute("xmlns","");
			}
		}
		// saveChanges makes the message reflect the body edits before it is logged and sent.
		soapMessage.saveChanges();
		return soapMessage;
	}
	public Document retryValidation(YFSEnvironment env,Document orderDetailsOutDoc) throws Exception{
		// retryValidation and attemptValidation do the same thing: both move the order to the
		// suspended awaiting validation status through the acknowledge transaction.
		Document updateDoc = TelcoUtil.changeOrderStatusByAckTrans(env, orderDetailsOutDoc,TelcosConstant.SUSPENDED_AWAIT_VAL_STATUS);
		return updateDoc;
	}
	public Document attemptValidation(YFSEnvironment env,Document orderDetailsOutDoc) throws Exception{
		Document updateDoc = TelcoUtil.changeOrderStatusByAckTrans(env, orderDetailsOutDoc,TelcosConstant.SUSPENDED_AWAIT_VAL_STATUS);
		return updateDoc;
	}
	
	/**
	 * Returns the system property named by the argument, or the argument itself when that property
	 * is void; for example, with VALIDATION_URL configured as a full URL and no system property of
	 * that name, the URL is used as given.
	 */
	public String getPropertyValue(String property) {
		String propValue = YFSSystem.getProperty(property);
		if (YFCCommon.isVoid(propValue))
			propValue = property;
		return propValue;
	}

	
	public Document convertValidationToStringError(YFSEnvironment env,Document validationResponseDoc, Document orderDetailsOutDoc) throws Exception 
	{
		YFCDocument valDoc = YFCDocument.getDocumentFor(validationResponseDoc);
		YFCNodeList<YFCElement> valResultNL = valDoc.getElementsByTagName("validationResult");
		String valError="";
		if(valResultNL.getLength()>0){
			YFCElement valResultElement = valResultNL.item(0);
			YFCDocument convertDoc = YFCDocument.createDocument("validation");
			YFCElement convertEle = convertDoc.getDocumentElement();
			convertEle.importNode(valResultElement);
			// Only the first validationResult, wrapped under a "validation" root, is sent to the
			// CreateErrorDetails service, which returns errorLine elements.
			Document errorDoc = SterlingUtil.invokeService(env, "CreateErrorDetails", convertDoc.getDocument());
			NodeList errorLineNL = errorDoc.getElementsByTagName("errorLine");
			for (int i = 0; i < errorLineNL.getLength(); i++) {
				Element valElement = (Element) errorLineNL.item(i);
				// For errorLine 0 with ErrorCode E1 and one errorItems child of type Line and ID
				// 2, the text becomes "ErrorCode_0=E1\n\tEntityType_0=Line \tEntityID_0=2\n";
				// entity labels use the errorLine index, not the item index. If the service
				// returns no errorLine, valError stays empty.
				valError = valError+"ErrorCode_"+i+"="+valElement.getAttribute("ErrorCode")+"\n";
				NodeList errorItemsNL = SCXmlUtil.getXpathNodes(valElement, "./errorItems");
				for (int j = 0; j < errorItemsNL.getLength(); j++) {
					Element errorItemElement = (Element) errorItemsNL.item(j);
					valError = valError+"\tEntityType_"+i+"="+errorItemElement.getAttribute("EntityType")+" \tEntityID_"+i+"="+errorItemElement.getAttribute("EntityID")+"\n";
				}
			}
		}
		/**
		 *  Without a validationResult the response is expected to carry a SOAP fault;
		 *  its fault string is used as the error text.
		 */
		else
		{
			// The Fault is found by its namespace, whatever the prefix. A response with neither
			// validationResult nor a Fault with a faultstring gets an empty fault string.
			NodeList soapFaultNL = validationResponseDoc.getElementsByTagNameNS(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Fault");
			// item(0) returns null on an empty list, so a response without a Fault reaches the
			// null checks below.
			Element soapFaultEle = (Element) soapFaultNL.item(0);
			Element faultStringEle = soapFaultEle == null ? null : SCXmlUtil.getChildElement(soapFaultEle, "faultstring");
			
			valError = "Webservice resulted in Fault, the fault string is "+(faultStringEle == null ? "" : faultStringEle.getTextContent());
		}
		Element orderEle = orderDetailsOutDoc.getDocumentElement();
		YFCDocument createExceptionInDoc = YFCDocument.createDocument("Inbox");
		YFCElement inboxElement = createExceptionInDoc.getDocumentElement();
		inboxElement.setAttribute("ActiveFlag","Y");
		// Only Description is cut to DESC_MAX_LENGTH characters; DetailDescription and
		// ListDescription below keep the full text.
		if(valError.length()>=TelcosConstant.DESC_MAX_LENGTH){
			inboxElement.setAttribute("Description", valError.substring(0,TelcosConstant.DESC_MAX_LENGTH));
			log.info("The validationError = "+valError.substring(0,TelcosConstant.DESC_MAX_LENGTH));
		}
		else{
			inboxElement.setAttribute("Description", valError);
		}
		inboxElement.setAttribute("DetailDescription", valError);
		inboxElement.setAttribute("EnterpriseKey", orderEle.getAttribute("EnterpriseCode"));
		inboxElement.setAttribute("ExceptionType", "ORD_VALIDATION_EXCEPTION");
		inboxElement.setAttribute("FlowName", "ValidateOrder");
		inboxElement.setAttribute("ListDescription", valError);
		inboxElement.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		inboxElement.setAttribute("OrderNo", orderEle.getAttribute("OrderNo"));
		inboxElement.setAttribute("QueueId", "OrderValidationQueue");
		// The nested Order element repeats the order's keys, document type and enterprise so the
		// exception is tied to this order.
		YFCElement inboxOrderEle = inboxElement.createChild("Order");
		inboxOrderEle.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		inboxOrderEle.setAttribute("DocumentType", orderEle.getAttribute("DocumentType"));
		inboxOrderEle.setAttribute("OrderNo",orderEle.getAttribute("OrderNo"));
		inboxOrderEle.setAttribute("EnterpriseCode",orderEle.getAttribute("EnterpriseCode"));
		return createExceptionInDoc.getDocument();
	}
	/**
	 * The condition is true only when the first validationResult has a correct child whose text
	 * is "true", ignoring case, read as processOrderValidation reads it. It throws if no
	 * validationResult exists.
	 */
	public boolean evaluateCondition(YFSEnvironment env, String condName,
			Map conditionMap, Document inDoc) {
		YFCDocument validationDoc = YFCDocument.getDocumentFor(inDoc);
		YFCNodeList<YFCElement> validationResultNL = validationDoc.getElementsByTagName("validationResult");
		YFCElement validationResultEle = validationResultNL.item(0);
		boolean flag = "true".equalsIgnoreCase(validationResultEle.getChildElement("correct").getNodeValue());
		return flag;
	}
	/**
	 * This overload is empty, so properties set as a Map are ignored and the properties field
	 * keeps whatever setProperties(Properties) stored.
	 */
	@Override
	public void setProperties(Map props) {
	}

}
