/*
 * Stand-in for the host platform's YFCIterable: an iterable that can be walked more than once.
 */
package com.yantra.yfc.core;

import java.util.Iterator;
import java.util.List;

public class YFCIterable<T> implements Iterable<T> {
	private final List<T> items;

	public YFCIterable(List<T> items) {
		this.items = items;
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}
}
