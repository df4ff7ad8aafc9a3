package com.ibm.telco.buildplan.statemachine;

import com.ibm.telco.util.TelcoUtil;
import com.ibm.telco.util.TelcosConstant.StringConstants;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This Class will handle the activation response for the orders.
 * 
 */
public class ActivationResponseHandler {
	protected static YFCLogCategory log = YFCLogCategory.instance(ActivationResponseHandler.class.getName());

	/**
	 * This method will handle the activation response.
	 * @param env
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	public Document handleResponse(YFSEnvironment env, Document inDoc) throws Exception{
		// Waits five seconds before reading the order, which holds up the calling thread for that
		// long on every response.
		Thread.sleep(5000);
		YFCElement inEle=YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		String orderNo=inEle.getAttribute("OrderNo");
		String orderType=inEle.getAttribute("OrderType");
		String entCode=inEle.getAttribute("EnterpriseCode");
		// Only child job orders have their status changed; a customer order skips straight to the
		// empty list result.
		if(!"CustomerOrder".equalsIgnoreCase(orderType)){
			
			/*
			 * This function will check Base Drop Status and should return true if Base Drop is in Suspended status
			 * 
			 */
			
			if(isOrderOnHold(inEle.getAttribute("OrderHeaderKey"),env)){
				TelcoUtil.callChangeOrderStatus(env, orderNo, entCode, StringConstants.STATUS_ID_SUSPENDED, "JSRSuspend.0001.ex");
			}else{	
				TelcoUtil.callChangeOrderStatus(env, orderNo, entCode, StringConstants.STATUS_ID_COMPLETE, "JSRComplete.0001.ex");
			}
		}
		if ("CustomerOrder".equalsIgnoreCase(orderType))
		{
			// A customer order gets back an empty OrderList root instead of its input.
			YFCDocument listDoc = YFCDocument.createDocument("OrderList");
			return listDoc.getDocument();
		}
		return inDoc;
	}
	
	/**
	 * This method will check wether the order is on Hold or not.
	 * @param orderHeaderKey
	 * @param env
	 * @return
	 */
	private boolean isOrderOnHold (String orderHeaderKey,  YFSEnvironment env)
	{
		Document getOrderListInputDoc = SCXmlUtil.createDocument("Order");
		Element getOrderListInputEle = getOrderListInputDoc.getDocumentElement();
		getOrderListInputEle.setAttribute("OrderHeaderKey", orderHeaderKey);
		Document getOrderListOutputDoc = TelcoUtil.callGetOrderList(env, getOrderListInputDoc, "global/template/api/getOrderList_orderholdtype.xml");
		Element getOrderListOutputEle = getOrderListOutputDoc.getDocumentElement();
		// Only the first Order in the list is checked; an empty result leaves orderEle null and
		// the next call throws.
		Element orderEle = SCXmlUtil.getChildElement(getOrderListOutputEle, "Order");
		log.info("Hold Flag Order XML"+SCXmlUtil.getString(orderEle));
		
		//HoldFlag :Y indicates that Base Drop is under hold
		if("Y".equals(orderEle.getAttribute("HoldFlag")))
		{
			log.debug("Base Drop Status is Suspended");
			return true;
		}
		log.debug("Base Drop Status is Completed");
		return false;
		
		
		
	}

	
	
}
