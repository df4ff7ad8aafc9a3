/*
 * Turns an order status change event into a small Order message for customer orders. It reads
 * OrderNo from the event root and looks the order up through TelcoUtil.callGetOrderList with the
 * getOrderList_custNo template. It copies OrderNo and Status into a fresh Order document only when
 * the found order's OrderType is CustomerOrder.
 */
package com.ibm.telco.order;

import com.ibm.telco.util.TelcoUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/* This class is for getting status change event. It builds an Order message with OrderNo and Status for customer orders.*/

public class CustomerOrderStatusChangeMessage{
    public Document getMessageDoc(YFSEnvironment env, Document inDoc){
        YFCElement orderChangeEle = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
        System.out.println("Event doc is: " + orderChangeEle.getString());
        String orderNo = orderChangeEle.getAttribute("OrderNo");

        YFCDocument orderDoc = YFCDocument.createDocument("Order");
        orderDoc.getDocumentElement().setAttribute("OrderNo", orderNo);

        //call getorderlist
        Document orderDocOut = TelcoUtil.callGetOrderList(env, orderDoc.getDocument(), "global/template/api/getOrderList_custNo.xml");
        YFCElement orderDocOutEle = YFCDocument.getDocumentFor(orderDocOut).getDocumentElement();

        // Only the first Order in the result is read.
        YFCElement orderEle = orderDocOutEle.getChildElement("Order");
        String orderType = orderEle.getAttribute("OrderType");
        YFCDocument outDoc = YFCDocument.createDocument("Order");
        // Any other order type, compared ignoring case, returns an empty Order element.
        if ("CustomerOrder".equalsIgnoreCase(orderType)) {
            outDoc.getDocumentElement().setAttribute("OrderNo", orderNo);
            outDoc.getDocumentElement().setAttribute("Status", orderEle.getAttribute("Status"));
        }
        return outDoc.getDocument();
    }
}
