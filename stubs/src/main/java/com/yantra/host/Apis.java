/*
 * Part of the host platform stand-in: the platform APIs that the project calls, each doing its
 * work on the store. Every call holds the store's lock, and a call that changes the store saves it.
 */
package com.yantra.host;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class Apis {
	private static final String[] ORDER_KEYS = { "OrderHeaderKey", "OrderNo", "EnterpriseCode", "DocumentType" };
	/** The order model's statuses, the only ones an order may drop to. */
	private static final List<String> STATUSES = Arrays.asList("1100", "1100.010", "1100.015", "1100.016", "1100.020",
			"1100.030", "1100.040");
	private final Store store;

	Apis(Store store) {
		this.store = store;
	}

	Document invoke(YFSEnvironment env, String apiName, Document input) throws Exception {
		synchronized (store) {
			Element in = input.getDocumentElement();
			if ("createOrder".equals(apiName)) {
				return changed(createOrder(in));
			} else if ("getOrderList".equals(apiName)) {
				return getOrderList(in);
			} else if ("getOrderDetails".equals(apiName)) {
				return orderOutput(findOrder(in));
			} else if ("changeOrder".equals(apiName)) {
				return changed(changeOrder(in));
			} else if ("changeOrderStatus".equals(apiName)) {
				return changed(changeOrderStatus(in));
			} else if ("getItemDetails".equals(apiName)) {
				return Xml.documentOf(findItem(in));
			} else if ("createException".equals(apiName)) {
				return changed(createException(in));
			} else if ("multiApi".equals(apiName)) {
				return multiApi(env, in);
			}
			throw new YFSException("Unknown API " + apiName, "API_NOT_FOUND", "The host has no API named " + apiName);
		}
	}

	private Document changed(Document out) throws Exception {
		store.save();
		return out;
	}

	private Document createOrder(Element in) throws Exception {
		Element order = Xml.copy(store.document(), in, "Order");
		if (order.getAttribute("OrderHeaderKey").isEmpty()) {
			order.setAttribute("OrderHeaderKey", store.nextKey());
		}
		if (order.getAttribute("OrderNo").isEmpty()) {
			order.setAttribute("OrderNo", order.getAttribute("OrderHeaderKey"));
		}
		for (Element stored : store.entries(Store.ORDERS)) {
			if (same(stored, order, "OrderNo") && same(stored, order, "EnterpriseCode") && same(stored, order, "DocumentType")) {
				throw new YFSException("Order " + order.getAttribute("OrderNo") + " already exists", "ORDER_EXISTS",
						"An order with this OrderNo, EnterpriseCode and DocumentType exists");
			}
		}
		for (String status : new String[] { "Status", "MaxOrderStatus" }) {
			if (order.getAttribute(status).isEmpty()) {
				order.setAttribute(status, "1100");
			}
		}
		store.section(Store.ORDERS).appendChild(order);
		return keysOf(order);
	}

	private static boolean same(Element a, Element b, String attr) {
		return a.getAttribute(attr).equals(b.getAttribute(attr));
	}

	private Document keysOf(Element order) throws Exception {
		Document out = Xml.newDocument();
		Element root = out.createElementNS(null, "Order");
		out.appendChild(root);
		for (String key : ORDER_KEYS) {
			root.setAttribute(key, order.getAttribute(key));
		}
		return out;
	}

	private Document getOrderList(Element in) throws Exception {
		Document out = Xml.newDocument();
		Element list = out.createElementNS(null, "OrderList");
		out.appendChild(list);
		for (Element order : store.entries(Store.ORDERS)) {
			if (matches(in, order)) {
				list.appendChild(withItemDetails(out, order));
			}
		}
		return out;
	}

	/**
	 * Each non-empty attribute of the pattern equals the stored one (or differs, where the pattern
	 * carries NameQryType="NE"), and each child of the pattern is matched by some stored child of
	 * the same name.
	 */
	static boolean matches(Element pattern, Element stored) {
		NamedNodeMap attrs = pattern.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String name = a.getName();
			if (name.endsWith("QryType") || name.startsWith("xmlns") || a.getValue().isEmpty()) {
				continue;
			}
			boolean equal = a.getValue().equals(stored.getAttribute(name));
			// Only NE is honoured here. Any other QryType, such as LIKE or FLIKE, is compared as
			// plain equality, whereas the platform's list APIs apply those query types.
			if ("NE".equals(pattern.getAttribute(name + "QryType")) == equal) {
				return false;
			}
		}
		for (Node p = pattern.getFirstChild(); p != null; p = p.getNextSibling()) {
			if (p instanceof Element && !anyChildMatches((Element) p, stored)) {
				return false;
			}
		}
		return true;
	}

	private static boolean anyChildMatches(Element pattern, Element stored) {
		for (Node s = stored.getFirstChild(); s != null; s = s.getNextSibling()) {
			if (s instanceof Element && s.getNodeName().equals(pattern.getNodeName()) && matches(pattern, (Element) s)) {
				return true;
			}
		}
		return false;
	}

	/** The one order named by OrderHeaderKey, or by OrderNo (+EnterpriseCode, +DocumentType). */
	private Element findOrder(Element in) {
		String key = in.getAttribute("OrderHeaderKey");
		String orderNo = in.getAttribute("OrderNo");
		for (Element order : store.entries(Store.ORDERS)) {
			boolean found = !key.isEmpty() ? key.equals(order.getAttribute("OrderHeaderKey"))
					: !orderNo.isEmpty() && orderNo.equals(order.getAttribute("OrderNo"))
							&& sameIfGiven(in, order, "EnterpriseCode") && sameIfGiven(in, order, "DocumentType");
			if (found) {
				return order;
			}
		}
		throw new YFSException("Order not found", "ORDER_NOT_FOUND",
				"No order for OrderHeaderKey=" + key + " OrderNo=" + orderNo);
	}

	private static boolean sameIfGiven(Element in, Element stored, String attr) {
		return in.getAttribute(attr).isEmpty() || same(in, stored, attr);
	}

	private Document orderOutput(Element order) throws Exception {
		Document out = Xml.newDocument();
		out.appendChild(withItemDetails(out, order));
		return out;
	}

	/** A copy of the order whose lines carry an ItemDetails copy of their catalogue item. */
	private Element withItemDetails(Document out, Element order) {
		Element copy = Xml.copy(out, order);
		Element lines = SCXmlUtil.getChildElement(copy, "OrderLines");
		if (lines == null) {
			return copy;
		}
		for (Node n = lines.getFirstChild(); n != null; n = n.getNextSibling()) {
			Element item = n instanceof Element ? SCXmlUtil.getChildElement((Element) n, "Item") : null;
			if (item == null) {
				continue;
			}
			for (Element catalogItem : store.entries(Store.ITEMS)) {
				if (catalogItem.getAttribute("ItemID").equals(item.getAttribute("ItemID"))) {
					n.appendChild(Xml.copy(out, catalogItem, "ItemDetails"));
					break;
				}
			}
		}
		return copy;
	}

	private Document changeOrder(Element in) throws Exception {
		Element order = findOrder(in);
		copyAttributes(in, order);
		Element extnIn = SCXmlUtil.getChildElement(in, "Extn");
		if (extnIn != null) {
			Element extn = Xml.childOrNew(order, "Extn");
			copyAttributes(extnIn, extn);
			for (Node list = extnIn.getFirstChild(); list != null; list = list.getNextSibling()) {
				if (list instanceof Element) {
					Element storedList = Xml.childOrNew(extn, list.getNodeName());
					for (Node entry = list.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
						if (entry instanceof Element) {
							storedList.appendChild(Xml.copy(store.document(), (Element) entry));
						}
					}
				}
			}
		}
		return keysOf(order);
	}

	private static void copyAttributes(Element from, Element to) {
		NamedNodeMap attrs = from.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!"Action".equals(a.getName()) && !"SelectMethod".equals(a.getName()) && !a.getName().startsWith("xmlns")) {
				to.setAttribute(a.getName(), a.getValue());
			}
		}
	}

	/**
	 * Moves the order found by OrderHeaderKey or OrderNo+EnterpriseCode to BaseDropStatus, which
	 * must be one of the order model's statuses.
	 */
	private Document changeOrderStatus(Element in) throws Exception {
		Element order = findOrder(in);
		// No TransactionId is read and no transition is checked: the order jumps straight to
		// BaseDropStatus. The platform's changeOrderStatus requires a TransactionId and moves the
		// order through that transaction's statuses.
		String status = in.getAttribute("BaseDropStatus");
		if (!STATUSES.contains(status)) {
			throw new YFSException("Invalid drop status", "INVALID_DROP_STATUS", "Order " + order.getAttribute("OrderNo")
					+ " cannot drop to status '" + status + "'; the statuses are " + STATUSES);
		}
		order.setAttribute("Status", status);
		order.setAttribute("MaxOrderStatus", status);
		Document out = keysOf(order);
		out.getDocumentElement().setAttribute("Status", status);
		return out;
	}

	/** The catalogue item by ItemID (+OrganizationCode, +UnitOfMeasure). */
	private Element findItem(Element in) {
		for (Element item : store.entries(Store.ITEMS)) {
			if (same(in, item, "ItemID") && sameIfGiven(in, item, "OrganizationCode") && sameIfGiven(in, item, "UnitOfMeasure")) {
				return item;
			}
		}
		throw new YFSException("Item not found", "ITEM_NOT_FOUND", "No item " + in.getAttribute("ItemID"));
	}

	private Document createException(Element in) throws Exception {
		Element inbox = Xml.copy(store.document(), in, "Inbox");
		inbox.setAttribute("InboxKey", store.nextKey());
		store.section(Store.INBOX).appendChild(inbox);
		return Xml.documentOf(inbox);
	}

	/**
	 * Each API runs and saves on its own, so changes made before a failing API stay in the store.
	 * The platform runs all the APIs of a multiApi in one transaction.
	 */
	private Document multiApi(YFSEnvironment env, Element in) throws Exception {
		Document out = Xml.newDocument();
		Element multi = out.createElementNS(null, "MultiApi");
		out.appendChild(multi);
		for (Node n = in.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"API".equals(n.getNodeName())) {
				continue;
			}
			Element api = (Element) n;
			Element input = firstElement(SCXmlUtil.getChildElement(api, "Input"));
			Document result = invoke(env, api.getAttribute("Name"), Xml.documentOf(input));
			Element apiOut = out.createElementNS(null, "API");
			apiOut.setAttribute("Name", api.getAttribute("Name"));
			Element output = out.createElementNS(null, "Output");
			output.appendChild(Xml.copy(out, result.getDocumentElement()));
			apiOut.appendChild(output);
			multi.appendChild(apiOut);
		}
		return out;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new YFSException("Empty API input", "EMPTY_INPUT", "A MultiApi API has no Input document");
	}

	/** Keeps a copy of the document in the store. */
	void export(String service, Document doc) throws Exception {
		synchronized (store) {
			Element export = store.document().createElementNS(null, "Export");
			export.setAttribute("Service", service);
			export.setAttribute("ExportKey", store.nextKey());
			export.appendChild(store.document().importNode(doc.getDocumentElement(), true));
			store.section(Store.EXPORTS).appendChild(export);
			store.save();
		}
	}
}
