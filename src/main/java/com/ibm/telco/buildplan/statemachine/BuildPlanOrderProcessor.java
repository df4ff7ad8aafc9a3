package com.ibm.telco.buildplan.statemachine;

import com.ibm.telco.util.TelcoUtil;
import com.ibm.telco.util.TelcosConstant;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * 
 * This class contains all the state machine logic for the Build Plan orders.
 * 
 */
public class BuildPlanOrderProcessor {
	protected static YFCLogCategory log = YFCLogCategory.instance(BuildPlanOrderProcessor.class.getName());

	/***
	 * This method contains all the state machine logic for the Build Plan
	 * orders.
	 * 
	 */
	public Document processBuildPlanOrder(YFSEnvironment env,
			Document buildPlanOrderDoc) {
		YFCElement orderListEle = YFCDocument.getDocumentFor(buildPlanOrderDoc)
				.getDocumentElement();
		YFCElement buildPlanOrderEle = orderListEle
				.getChildElement("Order");
		// An input with no Order element is returned unchanged and no status is evaluated.
		if (YFCDocument.isVoid(buildPlanOrderEle)) {
			return buildPlanOrderDoc;
		}
		YFCElement extnInEle = buildPlanOrderEle
				.getChildElement("Extn");
		String customerOrderNo = extnInEle
				.getAttribute("ExtnCustomerOrderNo");
		String enterpriseCode = buildPlanOrderEle
				.getAttribute("EnterpriseCode");
		log.debug("State Machine execution beginning for customer order no: "
				+ customerOrderNo);

		log.debug("Getting all child orders for the customer order");

		// Step 1: Get all the child orders for the Customer Order.
		Document childOrderListDoc = this.getChildOrderList(customerOrderNo,
				env);

		// Step 2: Iterate them and create a status map with job id and their
		// status.
		Map<String, String> statusMap = this.getStatusMap(childOrderListDoc);
		log.info("statusMap is: " + statusMap);

		// Step 3: Evaluate the customer order.
		boolean allOrdersCompleted = this.evaluateCustomerOrder(statusMap,
				customerOrderNo, enterpriseCode, env);

		// Step 4: If all orders for the customer are completed no need to
		// execute further logic otherwise Iterate over the order lines and
		// trigger activation for the drops which are eligible.
		if (!allOrdersCompleted) {
			this.triggerActivationForEligibleJob(env, buildPlanOrderEle,
					statusMap);
		}
		return buildPlanOrderDoc;
	}

	/**
	 * A job is eligible to run if all the finish_to_start dependencies are
	 * completed. This method moves the jobs which are ready for Run to the
	 * Running status.
	 * 
	 * @param env
	 * @param buildPlanOrderEle
	 * @param statusMap
	 */

	private void triggerActivationForEligibleJob(YFSEnvironment env,
			YFCElement buildPlanOrderEle, Map<String, String> statusMap) {
		YFCIterable<YFCElement> oLines = buildPlanOrderEle.getChildElement(
				"OrderLines").getChildren("OrderLine");
		for (YFCElement oLine : oLines) {
			String lineType = oLine
					.getAttribute("LineType");
			// The build plan line itself is not a job and is never activated.
			if ("BUILDPLAN".equalsIgnoreCase(lineType))
				continue;
			String buildJobID = oLine
					.getAttribute("CustomerPONo");
			log.debug("buildJobID is: " + buildJobID);
			if ((TelcosConstant.RUNNING_STATUS
					.equalsIgnoreCase(statusMap.get(buildJobID))
					|| TelcosConstant.COMPLETE_STATUS
							.equalsIgnoreCase(statusMap.get(buildJobID)) || TelcosConstant.SHIPPED_STATUS
						.equalsIgnoreCase(statusMap.get(buildJobID)))) {
				log.debug("Status is already running or completed or shipped..");
			} else if (TelcosConstant.CREATED_STATUS
					.equalsIgnoreCase(statusMap.get(buildJobID))
					|| TelcosConstant.CREATED_AWAIT_FULFILL_STATUS
							.equalsIgnoreCase(statusMap.get(buildJobID))) {
				YFCElement extnOLLinksList = oLine.getChildElement(
						"Extn").getChildElement(
						"EXTNOrderLineLinksList");
				YFCIterable<YFCElement> oLineLinksItr = extnOLLinksList
						.getChildren("EXTNOrderLineLinks");
				// A job with no FINISH_TO_START links stays true and is started straight away.
				boolean readyForActivation = true;
				String orderType = "";
				for (YFCElement oLineLinks : oLineLinksItr) {
					String linkageType = oLineLinks
							.getAttribute("LinkageType");
					// The ORDER link's type is handed to the activation started below.
					if ("ORDER".equalsIgnoreCase(linkageType)) {
						orderType = oLineLinks
								.getAttribute("LinkedOrderLineType");
						log.debug("The order type is : " + orderType);
					}
					if ("FINISH_TO_START"
							.equalsIgnoreCase(linkageType)) {
						String linkedJobId = oLineLinks
								.getAttribute("LinkedCustomerPONo");
						String linkedJobIdStatus = statusMap.get(linkedJobId);
						if (!(TelcosConstant.COMPLETE_STATUS
								.equalsIgnoreCase(linkedJobIdStatus) || TelcosConstant.SHIPPED_STATUS
									.equalsIgnoreCase(linkedJobIdStatus))) {
							readyForActivation = false;
							break;
						}
					}
				}
				log.debug("readyForActivation is: " + readyForActivation);
				// For example, with job A at 1100.040 and job B at 1100.005 linked FINISH_TO_START
				// to A, B moves to 1100.020.
				if (readyForActivation) {
					TelcoUtil.callChangeOrderStatus(env, buildJobID,
							buildPlanOrderEle
									.getAttribute("EnterpriseCode"),
							TelcosConstant.RUNNING_STATUS,
							"JSRRun.0001.ex");
					new ActivationRequest(buildJobID, orderType,
							buildPlanOrderEle.getAttribute("EnterpriseCode")).start();
				}
			}
		}
	}

