/*
 * Stand-in for the host platform's YFCDocument: a thin wrapper over a namespace-aware DOM
 * Document, with only the members that the project calls.
 */
package com.yantra.yfc.dom;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.w3c.dom.Document;

public class YFCDocument {
	private final Document doc;

	private YFCDocument(Document doc) {
		this.doc = doc;
	}

	public static YFCDocument createDocument(String rootName) {
		return new YFCDocument(SCXmlUtil.createDocument(rootName));
	}

	/** Wraps the document; no copy is made. */
	public static YFCDocument getDocumentFor(Document doc) {
		return new YFCDocument(doc);
	}

	/** True for null and for an empty string. */
	public static boolean isVoid(Object obj) {
		return obj == null || "".equals(obj);
	}

	public YFCElement getDocumentElement() {
		return new YFCElement(doc.getDocumentElement());
	}

	public Document getDocument() {
		return doc;
	}

	public String getString() {
		return SCXmlUtil.getString(doc);
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return new YFCNodeList<YFCElement>(doc.getElementsByTagName(name));
	}
}
