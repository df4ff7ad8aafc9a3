/*
 * Runs the decomposition of one customer order: buildAndInvokeDecomp reads the order through
 * getOrderDetails and has configured services build a customerOrder fragment and
 * productSpecifications fragments. It merges them into a request, calls the decomposition web
 * service and passes the response to storing and persisting services. It then writes parent and
 * child links between the resulting orders with getOrderList and changeOrder, and posts the
 * response onward. Other public methods build related documents on their own: a SOAP call with
 * fault handling, a trimmed response with billing attributes, nested order-line and item
 * hierarchies, and product specification lists. Line nesting in the two line-grouping methods
 * rests on PrimeLineNo and Extn/@ExtnParentLineSeqNo, where a line whose two values are equal is a
 * root line. The only instance state is the Properties object, which getDecompResponse reads for
 * its endpoint, so setProperties must be called first.
 */
package com.ibm.telco.decomp;

import com.ibm.telco.util.SterlingUtil;
import com.ibm.telco.util.TelcoUtil;
import com.ibm.telco.util.XMLUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DecompProcessor {
	/**
	 * Holds the configuration passed to setProperties. Only getDecompResponse reads it, under the
	 * key "url". It stays null until setProperties runs, so calling getDecompResponse earlier
	 * fails with a NullPointerException.
	 */
	private Properties properties;

	public Properties getProperties() {
		return this.properties;
	}

	/**
	 * Keeps the caller's Properties object by reference. Later changes the caller makes to it are
	 * seen on the next getDecompResponse call.
	 */
	public void setProperties(Properties prop) throws Exception {
		this.properties = prop;
	}


	/**
	 * One shared logger for the class. The static helpers need it too, which is why it is not an
	 * instance field.
	 */
	private static final YFCLogCategory log = YFCLogCategory.instance(DecompProcessor.class.getName());


	/**
	 * Only OrderHeaderKey is read from the input root. Every later step works from the fetched
	 * order details or from documents derived from them. Each step throws on failure, and any step
	 * that throws skips all the steps after it; nothing already done by earlier services is undone
	 * here.
	 */
	public Document buildAndInvokeDecomp(YFSEnvironment env, Document inDoc)  throws Exception {
		log.info("Creating input of getOrderDetails API");
		// Builds the minimal getOrderDetails input, <Order OrderHeaderKey="..."/>. An absent key
		// is passed on as an empty attribute value.
		YFCDocument orderDetailsInDoc = YFCDocument.createDocument("Order");
		Element inDocRootElement = inDoc.getDocumentElement();
		YFCElement ordDetailsRootElement = orderDetailsInDoc.getDocumentElement();
		ordDetailsRootElement.setAttribute("OrderHeaderKey", inDocRootElement.getAttribute("OrderHeaderKey"));

		log.info("Calling getOrderDetails API");
		// The template decides which attributes and children come back. Later steps read OrderNo
		// and OrderHeaderKey from this root and pass the whole document to the preparation
		// services and to linkChildOrders, so the template must keep them.
		Document orderDetailsOutDoc = SterlingUtil.invokeAPI(env, "global/template/api/getOrderDetails.xml", "getOrderDetails", orderDetailsInDoc.getDocument());

		Element orderDetailsRootEle = orderDetailsOutDoc.getDocumentElement();
		log.info("Creating customerOrder Element of decomp request for customerOrder = " + orderDetailsRootEle.getAttribute("OrderNo"));
		// The customerOrder fragment and the productSpecifications fragments are built
		// independently from the same order details. Only their merge needs both, so the two calls
		// could run in either order.
		Document customerOrderDoc = SterlingUtil.invokeService(env, "PrepareCustomerOrderElement", orderDetailsOutDoc);
		
		log.info("Completed customerOrder Element creation, starting productSpecifications Elements creation for CustomerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		Document prodSpecificationsDoc =  SterlingUtil.invokeService(env, "PrepareProductSpecifications", orderDetailsOutDoc);
		
		log.info("Completed productSpecifications elements creation, starting merging of customerOrder and productSpecifications for customerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		// Produces the request body without the SOAP envelope. The InvokeDecompWebservice service
		// receives it next.
		Document decompWOSoapDoc = mergeCustOrderProdSpecs(env, customerOrderDoc, prodSpecificationsDoc);
		
		log.info("Starting Decomp Webservice Invocation for CustomerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		// This single response document is handed by reference to the three following services and
		// is also the method's return value.
		Document decompResponse = SterlingUtil.invokeService(env, "InvokeDecompWebservice", decompWOSoapDoc);
	
		log.info("Decomp Invocation complete, starting dumping of decomp response to yfs_export for CustomerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		SterlingUtil.invokeService(env, "SaveToDB", decompResponse);

		log.info("Decomp response saved in yfs_export, starting product and service order creation for CustomerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		// linkChildOrders only finds orders that already exist when it runs. It therefore stays
		// after this persisting step, and the queue message is posted only after linking has
		// finished.
		SterlingUtil.invokeService(env, "PersistDecompResponse", decompResponse);

		log.info("Product and service order creation completed, staring parent-child linking for CustomerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		// Linking is driven by the customer order's OrderNo and OrderHeaderKey from the fetched
		// details, not by the decomposition response.
		linkChildOrders(env, orderDetailsOutDoc);
		
		log.info("Completed parent-child linking, dropping message to build plan Q for customerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		SterlingUtil.invokeService(env, "PostMsgToBuildPlanQ", decompResponse);

		log.info("Completed decomp process for customerOrder#" + orderDetailsRootEle.getAttribute("OrderNo"));
		return decompResponse;
	}
	
	/**
	 * Resolves the endpoint through getPropertyValue, so the "url" entry may be either a system
	 * property key or a literal address. The body document is wrapped in a SOAP envelope and
	 * posted. A reply containing a fault element is turned into an exception instead of being
	 * returned.
	 */
	public Document getDecompResponse(YFSEnvironment env, Document docSoapBody) throws Exception {
		String url = getPropertyValue(properties.getProperty("url"));

		log.debug("Before creating Soap request =" + XMLUtil.getXMLString(docSoapBody));

		SOAPMessage soapRequest = createSOAPRequest(docSoapBody);
		
		log.info("Decomp Webservice RequestXML=" + XMLUtil.getXMLString(TelcoUtil.toDocument(soapRequest)));
		Document decompResponse = TelcoUtil.getWebserviceResponse(soapRequest, url);
		YFCDocument yfcDecompDoc =	YFCDocument.getDocumentFor(decompResponse);
		// Faults are found by the literal tag name "soapenv:Fault". A reply that uses another
		// prefix for the envelope namespace is treated as a normal response.
		YFCNodeList faultNode = yfcDecompDoc.getElementsByTagName("soapenv:Fault");

		// Only the first fault is kept. It is copied under a DecompException root, and that XML
		// becomes the error description. buildAndInvokeDecomp therefore stops before saving or
		// persisting anything.
		if (faultNode.getLength() > 0) {
			YFSException faultException = new YFSException("Decomposition has failed", 
					"DECOMP_WEBSERVICE_FAULT", "Decomposition has failed");

			YFCDocument decompExceptionDoc = YFCDocument.createDocument("DecompException");
			
			YFCElement exceptionRootEle = decompExceptionDoc.getDocumentElement();
			exceptionRootEle.importNode(faultNode.item(0));
			
			faultException.setErrorDescription(XMLUtil.getXMLString(decompExceptionDoc.getDocument()));
			log.info("Decomp Fault Response XML is " + XMLUtil.getXMLString(decompResponse));
			throw faultException;
		}
		log.info("Decomp Response XML =" + XMLUtil.getXMLString(decompResponse));

		return decompResponse;
	}

	/**
	 * Builds a default-protocol (SOAP 1.1) message, declares three namespace prefixes on the
	 * envelope and places the caller's document in the body. It then sets default namespaces on
	 * the request elements and saves the changes so the message is complete before it is sent.
	 */
	private static SOAPMessage createSOAPRequest(Document docSoapBody) throws Exception {

		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();

		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
		envelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		envelope.addNamespaceDeclaration("ds", "http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMDecomposition");

		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		// SOAPBody.addDocument takes over the document's root element. The caller's document
		// should not be used again after this call.
		soapBody.addDocument(docSoapBody);  

		// The lookup is by plain tag name, so it finds the request element only when it carries no
		// prefix.
		NodeList nl = soapBody.getElementsByTagName("IBMOMDecompositionRequest");
		for(int j = 0; j < nl.getLength(); j++)	{
			SOAPElement ibmDecompReqEle = (SOAPElement)nl.item(0);
			if (nl.item(0) != null)					
				ibmDecompReqEle.setAttribute("xmlns","http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMDecomposition");
		}

		// getElementsByTagName returns elements in document order. For
		// <dcReq><dcReq>...</dcReq></dcReq>, item(0) is the outer element and item(1) the nested
		// one.
		NodeList nl1 =  soapBody.getElementsByTagName("dcReq");
		for(int i = 0; i < nl1.getLength(); i++)	{
			SOAPElement outerDcReqEle = (SOAPElement)nl1.item(0);
			if ( nl1.item(0) != null){			
				// The outer dcReq gets the parameter namespace as its default. Its unprefixed
				// children then belong to that namespace.
				outerDcReqEle.setAttribute("xmlns","http://www.ibm.com/rules/decisionservice/IBMOrderManagerRules/IBMOMDecomposition/param");
			}

			SOAPElement innerDcReqEle = (SOAPElement)nl1.item(1);
			if ( nl1.item(1) != null){	
				// An empty xmlns on the nested dcReq resets the default namespace. Its subtree is
				// then serialised with no namespace instead of inheriting the outer one.
				innerDcReqEle.setAttribute("xmlns","");
			}
		}
		// saveChanges updates the message's MIME headers and content so that getWebserviceResponse
		// sends the edited envelope.
		soapMessage.saveChanges();

		return soapMessage;
	}

	/**
	 * Rebuilds a response as IBMOMDecompositionResponse/dcResp/dcResp by copying the second dcResp
	 * of the input, in document order, under a new dcResp. The nested path is why the XPath below
	 * names dcResp twice. The customerOrderId found there is used to look up the order, and its
	 * BillToID and EnterpriseCode are added to the root.
	 */
	public Document prepareDecompResponseDoc(YFSEnvironment env, Document inDoc)  throws Exception{
		YFCDocument decompResponseDoc =	YFCDocument.createDocument("IBMOMDecompositionResponse");
		YFCElement dcRespE =decompResponseDoc.getDocumentElement();

		YFCElement tobeAddedEle = dcRespE.createChild("dcResp");

		YFCElement inpEle = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		// item(1) chooses the second dcResp in document order. For a reply shaped as dcResp
		// containing dcResp, that is the inner element holding the decomposition.
		YFCElement dcRespEle = inpEle.getElementsByTagName("dcResp").item(1);

		tobeAddedEle.importNode(dcRespEle);

		Document dcRespDoc = decompResponseDoc.getDocument();

		Element dcRespRootEle = dcRespDoc.getDocumentElement();

		String orderNo =  SCXmlUtil.getXpathAttribute(dcRespRootEle, "/IBMOMDecompositionResponse/dcResp/dcResp/decomposition/customerOrderId");

		YFCDocument ordDetailsInDoc = YFCDocument.createDocument("Order");
		YFCElement ordEle = ordDetailsInDoc.getDocumentElement();
		ordEle.setAttribute("OrderNo", orderNo);

		// The BillToID template shapes the getOrderList output. Only the first returned Order is
		// used, so a duplicate OrderNo across enterprises takes whichever order the list returns
		// first.
		Document orderDetailsDoc = SterlingUtil.invokeAPI(env, "global/template/api/getOrderDetails_BillToID.xml", "getOrderList", ordDetailsInDoc.getDocument());
		NodeList ordersNL = orderDetailsDoc.getElementsByTagName("Order");

		Element ordOutEle = (Element) ordersNL.item(0);
		// If the list has no Order, ordOutEle is null and these reads throw a
		// NullPointerException. The method needs the order to exist.
		dcRespRootEle.setAttribute("BillToID", ordOutEle.getAttribute("BillToID"));
		dcRespRootEle.setAttribute("EnterpriseCode", ordOutEle.getAttribute("EnterpriseCode"));

		return decompResponseDoc.getDocument();


	}

	/**
	 * Writes links in five passes: customer order to product orders, product to service orders,
	 * product to product orders, service to service orders, and service to resource orders. Each
	 * pass runs its own getOrderList queries, so passes do not share results. The method always
	 * returns null.
	 */
	public Document linkChildOrders(YFSEnvironment env, Document orderDetailsDoc) 
			throws Exception{
		updateCustomerOrder(env, orderDetailsDoc);
		updateProdOrderForChildLink(env, orderDetailsDoc);
		updateProdOrderForProdChildLink(env, orderDetailsDoc);
		updateServOrderForServChildLink(env, orderDetailsDoc);
		updateServOrderForChildResourceLink(env, orderDetailsDoc);
		return null;
	}

	/**
	 * For each product order of this customer order, it searches product orders whose links list a
	 * PARENT link to it and records them as CHILD links on that order. Example: with P1 and P2,
	 * where P2 has a PARENT link to P1, P1 gets a CHILD link to P2. P2 still receives a
	 * changeOrder call with an empty links list.
	 */
	private void updateProdOrderForProdChildLink(YFSEnvironment env, Document orderDetailsDoc)
			throws Exception {
		Element eleRoot = orderDetailsDoc.getDocumentElement();
		String orderNo = eleRoot.getAttribute("OrderNo");
		
		YFCDocument listInputDoc = YFCDocument.createDocument("Order");
		YFCElement listInputOrdEle = listInputDoc.getDocumentElement();
		listInputOrdEle.setAttribute("OrderType", "ProductOrder");
		
		YFCElement tobeAddedEle = listInputOrdEle.createChild("Extn");
		tobeAddedEle.setAttribute("ExtnCustomerOrderNo", orderNo);
		
		// The search is limited to product orders whose Extn carries this customer order's number.
		// The nested searches below keep the same filter, so links never cross customer orders.
		Document orderListDocument = SterlingUtil.invokeAPI(env, "getOrderList", listInputDoc.getDocument());

		YFCDocument prodOrderListDocument = YFCDocument.getDocumentFor(orderListDocument);
		YFCNodeList<YFCElement> orderNodes =  prodOrderListDocument.getElementsByTagName("Order");
		for (int i = 0; i < orderNodes.getLength(); i++ ) {
			YFCElement orderEle = orderNodes.item(i);
			
			YFCDocument prodChildSearchInputDoc = YFCDocument.createDocument("Order");
			YFCElement prodSearchEle = prodChildSearchInputDoc.getDocumentElement();
			prodSearchEle.setAttribute("OrderType", "ProductOrder");
			YFCElement prodSearchExtnEle = prodSearchEle.createChild("Extn");
			prodSearchExtnEle.setAttribute("ExtnCustomerOrderNo", orderNo);
			YFCElement ohProdLinkListEle = prodSearchExtnEle.createChild("EXTNOrderHeaderLinksList");
			YFCElement extnOHLinkInElement = ohProdLinkListEle.createChild("EXTNOrderHeaderLinks");
	
			extnOHLinkInElement.setAttribute("LinkageType", "PARENT");
			extnOHLinkInElement.setAttribute("LinkedOrderNo", orderEle.getAttribute("OrderNo"));
			extnOHLinkInElement.setAttribute("LinkedOrderType", "ProductOrder");
			
			Document childOrderListDocument = SterlingUtil.invokeAPI(env, "getOrderList", prodChildSearchInputDoc.getDocument());
			YFCDocument prodChildOrderListDocument = YFCDocument.getDocumentFor(childOrderListDocument);
			YFCNodeList<YFCElement> childNodeList = prodChildOrderListDocument.getElementsByTagName("Order");
			// A changeOrder input is built for every parent found, even when the child search
			// returned nothing.
			YFCDocument changeParentOrderInDoc = YFCDocument.createDocument("Order");
			YFCElement changeRootEle = changeParentOrderInDoc.getDocumentElement();
			changeRootEle.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
			YFCElement changeExtnElement = changeRootEle.createChild("Extn");
			YFCElement changeOHProdLinkListEle = changeExtnElement.createChild("EXTNOrderHeaderLinksList");
			
			for (int j = 0; j < childNodeList.getLength(); j++ ) {
				YFCElement childProdEle = childNodeList.item(j);
				YFCElement changeExtnOHLinkInElement = changeOHProdLinkListEle.createChild("EXTNOrderHeaderLinks");
				
				changeExtnOHLinkInElement.setAttribute("LinkageType", "CHILD");
				changeExtnOHLinkInElement.setAttribute("LinkedOrderNo", childProdEle.getAttribute("OrderNo"));
				changeExtnOHLinkInElement.setAttribute("LinkedOrderType", "ProductOrder");
				// Both keys are written on each link, the parent's in OrderHeaderKey and the
				// child's in LinkedOrderHeaderKey. The link row carries both ends.
				changeExtnOHLinkInElement.setAttribute("LinkedOrderHeaderKey", childProdEle.getAttribute("OrderHeaderKey"));
				changeExtnOHLinkInElement.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
			}
			SterlingUtil.invokeAPI(env, "changeOrder", changeParentOrderInDoc.getDocument());
		}
	}	

	/**
	 * Finds the product orders that hold a PARENT link of type CustomerOrder to this order number.
	 * It then sends one changeOrder to the customer order with a CHILD link for each one found.
	 * With no matches, the changeOrder still runs with an empty links list.
	 */
	private void updateCustomerOrder(YFSEnvironment env, Document orderDetailsDoc)
			throws Exception {
		Element eleRoot = orderDetailsDoc.getDocumentElement();
		String custOrderHeaderKey = eleRoot.getAttribute("OrderHeaderKey");
		String orderNo = eleRoot.getAttribute("OrderNo");
		
		YFCDocument listInputDoc = YFCDocument.createDocument("Order");
		YFCElement listInputOrdEle = listInputDoc.getDocumentElement();
		listInputOrdEle.setAttribute("OrderType", "ProductOrder");
		YFCElement tobeAddedEle = listInputOrdEle.createChild("Extn");
		tobeAddedEle.setAttribute("ExtnCustomerOrderNo", orderNo); 

		YFCElement ohProdLinkListEle = tobeAddedEle.createChild("EXTNOrderHeaderLinksList");
		YFCElement extnOHLinkInElement = ohProdLinkListEle.createChild("EXTNOrderHeaderLinks");
		
		extnOHLinkInElement.setAttribute("LinkageType", "PARENT");
		extnOHLinkInElement.setAttribute("LinkedOrderNo", orderNo);
		extnOHLinkInElement.setAttribute("LinkedOrderType", "CustomerOrder");
		Document oListDocument = SterlingUtil.invokeAPI(env, "getOrderList", listInputDoc.getDocument());
		YFCDocument orderListDocument = YFCDocument.getDocumentFor(oListDocument);
		YFCNodeList<YFCElement> orderNodes =  orderListDocument.getElementsByTagName("Order");

		YFCDocument changeOrderInputDoc = YFCDocument.createDocument("Order");
		YFCElement chOrdInEle = changeOrderInputDoc.getDocumentElement();
		chOrdInEle.setAttribute("OrderHeaderKey", custOrderHeaderKey);
		YFCElement extnElement = chOrdInEle.createChild("Extn");
		
		// The customer order's own ExtnCustomerOrderNo is set to its OrderNo. Later passes filter
		// on this same value.
		extnElement.setAttribute("ExtnCustomerOrderNo", orderNo);
		YFCElement ohLinkListEle = extnElement.createChild("EXTNOrderHeaderLinksList");
		
		for (int i = 0; i < orderNodes.getLength(); i++ )  {
			YFCElement orderNode = orderNodes.item(i);
			YFCElement extnOHLinkElement = ohLinkListEle.createChild("EXTNOrderHeaderLinks");
			
			extnOHLinkElement.setAttribute("LinkageType", "CHILD");
			extnOHLinkElement.setAttribute("LinkedOrderNo", orderNode.getAttribute("OrderNo"));
			extnOHLinkElement.setAttribute("LinkedOrderType", "ProductOrder");
			extnOHLinkElement.setAttribute("OrderHeaderKey", custOrderHeaderKey);
			extnOHLinkElement.setAttribute("LinkedOrderHeaderKey", orderNode.getAttribute("OrderHeaderKey"));
		}	
		log.debug("Input to change CustomerOrder = " + XMLUtil.getXMLString(changeOrderInputDoc.getDocument()));

		SterlingUtil.invokeAPI(env, "changeOrder", changeOrderInputDoc.getDocument());

	}
	

	/**
	 * For each product order of this customer order, it searches service orders with a PARENT link
	 * to that product order's number. Each match becomes a CHILD link of type ServiceOrder on the
	 * product order. There is one changeOrder per product order, even when it has no service
	 * children.
	 */
	private void updateProdOrderForChildLink(YFSEnvironment env, Document orderDetailsDoc) 	throws Exception {
		Element eleRoot = orderDetailsDoc.getDocumentElement();
		String orderNo = eleRoot.getAttribute("OrderNo");
		YFCDocument listInputDoc = YFCDocument.createDocument("Order");
		YFCElement listInputOrdEle = listInputDoc.getDocumentElement();
		listInputOrdEle.setAttribute("OrderType", "ProductOrder");
		YFCElement tobeAddedEle = listInputOrdEle.createChild("Extn");	
		tobeAddedEle.setAttribute("ExtnCustomerOrderNo", orderNo); 
		Document oListDocument = SterlingUtil.invokeAPI(env, "getOrderList", listInputDoc.getDocument());
		YFCDocument orderListDocument = YFCDocument.getDocumentFor(oListDocument);
		YFCNodeList<YFCElement> orderNodes =  orderListDocument.getElementsByTagName("Order");
		for (int i = 0; i < orderNodes.getLength(); i++ ) {
			YFCElement orderNode = orderNodes.item(i);
			
			YFCDocument servOrderListInputDoc = YFCDocument.createDocument("Order");
			YFCElement serOrdInEle = servOrderListInputDoc.getDocumentElement();
			serOrdInEle.setAttribute("OrderType", "ServiceOrder");
			YFCElement extnEle = serOrdInEle.createChild("Extn");
			extnEle.setAttribute("ExtnCustomerOrderNo", orderNo);
			YFCElement extnOHLinkListEle = extnEle.createChild("EXTNOrderHeaderLinksList");
			YFCElement extnOHLinksEle = extnOHLinkListEle.createChild("EXTNOrderHeaderLinks");
			
			extnOHLinksEle.setAttribute("LinkageType", "PARENT");
			extnOHLinksEle.setAttribute("LinkedOrderType", "ProductOrder");
			// The match uses the parent's OrderNo, not its key. The search input therefore only
			// needs the number and type of the parent.
			extnOHLinksEle.setAttribute("LinkedOrderNo", orderNode.getAttribute("OrderNo"));
			
			Document servOrderListOutDoc = SterlingUtil.invokeAPI(env, "getOrderList", servOrderListInputDoc.getDocument());
			YFCDocument orderListOutDocument = YFCDocument.getDocumentFor(servOrderListOutDoc);
			YFCNodeList<YFCElement> listServOrderNodes = orderListOutDocument.getElementsByTagName("Order");

			YFCDocument changeProdOrderInputDoc = YFCDocument.createDocument("Order");
			YFCElement chProdOrdInEle = changeProdOrderInputDoc.getDocumentElement();
			chProdOrdInEle.setAttribute("OrderHeaderKey", orderNode.getAttribute("OrderHeaderKey"));
			YFCElement extnProdElement = chProdOrdInEle.createChild("Extn");
			YFCElement ohProdLinkListEle = extnProdElement.createChild("EXTNOrderHeaderLinksList");
			
			for (int j = 0; j < listServOrderNodes.getLength(); j++ )  {
				YFCElement servOrderNode = listServOrderNodes.item(j);
				YFCElement extnOHLinkElement = ohProdLinkListEle.createChild("EXTNOrderHeaderLinks");
				
				extnOHLinkElement.setAttribute("LinkageType", "CHILD");
				extnOHLinkElement.setAttribute("LinkedOrderNo", servOrderNode.getAttribute("OrderNo"));
				extnOHLinkElement.setAttribute("LinkedOrderType", "ServiceOrder");
				extnOHLinkElement.setAttribute("OrderHeaderKey", orderNode.getAttribute("OrderHeaderKey"));
				extnOHLinkElement.setAttribute("LinkedOrderHeaderKey", servOrderNode.getAttribute("OrderHeaderKey"));
			}	
			log.debug("Input to change ProductOrder = "
					+ XMLUtil.getXMLString(changeProdOrderInputDoc.getDocument()));
			SterlingUtil.invokeAPI(env, "changeOrder", changeProdOrderInputDoc.getDocument());
		}
	}

	/**
	 * Builds a MergedDoc holding the first customerOrder element from the first document and every
	 * productSpecifications element from the second, in document order. The CreateDecompRequestXML
	 * service then turns that into the request body. The root carries an empty OrganizationCode
	 * attribute.
	 */
	public Document mergeCustOrderProdSpecs(YFSEnvironment env, Document customerOrderDoc, Document prodSpecsDoc) throws Exception {
		YFCDocument mergedDoc = YFCDocument.createDocument("MergedDoc");
		YFCElement rootElement = mergedDoc.getDocumentElement();
		rootElement.setAttribute("OrganizationCode","");
		YFCDocument cDoc =  YFCDocument.getDocumentFor(customerOrderDoc);
		YFCNodeList<YFCElement> cEle = cDoc.getElementsByTagName("customerOrder");
		// Only item(0) is taken, so any further customerOrder elements in the input are dropped.
		rootElement.importNode(cEle.item(0));

		YFCDocument pDoc =  YFCDocument.getDocumentFor(prodSpecsDoc);
		YFCNodeList<YFCElement> prodSpecsElements = pDoc.getElementsByTagName("productSpecifications");
		for(int i = 0 ; i < prodSpecsElements.getLength(); i++)	{
			rootElement.importNode(prodSpecsElements.item(i));
		}

		log.debug("Merged Doc  = " + XMLUtil.getXMLString(mergedDoc.getDocument()));

		Document decompRequestDoc = SterlingUtil.invokeService(env, "CreateDecompRequestXML",  mergedDoc.getDocument());
		log.debug("Decomp RequestXML=" + XMLUtil.getXMLString(decompRequestDoc));

		return decompRequestDoc;
	}

	/**
	 * Builds a customerOrder document with an entity block from the order header and one
	 * productOrder. The productOrder holds one productOrderItem per root order line, made by the
	 * PrepareMultipleProductOfferNodes service from that root's group of lines. It requires at
	 * least one OrderLine, because the productOrder id and productOrderId are read directly from
	 * the first line's CustomerPONo.
	 */
	public static Document prepareMultiProductOrderElements(YFSEnvironment env, Document orderDetailsDoc) throws Exception {
		Element orderEle = orderDetailsDoc.getDocumentElement();
		NodeList olNL = orderDetailsDoc.getElementsByTagName("OrderLine");
		Element firstOLEle = (Element)olNL.item(0);
		Document xslInDoc = XMLUtil.createDocument("OrderLines");
		Document decompProdOrderDoc = XMLUtil.createDocument("customerOrder");
		Element decompRootEle = decompProdOrderDoc.getDocumentElement();

		Element custOrderIdEle = decompProdOrderDoc.createElement("customerOrderId");
		custOrderIdEle.setTextContent(orderEle.getAttribute("OrderNo"));
		decompRootEle.appendChild(custOrderIdEle);

		Element entityEle = decompProdOrderDoc.createElement("entity");
		Element idEle = decompProdOrderDoc.createElement("id");
		idEle.setTextContent(orderEle.getAttribute("OrderNo"));
		Element nameEle = decompProdOrderDoc.createElement("name");
		nameEle.setTextContent(orderEle.getAttribute("OrderName"));
		Element typeEle = decompProdOrderDoc.createElement("type");
		typeEle.setTextContent(orderEle.getAttribute("OrderType"));
		entityEle.appendChild(idEle);
		entityEle.appendChild(nameEle);
		entityEle.appendChild(typeEle);
		decompRootEle.appendChild(entityEle);

		Element productOrderEle = decompProdOrderDoc.createElement("productOrder");
		Element prodOrderEntityEle = decompProdOrderDoc.createElement("entity");
		Element prodOrdEntIdEle = decompProdOrderDoc.createElement("id");
		prodOrdEntIdEle.setTextContent(firstOLEle.getAttribute("CustomerPONo"));
		Element prodOrdEntNameEle = decompProdOrderDoc.createElement("name");
		prodOrdEntNameEle.setTextContent("Product Order");
		Element prodOrdEntTypeEle = decompProdOrderDoc.createElement("type");
		prodOrdEntTypeEle.setTextContent("TYPE_PRODUCT_ORDER");
		prodOrderEntityEle.appendChild(prodOrdEntIdEle);
		prodOrderEntityEle.appendChild(prodOrdEntNameEle);
		prodOrderEntityEle.appendChild(prodOrdEntTypeEle);
		productOrderEle.appendChild(prodOrderEntityEle);

		Element prodOrdIDEle = decompProdOrderDoc.createElement("productOrderId");
		prodOrdIDEle.setTextContent(firstOLEle.getAttribute("CustomerPONo"));
		Element parentRefEle = decompProdOrderDoc.createElement("parentCustomerOrderRefId");
		parentRefEle.setTextContent(orderEle.getAttribute("OrderNo"));
		productOrderEle.appendChild(prodOrdIDEle);
		productOrderEle.appendChild(parentRefEle);

		NodeList nodeList = orderDetailsDoc.getElementsByTagName("OrderLine");
		String previousExtnParentSeq = "";
		ArrayList<String> parentSeqList = new ArrayList<String>();
		ArrayList<String> uniqueParentSeqList = new ArrayList<String>();
		// Collect the parent line sequences and the lines that are their own parent (root lines)
		for(int i = 0; i < nodeList.getLength(); i++) {
			Element eElement = (Element)nodeList.item(i);
			String primeLineNo = eElement.getAttribute("PrimeLineNo");
			String exLineSeq = SCXmlUtil.getXpathAttribute(eElement, "./Extn/@ExtnParentLineSeqNo");
			// A sequence is recorded only when it differs from the one before. Runs of lines
			// sharing a parent add one entry, for example parents 1,1,2,2 give [1,2].
			if ((exLineSeq != null) && (!exLineSeq.isEmpty()) && (!exLineSeq.equalsIgnoreCase(previousExtnParentSeq))) {
				parentSeqList.add(exLineSeq);
				previousExtnParentSeq = exLineSeq;
			}
			// String.equalsIgnoreCase returns false for null, so a line without the Extn attribute
			// is never taken as a root.
			if (primeLineNo.equalsIgnoreCase(exLineSeq)) {
				uniqueParentSeqList.add(exLineSeq);
			}
		}

		// One productOrderItem per root line, built from the root line and the lines following it up to the next root line
		for(int j = 0; j < uniqueParentSeqList.size(); j++) {
			Element rootEle = xslInDoc.getDocumentElement();
			// The XSL input root carries the order's OrderNo and Status for each group. The
			// document is replaced after every group, so these are set again on each pass.
			Attr attr = xslInDoc.createAttribute("OrderNo");
			attr.setValue(orderEle.getAttribute("OrderNo"));
			rootEle.setAttributeNode(attr);
			Attr statAttr = xslInDoc.createAttribute("Status");
			statAttr.setValue(orderEle.getAttribute("Status"));
			rootEle.setAttributeNode(statAttr);
			Element orderLinesRootElement = xslInDoc.getDocumentElement();
			String parentSeqTobeUsed = parentSeqList.get(j);
			for(int i = 0; i < nodeList.getLength(); i++) {
				Element eElement = (Element)nodeList.item(i);
				String exParentLineSeq = SCXmlUtil.getXpathAttribute(eElement, "./Extn/@ExtnParentLineSeqNo");
				String currentPrimeLineNo = eElement.getAttribute("PrimeLineNo");
				// Lines numbered below the current root are skipped. Lines before the first root
				// line therefore never join any group.
				if (Integer.parseInt(currentPrimeLineNo) >= Integer.parseInt(uniqueParentSeqList.get(j))) {
					if (currentPrimeLineNo.equalsIgnoreCase(exParentLineSeq)) {
						// Meeting a different root line ends the current group. Lines after it
						// belong to that root's own pass.
						if (!currentPrimeLineNo.equalsIgnoreCase(uniqueParentSeqList.get(j))) {
							break;
						}
						Element lineTobeAppended = (Element)xslInDoc.importNode(eElement, true);
						orderLinesRootElement.appendChild(lineTobeAppended);
					} else {
						Element lineTobeAppended = (Element)xslInDoc.importNode(eElement, true);
						orderLinesRootElement.appendChild(lineTobeAppended);
					}
				}
			}
			log.debug("Input to XSL for productOrder element creation is =" + XMLUtil.getXMLString(xslInDoc));
			Document prodOfferDoc = SterlingUtil.invokeService(env, "PrepareMultipleProductOfferNodes", xslInDoc);
			log.debug("Output of XSL for productOrder element creation is =" + XMLUtil.getXMLString(prodOfferDoc));
			NodeList prodEle = prodOfferDoc.getElementsByTagName("productOrderItem");
			// Only the first productOrderItem the service returns is kept for each root group.
			Node prodOrderItemNode = decompProdOrderDoc.importNode(prodEle.item(0), true);
			productOrderEle.appendChild(prodOrderItemNode);
			// A fresh OrderLines document is made for the next group. Without it, lines from
			// earlier groups would pile up in later service inputs.
			xslInDoc = XMLUtil.createDocument("OrderLines");
		}
		decompRootEle.appendChild(productOrderEle);
		log.debug("Output Of prepareMultiProductOrderElements method is =" + XMLUtil.getXMLString(decompProdOrderDoc));
		return decompProdOrderDoc;
	}

	/**
	 * Returns a productSpecificationsList with one productSpecifications element per distinct spec
	 * alias found on the order lines. For each alias, the PrepareProductSpecificationElement
	 * service is called with an Item input holding that alias as ItemID plus the line's unit of
	 * measure and organization. Example: lines aliased A, B, A give two service calls and two
	 * elements, A then B.
	 */
	public Document prepareProdSpecs(YFSEnvironment env, Document orderDetailsDoc) throws Exception {
		YFCDocument prodInSpec =	YFCDocument.createDocument("productSpecificationsList");
		YFCElement prodEle = prodInSpec.getDocumentElement();
		NodeList olNodeList = orderDetailsDoc.getElementsByTagName("OrderLine");
		ArrayList<String> itemList = new ArrayList<String>();
		for(int k = 0; k < olNodeList.getLength(); k++  )  {
			Element orderLineElement = (Element)olNodeList.item(k);

			// The alias is taken from any of three alias names. A line with none of them yields
			// null or empty and is skipped below.
			String aliasItemID = SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue");
			Document getItemInputDoc = XMLUtil.createDocument("Item");
			Element itemEle = getItemInputDoc.getDocumentElement();
			itemEle.setAttribute("UnitOfMeasure", SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@UnitOfMeasure"));
			itemEle.setAttribute("OrganizationCode", SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@OrganizationCode"));

			// itemList gives a case-sensitive check for duplicates. A repeated alias is ignored
			// even if its line has a different unit of measure or organization.
			if ((aliasItemID != null) && !(aliasItemID.isEmpty()) && (!itemList.contains(aliasItemID))){
				itemList.add(aliasItemID);  
				itemEle.setAttribute("ItemID", aliasItemID);

				log.debug("Input to createItemDetailsInputxsl = " + XMLUtil.getXMLString(getItemInputDoc));

				Document prodSpecsElementDoc = SterlingUtil.invokeService(env, "PrepareProductSpecificationElement", getItemInputDoc);

				log.debug("Output prodSpecifications = " + XMLUtil.getXMLString(prodSpecsElementDoc));

				YFCNodeList<YFCElement> prodSpecNL = YFCDocument.getDocumentFor(prodSpecsElementDoc).getElementsByTagName("productSpecifications");

				// Only the first productSpecifications element of each service result is imported.
				YFCElement pElement = prodSpecNL.item(0);
				prodEle.importNode(pElement);
			}
		}
		log.debug("Complete prodSpecifications List = " + XMLUtil.getXMLString(prodInSpec.getDocument()));

		return prodInSpec.getDocument();
	}



	public static Document prepareCustomerOrderDoc(YFSEnvironment env, Document docInputOrder) throws Exception {
		Element eleOrder = docInputOrder.getDocumentElement();
		NodeList nlOrderLine = docInputOrder.getElementsByTagName("OrderLine");
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		dbfac.setNamespaceAware(true);
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document docRussianDoll = docBuilder.newDocument();

		Element eleOrderInRussianDoll =  docRussianDoll.createElement("Order");
		docRussianDoll.appendChild(eleOrderInRussianDoll);
		Element eleOrderLinesInRussianDoll = docRussianDoll.createElement("OrderLines");
		eleOrderInRussianDoll.appendChild(eleOrderLinesInRussianDoll);
		eleOrderInRussianDoll.setAttribute("OrderNo",eleOrder.getAttribute("OrderNo"));
		eleOrderInRussianDoll.setAttribute("DocumentType",eleOrder.getAttribute("DocumentType"));
		eleOrderInRussianDoll.setAttribute("EnterpriseCode",eleOrder.getAttribute("EnterpriseCode"));
		eleOrderInRussianDoll.setAttribute("OrderHeaderKey",eleOrder.getAttribute("OrderHeaderKey"));

		HashMap<String, ArrayList<Element>> hmParentAndChildren = new HashMap<String, ArrayList<Element>>();
		ArrayList<Element> alRootLines = new ArrayList<Element>();

		for(int i = 0; i < nlOrderLine.getLength(); i++ )
		{
			Element eleOrderLine = (Element)nlOrderLine.item(i);
			// Each OrderLine must contain an Extn element, otherwise the next attribute read
			// throws. The first Extn in document order is used, which may be a nested one.
			Element eleOrderLineExtn = (Element) eleOrderLine.getElementsByTagName("Extn").item(0);
			String strPrimeLineNo =   eleOrderLine.getAttribute("PrimeLineNo");
			String strExtnParentLineSeqNo =    eleOrderLineExtn.getAttribute("ExtnParentLineSeqNo");
			// The root test ignores case, but the map below is keyed by exact string. A parent
			// value such as "01" is never matched to PrimeLineNo "1".
			if(strPrimeLineNo.equalsIgnoreCase(strExtnParentLineSeqNo))
			{
				alRootLines.add(eleOrderLine);
			}else
			{
				// Child lists keep document order, so siblings appear in the same order as in the
				// input.
				ArrayList<Element> existingChildLines = hmParentAndChildren.get(strExtnParentLineSeqNo);
				if(existingChildLines == null)
				{
					existingChildLines = new ArrayList<Element>();
				}
				existingChildLines.add(eleOrderLine);
				hmParentAndChildren.put(strExtnParentLineSeqNo, existingChildLines);
			}
		}

		for(int i = 0; i < alRootLines.size(); i++ )
		{
			Element eleOrderLine = alRootLines.get(i);
			// importNode with deep=true copies each line with all its original content. The nested
			// ChildOrderLines are added on top of that copy.
			Element eleOrderLineInRussianDoll = (Element)docRussianDoll.importNode(eleOrderLine, true);
			eleOrderLinesInRussianDoll.appendChild(eleOrderLineInRussianDoll);
			buildRussianDoll(docRussianDoll, eleOrderLineInRussianDoll, hmParentAndChildren);
		}

		Document custOrderDoc = SterlingUtil.invokeService(env, "PrepareCustomerOrderDoc", docRussianDoll);

		return custOrderDoc;
	}

	/**
	 * Attaches the children of one copied line, found by its PrimeLineNo, under a ChildOrderLines
	 * element. It recurses into any child that has children of its own. Lines whose parent chain
	 * never reaches a root line are never visited and are left out of the result.
	 */
	private static void buildRussianDoll(Document docRussianDoll, Element eleParentOrderLine, HashMap<String, ArrayList<Element>> hmParentAndChildren) {
		String strParentOrderLinePrimeLineNo = eleParentOrderLine.getAttribute("PrimeLineNo");
		ArrayList<Element> alAllChildrenForThisParent = hmParentAndChildren.get(strParentOrderLinePrimeLineNo);
		Element eleChildOrderLineListInRussianDoll = null;
		Element eleChildOrderLineInRussianDoll = null;
		if(alAllChildrenForThisParent == null)
		{
			return;
		}
		for(int i = 0; i < alAllChildrenForThisParent.size(); i++)
		{
			// ChildOrderLines is created only when the first child is met, so leaf lines get no
			// empty wrapper.
			if(i == 0)
			{
				eleChildOrderLineListInRussianDoll = docRussianDoll.createElement("ChildOrderLines");
				eleParentOrderLine.appendChild(eleChildOrderLineListInRussianDoll);
			}
			Element eleChildOrderLine = alAllChildrenForThisParent.get(i);
			eleChildOrderLineInRussianDoll = (Element)docRussianDoll.importNode(eleChildOrderLine, true);
			eleChildOrderLineListInRussianDoll.appendChild(eleChildOrderLineInRussianDoll);
			String childOrderLinePrimeLineNo = eleChildOrderLine.getAttribute("PrimeLineNo");
			// Children are looked up by the source line's PrimeLineNo but appended to the copy.
			// The recursion works on the copied element and keeps the map lookups on the original
			// values.
			if( hmParentAndChildren.containsKey(childOrderLinePrimeLineNo) )
			{
				buildRussianDoll(docRussianDoll, eleChildOrderLineInRussianDoll, hmParentAndChildren);
			}
		}
	}	

	/**
	 * For each distinct spec alias on the order lines, fetches that item through getItemDetails
	 * and wraps the result in an ItemList. It then expands the item's components recursively into
	 * that ItemList and logs the finished tree.
	 */
	public Document prepareProdSpecsRecursively(YFSEnvironment env, Document orderDetailsDoc) throws Exception {
		YFCDocument prodInSpec =	YFCDocument.createDocument("productSpecificationsList");
		NodeList olNodeList = orderDetailsDoc.getElementsByTagName("OrderLine");
		ArrayList<String> itemList = new ArrayList<String>();
		for(int k = 0; k < olNodeList.getLength(); k++  )  {
			Element orderLineElement = (Element)olNodeList.item(k);

			String aliasItemID = SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue");
			Document getItemInputDoc = XMLUtil.createDocument("Item");
			Element itemEle = getItemInputDoc.getDocumentElement();
			itemEle.setAttribute("UnitOfMeasure", SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@UnitOfMeasure"));
			itemEle.setAttribute("OrganizationCode", SCXmlUtil.getXpathAttribute(orderLineElement, "ItemDetails/@OrganizationCode"));

			if ((aliasItemID != null) && (!aliasItemID.isEmpty()) && (!itemList.contains(aliasItemID))){
				itemList.add(aliasItemID);  
				itemEle.setAttribute("ItemID", aliasItemID);

				log.debug("Input to createItemDetailsInputxsl = " + XMLUtil.getXMLString(getItemInputDoc));

				// The output template decides whether Component elements come back. Without them,
				// the expansion below adds nothing.
				Document itemDetailsDoc =  SterlingUtil.invokeAPI(env, "global/template/api/getItemDetails_output.xml", "getItemDetails", getItemInputDoc);
				Document russianDollItemDoc = XMLUtil.createDocument("ItemList");
				Element  russianDollItemRoot =  russianDollItemDoc.getDocumentElement();

				Element componentElement = (Element)russianDollItemDoc.importNode(itemDetailsDoc.getDocumentElement(), true);
				russianDollItemRoot.appendChild(componentElement);

				buildRussianDollForItem(env, russianDollItemDoc, russianDollItemRoot, itemDetailsDoc);
				log.info("Output prodSpecifications = " + XMLUtil.getXMLString(russianDollItemDoc));
			}
		}
		log.debug("Complete prodSpecifications List = " + XMLUtil.getXMLString(prodInSpec.getDocument()));

		return prodInSpec.getDocument();
	}	

	/**
	 * Walks every Component element found anywhere in the item details and copies each one under a
	 * single ChildComponents element of the given parent. Any component whose Item carries a spec
	 * alias triggers another getItemDetails call, and the recursion continues with the copied
	 * component as the new parent.
	 */
	private static void buildRussianDollForItem(YFSEnvironment env, Document docRussianDoll, 
			Element russianDollRootEle, Document itemDetailsInDoc) throws Exception {

		Document getItemInputDoc = XMLUtil.createDocument("Item");
		Element itemEle = getItemInputDoc.getDocumentElement();
		// Unit of measure and organization come from the current item's root and stay fixed for
		// all of its components. Only ItemID changes, so one input document is reused for each
		// lookup.
		itemEle.setAttribute("UnitOfMeasure", itemDetailsInDoc.getDocumentElement().getAttribute("UnitOfMeasure"));
		itemEle.setAttribute("OrganizationCode", itemDetailsInDoc.getDocumentElement().getAttribute("OrganizationCode"));
		NodeList componentsNodeList  = itemDetailsInDoc.getElementsByTagName("Component");

		Element componentListEle = null;
		Element componentItemEle = null;
		for (int i = 0; i < componentsNodeList.getLength(); i++  )  {
			
			Element componentEle = (Element)componentsNodeList.item(i);
			if (i == 0) {
				log.info("First component selected, added ChildComponents in the russianDollDoc ");
				// ChildComponents is created on the first component only, and every component of
				// this item is appended to it.
				componentListEle = docRussianDoll.createElement("ChildComponents");
				russianDollRootEle.appendChild(componentListEle);	
			}
			componentItemEle = (Element)docRussianDoll.importNode(componentEle, true);
			componentListEle.appendChild(componentItemEle);

			log.info("Component Alias is = "
					+ SCXmlUtil.getXpathAttribute(componentEle, "Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue"));

			// Both checks are needed: the XPath can yield null when no alias matches, and it can
			// yield an empty value. Either way, the component is kept as copied and no deeper
			// lookup is made.
			if(SCXmlUtil.getXpathAttribute(componentEle, "Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue") != null) {
				if(!SCXmlUtil.getXpathAttribute(componentEle, "Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue").isEmpty()) {
					log.info("Component has alias, so calling get item details for the alias ");
							itemEle.setAttribute("ItemID", SCXmlUtil.getXpathAttribute(componentEle, 
							"Item/ItemAliasList/ItemAlias[@AliasName='ProductSpec' or @AliasName='ResourceServiceSpec' or  @AliasName='ServiceSpec' ]/@AliasValue"));

					Document itemDetailsDoc = SterlingUtil.invokeAPI(env, "global/template/api/getItemDetails_output.xml", "getItemDetails", getItemInputDoc);
					log.debug("RussianDoc before calling same method  = " + XMLUtil.getXMLString(docRussianDoll));

					buildRussianDollForItem(env, docRussianDoll, componentItemEle, itemDetailsDoc);
				}
			}
		}
	} 

	/**
	 * Builds a RussianDollItemHierarchy for the given getItemDetails input, starting at the ROOT
	 * level so the first item is appended directly under the hierarchy root.
	 */
	public Document createItemHierarchy(YFSEnvironment env, Document docItemInput) throws Exception {
		Document docItemHierarchy = SCXmlUtil.createDocument("RussianDollItemHierarchy");
		Element eleItemHierarchy = docItemHierarchy.getDocumentElement();
		String strHierarchyLevel = "ROOT";
		buildRussianDollForItem(env, docItemHierarchy, eleItemHierarchy, docItemInput, strHierarchyLevel);
		return docItemHierarchy;
	}

	/**
	 * Fetches one item. If its PrimaryInformation has a non-empty ItemType, the item is added: at
	 * ROOT directly under the parent, at CHILD wrapped in new Components/Component elements. Each
	 * component that has an ItemAlias is then followed through its first alias value. Items with
	 * an empty type are not added, and their components attach to the nearest added ancestor
	 * instead.
	 */
	private static void buildRussianDollForItem(YFSEnvironment env, Document docItemHierarchy, 
			Element eleParentItem, Document docItem, String strHierarchyLevel) throws Exception {

		Document docItemDetailsOut = SterlingUtil.invokeAPI(env, "global/template/api/getItemDetails_output.xml", "getItemDetails", docItem);

		Element eleItemDetailsOut = docItemDetailsOut.getDocumentElement();

		String strItemType = SCXmlUtil.getChildElement(eleItemDetailsOut, "PrimaryInformation").getAttribute("ItemType");
		// The item is copied into the hierarchy document before the type check. Component Item
		// elements found in this copy can then be used as parents for deeper levels.
		Element eleItemInRussianDoll = (Element)docItemHierarchy.importNode(eleItemDetailsOut, true);
		boolean blnAddItemToHier = false;		
		if((strItemType != null) && (!"".equals(strItemType)))
		{
			System.out.println("Add to Hier");
			blnAddItemToHier = true;
			if(strHierarchyLevel.equalsIgnoreCase("ROOT"))
			{
				eleParentItem.appendChild(eleItemInRussianDoll);
			}else if(strHierarchyLevel.equalsIgnoreCase("CHILD"))
			{
				Element eleComponentsInRussianDoll = SCXmlUtil.createChild(eleParentItem, "Components");
				Element eleComponentInRussianDoll = SCXmlUtil.createChild(eleComponentsInRussianDoll, "Component");
				eleComponentInRussianDoll.appendChild(eleItemInRussianDoll);
			}
		}
		// Components are read from the copy, not from the API output. Appending under
		// eleComponentItem then puts children inside the hierarchy, but only when this copy itself
		// was added.
		NodeList nlComponent = SCXmlUtil.getXpathNodes(eleItemInRussianDoll, "./Components/Component");
		Element eleComponent = null;
		Element eleComponentItem = null;
		String strNextItemID = null;
		for (int i = 0; i < nlComponent.getLength(); i++  )  {
			eleComponent = (Element)nlComponent.item(i);
			eleComponentItem = SCXmlUtil.getChildElement(eleComponent, "Item");
			
			
			NodeList nlItemAlias = eleComponentItem.getElementsByTagName("ItemAlias");
			
			if((nlItemAlias != null) && (nlItemAlias.getLength() > 0))
			{
				// Unlike the other walkers, this one takes the first ItemAlias of any name, not
				// only the three spec aliases.
				strNextItemID = ((Element)eleComponentItem.getElementsByTagName("ItemAlias").item(0)).getAttribute("AliasValue");
			}
			else
			{
				continue;
			}
			Document docItemInput = SCXmlUtil.createDocument("Item");
			Element eleItemInput = docItemInput.getDocumentElement();
			eleItemInput.setAttribute("ItemID", strNextItemID);
			eleItemInput.setAttribute("OrganizationCode", eleComponentItem.getAttribute("OrganizationCode"));
			eleItemInput.setAttribute("UnitOfMeasure", eleComponentItem.getAttribute("UnitOfMeasure"));
			// Example: A (typed) has component B whose alias is C (empty type), and C has
			// component D whose alias is E (typed). C is not added, so E's lookup reuses B's Item
			// as parent. E ends up at B's Item/Components/Component/E.
			if(blnAddItemToHier)
			{
				buildRussianDollForItem(env, docItemHierarchy, eleComponentItem, docItemInput, "CHILD");
			}else
			{
				buildRussianDollForItem(env, docItemHierarchy, eleParentItem, docItemInput, "CHILD");
			}
		}
	}


	/**
	 * For each service order of this customer order, it searches service orders with a PARENT link
	 * to that order's number. Each match becomes a CHILD link of type ServiceOrder on the parent.
	 * There is one changeOrder per service order, even with no children.
	 */
	private void updateServOrderForServChildLink(YFSEnvironment env,
			Document orderDetailsDoc) throws Exception{
		Element eleRoot = orderDetailsDoc.getDocumentElement();
		String orderNo = eleRoot.getAttribute("OrderNo");
		
		
		YFCDocument listInputDoc = YFCDocument.createDocument("Order");
		YFCElement listInputOrdEle = listInputDoc.getDocumentElement();
		listInputOrdEle.setAttribute("OrderType", "ServiceOrder");
		
		YFCElement tobeAddedEle = listInputOrdEle.createChild("Extn");
		tobeAddedEle.setAttribute("ExtnCustomerOrderNo", orderNo);
		
		Document orderListDocument = SterlingUtil.invokeAPI(env, "getOrderList", listInputDoc.getDocument());

		YFCDocument servOrderListDocument = YFCDocument.getDocumentFor(orderListDocument);
		YFCNodeList<YFCElement> orderNodes =  servOrderListDocument.getElementsByTagName("Order");
		for (int i = 0; i < orderNodes.getLength(); i++ ) {
			YFCElement orderEle = orderNodes.item(i);
			
			YFCDocument servChildSearchInputDoc = YFCDocument.createDocument("Order");
			YFCElement servSearchEle = servChildSearchInputDoc.getDocumentElement();
			servSearchEle.setAttribute("OrderType", "ServiceOrder");
			YFCElement servSearchExtnEle = servSearchEle.createChild("Extn");
			servSearchExtnEle.setAttribute("ExtnCustomerOrderNo", orderNo);
			YFCElement ohServLinkListEle = servSearchExtnEle.createChild("EXTNOrderHeaderLinksList");
			YFCElement extnOHLinkInElement = ohServLinkListEle.createChild("EXTNOrderHeaderLinks");
	
			extnOHLinkInElement.setAttribute("LinkageType", "PARENT");
			extnOHLinkInElement.setAttribute("LinkedOrderNo", orderEle.getAttribute("OrderNo"));
			extnOHLinkInElement.setAttribute("LinkedOrderType", "ServiceOrder");
			
			// The child search is limited to service orders of the same customer order, so links
			// stay within that order.
			Document childOrderListDocument = SterlingUtil.invokeAPI(env, "getOrderList", servChildSearchInputDoc.getDocument());
			YFCDocument servChildOrderListDocument = YFCDocument.getDocumentFor(childOrderListDocument);
			YFCNodeList<YFCElement> childNodeList = servChildOrderListDocument.getElementsByTagName("Order");
			YFCDocument changeParentOrderInDoc = YFCDocument.createDocument("Order");
			YFCElement changeRootEle = changeParentOrderInDoc.getDocumentElement();
			changeRootEle.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
			YFCElement changeExtnElement = changeRootEle.createChild("Extn");
			YFCElement changeOHServLinkListEle = changeExtnElement.createChild("EXTNOrderHeaderLinksList");
			
			for (int j = 0; j < childNodeList.getLength(); j++ ) {
				YFCElement childServEle = childNodeList.item(j);
				YFCElement changeExtnOHLinkInElement = changeOHServLinkListEle.createChild("EXTNOrderHeaderLinks");
				
				changeExtnOHLinkInElement.setAttribute("LinkageType", "CHILD");
				changeExtnOHLinkInElement.setAttribute("LinkedOrderNo", childServEle.getAttribute("OrderNo"));
				changeExtnOHLinkInElement.setAttribute("LinkedOrderType", "ServiceOrder");
				changeExtnOHLinkInElement.setAttribute("LinkedOrderHeaderKey", childServEle.getAttribute("OrderHeaderKey"));
				changeExtnOHLinkInElement.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
			}
			SterlingUtil.invokeAPI(env, "changeOrder", changeParentOrderInDoc.getDocument());
		}
	}

	/**
	 * For each service order of this customer order, it searches resource orders with a PARENT
	 * link to that service order's number. Each match becomes a CHILD link of type ResourceOrder
	 * on the service order. There is one changeOrder per service order, even when no resource
	 * orders match.
	 */
	private void updateServOrderForChildResourceLink(YFSEnvironment env, Document orderDetailsDoc) 	throws Exception {
		Element eleRoot = orderDetailsDoc.getDocumentElement();
		String orderNo = eleRoot.getAttribute("OrderNo");
		YFCDocument listInputDoc = YFCDocument.createDocument("Order");
		YFCElement listInputOrdEle = listInputDoc.getDocumentElement();
		listInputOrdEle.setAttribute("OrderType", "ServiceOrder");
		YFCElement tobeAddedEle = listInputOrdEle.createChild("Extn");	
		tobeAddedEle.setAttribute("ExtnCustomerOrderNo", orderNo); 
		Document oListDocument = SterlingUtil.invokeAPI(env, "getOrderList", listInputDoc.getDocument());
		YFCDocument orderListDocument = YFCDocument.getDocumentFor(oListDocument);
		YFCNodeList<YFCElement> orderNodes =  orderListDocument.getElementsByTagName("Order");
		for (int i = 0; i < orderNodes.getLength(); i++ ) {
			YFCElement orderNode = orderNodes.item(i);
			
			YFCDocument resOrderListInputDoc = YFCDocument.createDocument("Order");
			YFCElement resOrdInEle = resOrderListInputDoc.getDocumentElement();
			resOrdInEle.setAttribute("OrderType", "ResourceOrder");
			YFCElement extnEle = resOrdInEle.createChild("Extn");
			extnEle.setAttribute("ExtnCustomerOrderNo", orderNo);
			YFCElement extnOHLinkListEle = extnEle.createChild("EXTNOrderHeaderLinksList");
			YFCElement extnOHLinksEle = extnOHLinkListEle.createChild("EXTNOrderHeaderLinks");
			
			extnOHLinksEle.setAttribute("LinkageType", "PARENT");
			extnOHLinksEle.setAttribute("LinkedOrderType", "ServiceOrder");
			extnOHLinksEle.setAttribute("LinkedOrderNo", orderNode.getAttribute("OrderNo"));
			
			Document resOrderListOutDoc = SterlingUtil.invokeAPI(env, "getOrderList", resOrderListInputDoc.getDocument());
			YFCDocument orderListOutDocument = YFCDocument.getDocumentFor(resOrderListOutDoc);
			YFCNodeList<YFCElement> listResOrderNodes = orderListOutDocument.getElementsByTagName("Order");

			YFCDocument changeServOrderInputDoc = YFCDocument.createDocument("Order");
			YFCElement chServOrdInEle = changeServOrderInputDoc.getDocumentElement();
			chServOrdInEle.setAttribute("OrderHeaderKey", orderNode.getAttribute("OrderHeaderKey"));
			YFCElement extnServElement = chServOrdInEle.createChild("Extn");
			YFCElement ohServLinkListEle = extnServElement.createChild("EXTNOrderHeaderLinksList");
			
			for (int j = 0; j < listResOrderNodes.getLength(); j++ )  {
				YFCElement resOrderNode = listResOrderNodes.item(j);
				YFCElement extnOHLinkElement = ohServLinkListEle.createChild("EXTNOrderHeaderLinks");
				
				extnOHLinkElement.setAttribute("LinkageType", "CHILD");
				extnOHLinkElement.setAttribute("LinkedOrderNo", resOrderNode.getAttribute("OrderNo"));
				extnOHLinkElement.setAttribute("LinkedOrderType", "ResourceOrder");
				extnOHLinkElement.setAttribute("OrderHeaderKey", orderNode.getAttribute("OrderHeaderKey"));
				extnOHLinkElement.setAttribute("LinkedOrderHeaderKey", resOrderNode.getAttribute("OrderHeaderKey"));
			}	
			log.debug("Input to change ProductOrder = "
					+ XMLUtil.getXMLString(changeServOrderInputDoc.getDocument()));
			SterlingUtil.invokeAPI(env, "changeOrder", changeServOrderInputDoc.getDocument());
		}
	}

	/**
	 * Treats the argument as a system property key and returns its value. If that value is void,
	 * it returns the argument itself. Example: with key "decomp.url" unset, the result is
	 * "decomp.url"; if it is set, the configured value is returned.
	 */
	public String getPropertyValue(String property)	{
		String propValue = YFSSystem.getProperty(property);
		if (YFCCommon.isVoid(propValue)) {
			propValue = property;
		}
		return propValue;
	}


}
