package com.ibm.telco.order;

import com.ibm.telco.util.SterlingUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Customized/Decomposed the order hierarchy to remove BuildPlan Orders.
 * Contains one method:
 * 1. buildDecompOrderHierarchy - Creates Decomposed order hierarchy
 * 
 * API Flow:
 * a. Fetch all order against input order
 * b. Build decomposed order hierarchy using all fetched order
 * 
 */
public class DecompOrderHierarchy implements YIFCustomApi {

	private Properties properties;

	public Properties getProperties() {
		return this.properties;
	}

	public void setProperties(Properties prop) throws Exception {
		this.properties = prop;
	}

	// Logger
	private static final YFCLogCategory log = YFCLogCategory.instance(DecompOrderHierarchy.class.getName());

	/**
	 * Builds decomposed Order Hierarchy document
	 * @param env
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	public Document buildDecompOrderHierarchy(YFSEnvironment env, Document inDoc) throws Exception {
		
		// The result root is always "OrderHierarchy"; it stays empty when the input order is not
		// found among the fetched orders.
		Element eleInputOrder = inDoc.getDocumentElement();
		log.info("Entering method buildDecompOrderHierarchy" + SCXmlUtil.getString(inDoc));
				
		// Get OrderNo
		String strInputOrderNo = eleInputOrder.getAttribute("OrderNo");		
		
		// Fetch All Orders
		Document docInputOrderList = fetchAllOrders(env, eleInputOrder);
		// The OrderNo is placed inside single quotes in the XPath, so a value that contains a
		// quote breaks the expression.
		String expression = "/OrderList/Order[@OrderNo='" + strInputOrderNo + "']";
		// fetchAllOrders returns null when no customer order number can be derived, so the lookup
		// is only reached with a list that getOrderList produced.
		Element eleInputOrderInOrderList = getXPathElement(docInputOrderList, expression);
		
		Document docDecompOrderHierarchy = SCXmlUtil.createDocument("OrderHierarchy");
		Element eleDecompOrderHierarchy = docDecompOrderHierarchy.getDocumentElement();
		if(eleInputOrderInOrderList != null) {
			// The order is imported into the new document because a node from another document
			// cannot be appended directly.
			Element eleInputOrderInHier = (Element) docDecompOrderHierarchy.importNode(eleInputOrderInOrderList, true);
			eleDecompOrderHierarchy.appendChild(eleInputOrderInHier);		
	
			// Build order hierarchy recursively
			buildHierarchyRecursively(docInputOrderList, docDecompOrderHierarchy, eleInputOrderInHier);
		}

		return docDecompOrderHierarchy;
	}
	
	/**
	 * Function to fetch all orders by querying getOrderList API.
	 * @param env
	 * @param eleOrder (Order from input)
	 * @return
	 * @throws Exception
	 */
	private Document fetchAllOrders(
			YFSEnvironment env, Element eleOrder)			
			throws Exception {

		log.info("Entering method fetchAllOrders");

		Document docGetOrderListOutput = null;
		
		// ExtnCustomerOrderNo wins over OrderNo. Without it, the part of OrderNo before the first
		// dot is used, so "1234.2" becomes "1234" and all sibling orders share one lookup key.
		String strCustomerOrderNo = eleOrder.getAttribute("ExtnCustomerOrderNo");
		if(strCustomerOrderNo==null || strCustomerOrderNo.equals("")) {
			strCustomerOrderNo = eleOrder.getAttribute("OrderNo");
			if(strCustomerOrderNo.contains(".")){
				strCustomerOrderNo = strCustomerOrderNo.substring(0, strCustomerOrderNo.indexOf("."));
			}
		}	
		log.info("strCustomerOrderNo: " + strCustomerOrderNo);
		
		// A blank key skips the API call, and null is returned.
		if(strCustomerOrderNo != null && !strCustomerOrderNo.trim().equals("")) {
			
			// Build input through DOM so attribute values are escaped
			Document docGetOrderListInput = SCXmlUtil.createDocument("Order");
			Element eleGetOrderListInput = docGetOrderListInput.getDocumentElement();
			eleGetOrderListInput.setAttribute("EnterpriseCode", eleOrder.getAttribute("EnterpriseCode"));
			SCXmlUtil.createChild(eleGetOrderListInput, "Extn").setAttribute("ExtnCustomerOrderNo", strCustomerOrderNo);
			log.info("docGetOrderListInput: " + SCXmlUtil.getString(docGetOrderListInput));
			log.info("Invoking getOrderList API");
			docGetOrderListOutput = SterlingUtil.invokeAPI(env, "global/template/api/getOrderList_OrderHierarchy.xml", "getOrderList",
					docGetOrderListInput);
			log.info("docGetOrderListOutput: "
					+ SCXmlUtil.getString(docGetOrderListOutput));
		}
		
		return docGetOrderListOutput;

	}
	
