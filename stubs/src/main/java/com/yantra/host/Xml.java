/*
 * Part of the host platform stand-in: parsing and copying helpers shared by the engine.
 */
package com.yantra.host;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses XML into namespace-aware DOM documents and removes whitespace-only text from elements
 * that have element children. It also builds deep copies that are in no namespace: they drop xmlns
 * attributes, keep only elements and text or CDATA, with CDATA written as plain text, and can
 * rename the copied root.
 */
final class Xml {
	private Xml() {
	}

	static Document parse(InputStream in) throws Exception {
		return strip(factory().newDocumentBuilder().parse(in));
	}

	static Document parse(File file) throws Exception {
		return strip(factory().newDocumentBuilder().parse(file));
	}

	static Document newDocument() throws Exception {
		return factory().newDocumentBuilder().newDocument();
	}

	private static DocumentBuilderFactory factory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf;
	}

	/** Drops the whitespace-only text that indentation leaves between elements. */
	private static Document strip(Document doc) {
		removeBlankText(doc.getDocumentElement());
		return doc;
	}

	private static void removeBlankText(Node node) {
		Node child = node.getFirstChild();
		boolean hasElements = false;
		for (Node n = child; n != null; n = n.getNextSibling()) {
			hasElements |= n instanceof Element;
		}
		while (child != null) {
			Node next = child.getNextSibling();
			if (hasElements && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else if (child instanceof Element) {
				removeBlankText(child);
			}
			child = next;
		}
	}

	/** A deep copy of src, owned by doc, named name; namespace-aware whatever src was. */
	static Element copy(Document doc, Element src, String name) {
		Element out = doc.createElementNS(null, name);
		NamedNodeMap attrs = src.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!a.getName().startsWith("xmlns")) {
				out.setAttribute(a.getName(), a.getValue());
			}
		}
		NodeList children = src.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				out.appendChild(copy(doc, (Element) n, n.getNodeName()));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				out.appendChild(doc.createTextNode(n.getNodeValue()));
			}
		}
		return out;
	}

	static Element copy(Document doc, Element src) {
		return copy(doc, src, src.getNodeName());
	}

	/** A new document whose root is a copy of src. */
	static Document documentOf(Element src) throws Exception {
		Document doc = newDocument();
		doc.appendChild(copy(doc, src));
		return doc;
	}

	static Element childOrNew(Element parent, String name) {
		Element found = SCXmlUtil.getChildElement(parent, name);
		return found != null ? found : SCXmlUtil.createChild(parent, name);
	}
}
