package com.ibm.telco.util;

import com.ibm.telco.util.TelcosConstant.StringConstants;
import com.ibm.telco.util.TelcosConstant.XMLConstants;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Static helpers that build status-change and order-list inputs and call the platform APIs. Some
 * of them log and swallow failures, while others rethrow them.
 */
public class TelcoUtil {

	protected static YFCLogCategory log = YFCLogCategory.instance(TelcoUtil.class.getName());
	
	/**
	 * <p>
	 * This method calls createOrder API.
	 * </p>
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public static Document callCreateOrder(YFSEnvironment env, Document inDoc) {
			
		Document createOrderOut = null;

		try {
			
			// Every exception is caught and logged at warn level only, so callers get null both
			// for a failed call and for a call that never ran. Callers must null-check the result.
			createOrderOut = SterlingUtil.invokeAPI(env, "createOrder", inDoc);
		} catch (Exception e) {
			log.warn("Exception occurred during createOrder : " + e.getMessage());
		}	
		
		return createOrderOut;
	}
	
	/**
	 * Swaps in a classpath template for getOrderList, runs the call, then puts the previous
	 * template back so later getOrderList calls in the same environment keep their own output
	 * shape.
	 */
	public static Document callGetOrderList(YFSEnvironment env, Document inDoc,
			String templateDoc) {

			// Set the templateDoc as the output document template for the getOrderList api 

			Document orgTempDoc = (Document) env.getApiTemplate(TelcosConstant.ORDER_LIST_API);
			// If the template file cannot be loaded or parsed, this only logs an error and leaves
			// the old template in place. The list call then still runs, using whatever template
			// was set before.
			setApiTemplateFromXML(env,TelcosConstant.ORDER_LIST_API,templateDoc);		

			//Call getOrderList API
			Document getOrderListOut = callGetOrderList(env, inDoc);

			//reset apitemplate

			env.setApiTemplate(TelcosConstant.ORDER_LIST_API,orgTempDoc);

			// The reset above is not in a finally block. The wrapped call catches its own
			// exceptions, so only a runtime failure in the template or reset steps would skip the
			// restore.
			return getOrderListOut;
	}

	
	/**
	 * <p>
	 * This method calls getOrderList API with the input provided.
	 * </p>
	 * @param env
	 * @param inDoc
	 * @return
	 */
	
	public static Document callGetOrderList(YFSEnvironment env, Document inDoc) {
			Document getOrderListOut = null;
			try {

				// The API name is a literal here. It matches TelcosConstant.ORDER_LIST_API, which
				// the template overload uses as the template key.
				getOrderListOut  = SterlingUtil.invokeAPI(env, "getOrderList", inDoc);
			} catch (Exception e) {

				log.warn("Exception occurred during getOrderList : " + e.getMessage());
			}

			return getOrderListOut ;

	}
	
	/**
	 * <p>
	 * This method calls changeOrderStatus API with the input provided.
	 * </p>
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public static Document callChangeOrderStatus(YFSEnvironment env, Document inDoc) {
	
		Document changeOrderStatusOut = null;

		try {
			
			changeOrderStatusOut = SterlingUtil.invokeAPI(env, "changeOrderStatus", inDoc);
		} catch (Exception e) {
			log.warn("Exception occurred during changeOrderStatus : " + e.getMessage());
		}	
		
		return changeOrderStatusOut;
	}
	
	/**
	 * Loads templateFileName through the class loader, so the path is relative to the classpath
	 * root and has no leading slash. Parse and IO failures are logged and not rethrown, so the
	 * template is then not set.
	 */
	public static void setApiTemplateFromXML(YFSEnvironment env,String apiName,String templateFileName){


		DocumentBuilder db = null;
		try {

			//to construct a DOM representation of XML 
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			//read the XML file, closing it after the parse
			try (InputStream inStream = TelcoUtil.class.getClassLoader().getResourceAsStream(templateFileName)) {

				//get the DOM representation of the XML
				Document template = db.parse(inStream);
				// Runs only after a successful parse, so a bad file never replaces an existing
				// template with a partial one.
				env.setApiTemplate(apiName, template);
			}

		} catch (ParserConfigurationException e) {
			log.error("Exception occurred while creating Document Builder object :"
					+ e.getMessage());
		} catch (SAXException e) {
			log.error("SAXException occurred while parsing the template file :"
					+ e.getMessage());
		} catch (IOException e) {
			log.error("IOException occurred while parsing the template file :"
					+ e.getMessage());
		}


	}
	