	/**
	 * This Method is used to form a map for keeping track of orderNo and their
	 * respective statuses.
	 * 
	 * @param custOrderList
	 * @return
	 */
	private Map<String, String> getStatusMap(Document custOrderList) {
		Map<String, String> statusMap = new HashMap<String, String>();
		YFCElement custOrderEle = YFCDocument.getDocumentFor(custOrderList)
				.getDocumentElement();
		YFCIterable<YFCElement> custOrderItr = custOrderEle
				.getChildren("Order");
		for (YFCElement order : custOrderItr) {
			String orderNo = order.getAttribute("OrderNo");
			String status = order
					.getAttribute("MaxOrderStatus");
			String orderType = order
					.getAttribute("OrderType");
			// Customer orders are left out so the map holds job orders only.
			if (!"CustomerOrder"
					.equalsIgnoreCase(orderType)) {
				log.debug("Adding to status map OrderNo :" + orderNo
						+ "OrderType :" + orderType);
				statusMap.put(orderNo, status);
			}
		}
		return statusMap;
	}

	/**
	 * This mehod is used to get All the child orders for the passed Customer
	 * Order.
	 * 
	 * @param extnCustOrderNo
	 * @param env
	 * @return
	 */

	private Document getChildOrderList(String extnCustOrderNo,
			YFSEnvironment env) {
		YFCDocument orderListInDoc = YFCDocument
				.createDocument("Order");
		YFCElement orderListInEle = orderListInDoc.getDocumentElement();
		// The NE query type asks for every order except BuildPlan ones that share the customer
		// order number.
		orderListInEle.setAttribute("OrderType",
				"BuildPlan");
		orderListInEle.setAttribute("OrderTypeQryType",
				"NE");
		YFCElement extnEle = orderListInEle
				.createChild("Extn");
		extnEle.setAttribute("ExtnCustomerOrderNo",
				extnCustOrderNo);
		log.info("Input to getOrderList for statusMap is:"
				+ orderListInDoc.getString());
		Document custOrderList = TelcoUtil.callGetOrderList(env,
				orderListInDoc.getDocument(),
				"global/template/api/getOrderList_custNo.xml");
		log.info("Output of getOrderList for status map : \n"
				+ SCXmlUtil.getString(custOrderList));
		return custOrderList;
	}

	/**
	 * This method is used to evaluate the status of the customer order. If all
	 * the internal orders are in completed Status the customer order can be
	 * moved to completed Status.
	 * 
	 * @param statusMap
	 * @param custOrderNo
	 * @param enterpriseCode
	 * @param env
	 * @return
	 */

	boolean evaluateCustomerOrder(Map<String, String> statusMap,
			String custOrderNo, String enterpriseCode, YFSEnvironment env) {
		Collection<String> values = statusMap.values();
		// An empty map leaves this true, so a customer order with no job orders is marked
		// completed.
		boolean markCustOrderComplete = true;
		for (Iterator<String> iterator = values.iterator(); iterator.hasNext();) {
			String val = iterator.next();
			// Shipped (3700) counts as completed as well as 1100.040.
			if (!(TelcosConstant.COMPLETE_STATUS.equalsIgnoreCase(val) || TelcosConstant.SHIPPED_STATUS
					.equalsIgnoreCase(val))) {
				markCustOrderComplete = false;
				break;
			}
		}
		if (markCustOrderComplete) {
			log.debug("Moving customer order number " + custOrderNo
					+ " to Completed state..");
			TelcoUtil.callChangeOrderStatus(env, custOrderNo, enterpriseCode,
					TelcosConstant.COMPLETE_STATUS,
					"JSRComplete.0001.ex");
		}
		return markCustOrderComplete;
	}
}
