/*
 * Part of the host platform stand-in: the order database. Orders, the item catalogue, inbox
 * exceptions and exported documents, held as one XML document that can be loaded from and saved
 * to a file. Callers synchronize on the store.
 */
package com.yantra.host;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Store {
	static final String ORDERS = "Orders";
	static final String ITEMS = "Items";
	static final String INBOX = "InboxList";
	static final String EXPORTS = "Exports";

	private final Document doc;
	private final File file;

	private Store(Document doc, File file) {
		this.doc = doc;
		this.file = file;
	}

	/** The store held in file, or an empty one when the file does not exist yet. */
	public static Store open(File file) throws Exception {
		Document doc = file != null && file.exists() ? Xml.parse(file) : SCXmlUtil.createDocument("Store");
		return new Store(doc, file);
	}

	Document document() {
		return doc;
	}

	Element section(String name) {
		return Xml.childOrNew(doc.getDocumentElement(), name);
	}

	List<Element> entries(String section) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = section(section).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** A new key, unique within this store across runs. */
	String nextKey() {
		Element root = doc.getDocumentElement();
		long next = root.hasAttribute("NextKey") ? Long.parseLong(root.getAttribute("NextKey")) : 100001L;
		root.setAttribute("NextKey", String.valueOf(next + 1));
		return String.valueOf(next);
	}

	/** Writes the store to its file, if it has one. */
	void save() throws Exception {
		if (file == null) {
			return;
		}
		File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
			out.write(SCXmlUtil.getString(doc));
		}
		if (!tmp.renameTo(file)) {
			throw new IllegalStateException("Cannot write " + file);
		}
	}
}
