/*
 * Builds the JSON data for a Sankey chart of a build plan and returns it in the ChartData
 * attribute of a BuildPlanSankeyChart document. fetchAllOrders queries getOrderList with the input
 * OrderNo as ExtnCustomerOrderNo. getBuildPlanSankeyChart then maps each order's Status and
 * ManufacturerItem by OrderNo and picks the BuildPlan order. Its BUILDJOB lines become nodes,
 * numbered in document order, and each FINISH_TO_START line link becomes a link from the linked
 * job to the line's job. The JSON is assembled by string concatenation, so node positions must be
 * known before links are written.
 */
package com.ibm.telco.order;

import com.ibm.telco.util.SterlingUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * For the given Order No -
 * (1) Queries getOrderList
 * (2) Builds BuildPlan SanKey Chart ChartData JSON from Orders and OrderLines
 * (3) Returns 'BuildPlanSankeyChart/@ChartData'
 *
 */
public class GetBuildPlanVisualization implements YIFCustomApi {

	private Properties properties;

	public Properties getProperties() {
		return this.properties;
	}

	public void setProperties(Properties prop) throws Exception {
		this.properties = prop;
	}
	
	private static final YFCLogCategory log = YFCLogCategory
			.instance(GetBuildPlanVisualization.class.getName());