	/**
	 * @param env
	 * @param orderNo
	 * @param entCode
	 * @param baseDropStatus
	 * @param transID
	 * @return
	 * @category - Utility
	 */
	public static Document  callChangeOrderStatus(YFSEnvironment env,String orderNo,String entCode,
												   String baseDropStatus,String transID){

		// Builds an OrderStatusChange on the sales document type. ChangeForAllAvailableQty="Y"
		// moves all available quantity, so no per-line quantities are sent.
		YFCDocument changeOrderDoc = YFCDocument.createDocument(TelcosConstant.ORD_STAT_CHANGE_TAG);
		changeOrderDoc.getDocumentElement().setAttribute("ChangeForAllAvailableQty", "Y");
		changeOrderDoc.getDocumentElement().setAttribute(XMLConstants.DOCUMENT_TYPE, StringConstants.SALES_DOC_TYPE);
		changeOrderDoc.getDocumentElement().setAttribute(XMLConstants.ENTERPRISE_CODE, entCode);
		changeOrderDoc.getDocumentElement().setAttribute(XMLConstants.ORDER_NO, orderNo);
		changeOrderDoc.getDocumentElement().setAttribute(TelcosConstant.BASE_DROP_STATUS_ATTR, baseDropStatus);
		changeOrderDoc.getDocumentElement().setAttribute(TelcosConstant.TRANSACTION_ID, transID);
		// This inherits the null-on-failure behaviour of the Document overload.
		Document changeOrderStatusOut =callChangeOrderStatus(env, changeOrderDoc.getDocument());

		return changeOrderStatusOut;
	}
	
	public static Document getOrderList_CustOrderNo(YFSEnvironment env,
			String orderNo) {
		Document orderOut = null;
		YFCDocument orderIn = YFCDocument.createDocument("Order");
		orderIn.getDocumentElement().setAttribute("OrderNo",orderNo);
		// The lookup is by OrderNo only, with no EnterpriseCode or DocumentType, so an order
		// number shared across enterprises can return several orders.
		orderOut= callGetOrderList(env,orderIn.getDocument(),"global/template/api/getOrderList_custNo.xml");
		return orderOut;

	}
	
	
	/**
	 * Throws on any SOAP failure. The connection is closed in every case.
	 */
	public static Document getWebserviceResponse(SOAPMessage soapReq, String endPoint) throws Exception {

		//Create Connection factory
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		//create Connection
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();
		try {
			//create response
			SOAPMessage soapResponse = soapConnection.call(soapReq, endPoint);
			// Convert to Document
			Document responseDoc = toDocument(soapResponse);
			return responseDoc;
		} finally {
			//Close Connection
			soapConnection.close();
		}

	}
	
	public static Document toDocument(SOAPMessage soapMsg) throws Exception
	{
		// Extract the content of the reply
		Source src = soapMsg.getSOAPPart().getContent();

		// Create an XSLT transformer with identity transformation
		TransformerFactory tf = TransformerFactory.newInstance();
		// With no stylesheet, newTransformer gives the identity transform, which copies the SOAP
		// part as-is into a new DOM.
		Transformer transformer = tf.newTransformer();

		// Transform the line of XML presumed to reside in src into a DOM tree
		DOMResult result = new DOMResult();
		// DOMResult with no node creates a fresh Document, which makes the cast below valid.
		transformer.transform(src, result);
		
		// Get the DOM tree
		return (Document)result.getNode(); 

	}
	