	/**
	 * Function to fetch Element using xpath
	 * @param docInput
	 * @param expression
	 * @return
	 * @throws Exception
	 */
	private Element getXPathElement(Document docInput, String expression) throws Exception {

		XPath xPath = XPathFactory.newInstance().newXPath();
		return (Element) xPath.compile(expression).evaluate(docInput, XPathConstants.NODE);
	}
	
	/**
	 * Function to fetch Node List with xpath
	 * @param docInput
	 * @param expression
	 * @return
	 * @throws Exception
	 */	
	private NodeList getXPathNodeList(Document docInput, String expression) throws Exception {

		XPath xPath = XPathFactory.newInstance().newXPath();
		return (NodeList) xPath.compile(expression).evaluate(docInput, XPathConstants.NODESET);
	}
	
	/**
	 * Recursively builds order hierarchy
	 * @param docInputOrderList
	 * @param docDecompOrderHierarchy
	 * @param eleParentOrderInHier
	 * @throws Exception
	 */
	private void buildHierarchyRecursively(Document docInputOrderList, Document docDecompOrderHierarchy, Element eleParentOrderInHier) throws Exception {
		
		log.info("Entering method buildHierarchyRecursively");
		// Each level appends a ChildOrderList, even an empty one, so leaf orders carry an empty
		// list. Links of type BuildPlan are filtered out, so those orders and their subtrees never
		// appear. Links that form a cycle would recurse without end.
		String strParentOrderNo = eleParentOrderInHier.getAttribute("OrderNo");
		
		// Child order links of the parent, excluding BuildPlan orders
		String expression = "/OrderList/Order[@OrderNo='" + strParentOrderNo + "']" + 
				"/Extn/EXTNOrderHeaderLinksList/EXTNOrderHeaderLinks[" +
				"@LinkageType='CHILD' and " +
				"@LinkedOrderType!='BuildPlan']";
		NodeList nlChildOrderLinksInOrderList = getXPathNodeList(docInputOrderList, expression);
		
		Element eleChildOrderLinkInOrderList = null;
		Element eleChildOrderInOrderList = null;
		
		Element eleChildOrderListInHier = docDecompOrderHierarchy.createElement("ChildOrderList");
		eleParentOrderInHier.appendChild(eleChildOrderListInHier);		
 		
		Element eleChildOrderInHier = null;
		log.info("Order No " + strParentOrderNo + " has " + nlChildOrderLinksInOrderList.getLength() + "children");

		for(int i=0;i<nlChildOrderLinksInOrderList.getLength();i++) {
			eleChildOrderLinkInOrderList = (Element)nlChildOrderLinksInOrderList.item(i);
			expression = "/OrderList/Order[@OrderNo='" + eleChildOrderLinkInOrderList.getAttribute("LinkedOrderNo") + "']";
			// A linked order missing from the fetched list gives null here, and importNode then
			// fails.
			eleChildOrderInOrderList = getXPathElement(docInputOrderList, expression);
			eleChildOrderInHier = (Element) docDecompOrderHierarchy.importNode(eleChildOrderInOrderList, true);
			eleChildOrderListInHier.appendChild(eleChildOrderInHier);
			
			// Call recursively after adding next child
			log.info("Calling buildHierarchyRecursively for Order No "+ eleChildOrderInHier.getAttribute("OrderNo"));
			buildHierarchyRecursively(docInputOrderList, docDecompOrderHierarchy, eleChildOrderInHier);
		}

	}

}