	public Document getBuildPlanSankeyChart(YFSEnvironment env, Document inDoc) throws Exception {

		Document docBuildPlanSankeyChart = SCXmlUtil.createDocument("BuildPlanSankeyChart");

		Document docInputOrderList = fetchAllOrders(env, inDoc.getDocumentElement());
		
		String jsonNodes = "\"nodes\":[";
		String jsonLinks = "\"links\":[";
		
		// getElementsByTagName matches Order elements at any depth, not only direct children of
		// OrderList.
		NodeList nlOrders = docInputOrderList.getElementsByTagName("Order");
		Element eleOrder = null;
		Element eleOrderBuildPlan = null;
		
		HashMap<String, String> hmOrderStatus = new HashMap<String, String>();
		HashMap<String, String> hmManufacturerItem = new HashMap<String, String>();
		String strOrderNo = null;
		
		// Populate HashMap
		for(int i=0;i<nlOrders.getLength();i++) {
			eleOrder = (Element)nlOrders.item(i);
			strOrderNo = eleOrder.getAttribute("OrderNo"); 
			// Both maps are keyed by OrderNo; a repeated OrderNo keeps the values of its last
			// occurrence.
			hmOrderStatus.put(strOrderNo, eleOrder.getAttribute("Status"));
			hmManufacturerItem.put(strOrderNo, SCXmlUtil.getXpathAttribute(eleOrder, "./OrderLines/OrderLine/Item/@ManufacturerItem"));
			// If more than one BuildPlan order is returned, the last one in document order is
			// used.
			if("BuildPlan".equals(eleOrder.getAttribute("OrderType"))) {
				eleOrderBuildPlan = eleOrder;
			}
		}
		log.info("hmOrderStatus=\n" + hmOrderStatus);
		log.info("hmManufacturerItem=\n" + hmManufacturerItem);
		log.info("eleOrderBuildPlan=\n" + SCXmlUtil.getString(eleOrderBuildPlan));
		
		// Without a BuildPlan order the result is a bare BuildPlanSankeyChart element with no
		// ChartData.
		if(eleOrderBuildPlan!=null) {
			NodeList nlOrderBPOrderLines = eleOrderBuildPlan.getElementsByTagName("OrderLine");
			Element eleOrderLine = null;
			int j=0;
			
			HashMap<String, String> hmOrderNoNodePositions = new HashMap<String, String>();
			
			// Populate Order No node position HashMap
			Element eleOrderLink = null;
			// First pass: give each BUILDJOB line a position keyed by its CustomerPONo, so a link
			// can name a job that appears later in the list. For BUILDJOB lines A, B, C the map is
			// A=0, B=1, C=2.
			for(int i=0;i<nlOrderBPOrderLines.getLength();i++) {
				eleOrderLine = (Element)nlOrderBPOrderLines.item(i); 
				strOrderNo = eleOrderLine.getAttribute("CustomerPONo"); 		
				if("BUILDJOB".equals(eleOrderLine.getAttribute("LineType"))) {
					hmOrderNoNodePositions.put(strOrderNo, Integer.toString(j));
					j = j +1;
				}

			}
			log.info("hmOrderNoNodePositions=\n" + hmOrderNoNodePositions);
			
			
			NodeList nlOrderBPOrderLineDepOL = null;
			String strNode = null;
			String strName = null;
			String strItemid = null;
			String strStatus = null;
			String strManufacItem = null;
			String strDependencies = null;
			
			// Build NodeList
			int intNodeCount = 0, intLinkCount = 0;
			for(int i=0;i<nlOrderBPOrderLines.getLength();i++) {
				eleOrderLine = (Element)nlOrderBPOrderLines.item(i); 				
				strOrderNo = eleOrderLine.getAttribute("CustomerPONo"); 		
				// Non-BUILDJOB lines are skipped here as in the first pass, so node indices match
				// the positions in the map.
				if("BUILDJOB".equals(eleOrderLine.getAttribute("LineType"))) {
					if(intNodeCount > 0) {
						jsonNodes = jsonNodes + ",";
					}
					// Get line level dependencies
					strDependencies = ",\"dependencies\":\"";						
					nlOrderBPOrderLineDepOL = eleOrderLine.getElementsByTagName("EXTNOrderLineLinks");
					for(int k=0;k<nlOrderBPOrderLineDepOL.getLength();k++) {
						eleOrderLink = (Element)nlOrderBPOrderLineDepOL.item(k);
						// Only FINISH_TO_START links count: the linked job is the source and the
						// current line the target. If job C links to A, the link is
						// {"source":0,"target":2,"value":1} and C's dependencies read "A,".
						if("FINISH_TO_START".equals(eleOrderLink.getAttribute("LinkageType"))) {
							strDependencies = strDependencies + eleOrderLink.getAttribute("LinkedCustomerPONo") + ",";
							
							// Build links
							if(intLinkCount > 0) {
								jsonLinks = jsonLinks + ",";
							}
							
							// A LinkedCustomerPONo with no BUILDJOB position makes get return
							// null, which concatenation writes as the text null.
							jsonLinks = jsonLinks + "{\"source\":"  
									+ hmOrderNoNodePositions.get(eleOrderLink.getAttribute("LinkedCustomerPONo")) 
									+ ",\"target\":" 
									+ hmOrderNoNodePositions.get(eleOrderLine.getAttribute("CustomerPONo")) 
									+ ",\"value\":1}";						
							intLinkCount = intLinkCount + 1;
						}
					}
					// The dependency list keeps its trailing comma, for example "A,B,", and is an
					// empty string when there are none.
					strDependencies = strDependencies + "\"";

					
					// Node entry for the build job
					strNode = "\"node\":".concat(Integer.toString(intNodeCount));
					strName = ",\"name\":\"".concat(strOrderNo).concat("\"");
					// The item id comes from the first Item element under the line.
					strItemid = ",\"itemid\":\"".concat(((Element)eleOrderLine.getElementsByTagName("Item").item(0)).getAttribute("ItemID")).concat("\"");
					// The status and manufacturer item lookups trim the key. A missing order makes
					// concat throw; a job without a ManufacturerItem gets an empty one.
					strStatus = ",\"status\":\"".concat(hmOrderStatus.get(strOrderNo.trim())).concat("\"");
					strManufacItem = ",\"manufactureritem\":\"".concat(Objects.toString(hmManufacturerItem.get(strOrderNo.trim()), "")).concat("\"");
					jsonNodes = jsonNodes + "{" 
							+ strNode
							+ strName
							+ strItemid 
							+ strStatus 
							+ strManufacItem
							+ strDependencies
							+ "}";
					intNodeCount += 1;
				}
			}
			
			jsonNodes = jsonNodes + "]";
			log.info("jsonNodes=" + jsonNodes);
			jsonLinks = jsonLinks + "]";
			log.info("jsonLinks=" + jsonLinks);

			Element eleBuildPlanSankeyChart = docBuildPlanSankeyChart
					.getDocumentElement();
			// The result has the shape {"nodes":[...],"links":[...]}, with both arrays empty when
			// the plan has no BUILDJOB lines.
			String strChartData = "{" + jsonNodes + "," + jsonLinks + "}";
			eleBuildPlanSankeyChart.setAttribute("ChartData", strChartData);
			log.info("eleBuildPlanSankeyChart=\n"	+ SCXmlUtil.getString(eleBuildPlanSankeyChart));
		}
		return docBuildPlanSankeyChart;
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

		// A blank OrderNo queries nothing and gives an empty list, so the chart has no data.
		Document docGetOrderListOutput = SCXmlUtil.createDocument("OrderList");
		
		String strOrderNo = eleOrder.getAttribute("OrderNo");
		log.info("strOrderNo: " + strOrderNo);
		
		if(strOrderNo != null && !strOrderNo.trim().equals("")) {
		
			// Build input through DOM so attribute values are escaped
			Document docGetOrderListInput = SCXmlUtil.createDocument("Order");
			Element eleGetOrderListInput = docGetOrderListInput.getDocumentElement();
			eleGetOrderListInput.setAttribute("EnterpriseCode", eleOrder.getAttribute("EnterpriseCode"));
			// The input OrderNo is sent as the ExtnCustomerOrderNo filter together with the input
			// EnterpriseCode, so the list holds the orders getOrderList finds for that customer
			// order number, shaped by the getOrderList_buildplan template.
			SCXmlUtil.createChild(eleGetOrderListInput, "Extn").setAttribute("ExtnCustomerOrderNo", strOrderNo);
			log.info("docGetOrderListInput: " + SCXmlUtil.getString(docGetOrderListInput));
			log.info("Invoking getOrderList API");
			docGetOrderListOutput = SterlingUtil.invokeAPI(env, "global/template/api/getOrderList_buildplan.xml", "getOrderList",
					docGetOrderListInput);
			log.info("docGetOrderListOutput: "
					+ SCXmlUtil.getString(docGetOrderListOutput));
		}
		
		return docGetOrderListOutput;

	}

}