	/**
	 * @param env
	 * @param orderDetailsOutDoc
	 * @param statusCode
	 * @return
	 * @throws Exception
	 * Category :Validation
	 */

	public static Document changeOrderStatusByAckTrans(YFSEnvironment env,Document orderDetailsOutDoc,String statusCode)
			throws Exception {
		// Expects the root element to carry OrderHeaderKey. If it is missing, getAttribute returns
		// an empty string and the status change goes out with no key.
		Element ordEle = orderDetailsOutDoc.getDocumentElement();
		
		YFCDocument updateInDoc = YFCDocument.createDocument(TelcosConstant.ORD_STAT_CHANGE_TAG);
		YFCElement updateDocEle = updateInDoc.getDocumentElement();
		
		updateDocEle.setAttribute("OrderHeaderKey",ordEle.getAttribute("OrderHeaderKey"));
		updateDocEle.setAttribute(TelcosConstant.BASE_DROP_STATUS_ATTR,statusCode);
		// Uses the fixed acknowledge transaction. The status code passed in must be one that this
		// transaction can drop the order into.
		updateDocEle.setAttribute(TelcosConstant.TRANSACTION_ID,TelcosConstant.ACK_TRAN_ID);
		
		// Unlike the call* helpers, this propagates API exceptions to the caller.
		Document updateOutDoc = SterlingUtil.invokeAPI(env, TelcosConstant.CHANGE_ORDER_STATUS_API, updateInDoc.getDocument());
		
		return updateOutDoc;
		
	}
	
	/**
	 * @param env
	 * @param inDoc
	 * @return
	 * @throws Exception
	 * Category :Order Changes
	 */
	
	public Document changeServiceOrderStatus(YFSEnvironment env,Document inDoc)
			throws Exception {
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement yfcInEle = yfcInDoc.getDocumentElement();
		
		YFCDocument changeInDoc = YFCDocument.createDocument(TelcosConstant.ORD_STAT_CHANGE_TAG);
		YFCElement changeInEle = changeInDoc.getDocumentElement();
		
		changeInEle.setAttribute("OrderHeaderKey",yfcInEle.getAttribute("OrderHeaderKey"));
		changeInEle.setAttribute(XMLConstants.ORDER_NO,yfcInEle.getAttribute(XMLConstants.ORDER_NO));
		changeInEle.setAttribute(XMLConstants.ENTERPRISE_CODE,yfcInEle.getAttribute(XMLConstants.ENTERPRISE_CODE));
		// Status is compared case-insensitively. A missing Status attribute leads to a null
		// dereference here, since YFCElement returns null for absent attributes.
		if(yfcInEle.getAttribute(XMLConstants.STATUS).equalsIgnoreCase(StringConstants.STATUS_ID_COMPLETE)){
			// The complete status maps to the complete transaction, and the running status maps to
			// the run transaction. Any other status sends no TransactionId, and the API then
			// decides whether the drop is valid.
			changeInEle.setAttribute(TelcosConstant.TRANSACTION_ID,StringConstants.TRAN_ID_COMPLETE);
		}else if(yfcInEle.getAttribute(XMLConstants.STATUS).equalsIgnoreCase(TelcosConstant.RUNNING_STATUS)){
			changeInEle.setAttribute(TelcosConstant.TRANSACTION_ID,TelcosConstant.RUNNING_TRANSACTION);
		}
		// BaseDropStatus is always the incoming Status, even when no transaction was matched
		// above.
		changeInEle.setAttribute(TelcosConstant.BASE_DROP_STATUS_ATTR,yfcInEle.getAttribute(XMLConstants.STATUS));
		
		Document changeOutDoc = SterlingUtil.invokeAPI(env, TelcosConstant.CHANGE_ORDER_STATUS_API, changeInDoc.getDocument());
		
		return changeOutDoc;
		
	}
	
}
