/*
 * Stand-in for the host platform's YFCNodeList: a list of wrapped elements, read by index or
 * with for-each.
 */
package com.yantra.yfc.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YFCNodeList<T extends YFCElement> implements Iterable<T> {
	private final List<T> items = new ArrayList<T>();

	@SuppressWarnings("unchecked")
	YFCNodeList(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			items.add((T) new YFCElement((Element) nodes.item(i)));
		}
	}

	public int getLength() {
		return items.size();
	}

	/** The element at that index, or null when out of range. */
	public T item(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}
}
