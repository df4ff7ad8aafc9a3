/*
 * Stand-in for the host platform's YFCElement: wraps one DOM element, with only the members that
 * the project calls.
 */
package com.yantra.yfc.dom;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfc.core.YFCIterable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class YFCElement {
	private final Element ele;

	YFCElement(Element ele) {
		this.ele = ele;
	}

	Element getDOMElement() {
		return ele;
	}

	/** The attribute's value, or null when it is absent. */
	public String getAttribute(String name) {
		return ele.hasAttribute(name) ? ele.getAttribute(name) : null;
	}

	/** A null value leaves the element unchanged. */
	public void setAttribute(String name, String value) {
		if (value != null) {
			ele.setAttribute(name, value);
		}
	}

	public void setAttribute(String name, int value) {
		ele.setAttribute(name, String.valueOf(value));
	}

	public YFCElement createChild(String name) {
		return new YFCElement(SCXmlUtil.createChild(ele, name));
	}

	/** First direct child of that name, or null. */
	public YFCElement getChildElement(String name) {
		Element child = SCXmlUtil.getChildElement(ele, name);
		return child == null ? null : new YFCElement(child);
	}

	/** Direct children of that name; the result can be iterated more than once. */
	public YFCIterable<YFCElement> getChildren(String name) {
		final List<YFCElement> children = new ArrayList<YFCElement>();
		for (Node n = ele.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				children.add(new YFCElement((Element) n));
			}
		}
		return new YFCIterable<YFCElement>(children);
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return new YFCNodeList<YFCElement>(ele.getElementsByTagName(name));
	}

	/** Appends a deep copy of the given element as a child of this one. */
	public YFCElement importNode(YFCElement other) {
		Node copy = ele.getOwnerDocument().importNode(other.ele, true);
		ele.appendChild(copy);
		return new YFCElement((Element) copy);
	}

	/** The element's text. */
	public String getNodeValue() {
		return ele.getTextContent();
	}

	public String getString() {
		return SCXmlUtil.getString(ele);
	}
}
