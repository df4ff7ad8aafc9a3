/*
 * Stand-in for the host platform's XML utility class (SCXmlUtil). Only the members that the
 * project calls; documents are built namespace-aware so SAAJ can copy them into a SOAP body.
 */
package com.sterlingcommerce.baseutil;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCXmlUtil {

	public static Document createDocument(String rootName) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElementNS(null, rootName));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getString(Document doc) {
		return serialize(doc);
	}

	/** Gives "null" for a null element instead of failing, so it can be logged freely. */
	public static String getString(Element ele) {
		return serialize(ele);
	}

	private static String serialize(Node node) {
		if (node == null) {
			return "null";
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** First direct child element of that name, or null. */
	public static Element getChildElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElementNS(null, name);
		parent.appendChild(child);
		return child;
	}

	/** The string value of the XPath from the element; "" when nothing matches. */
	public static String getXpathAttribute(Element ele, String xpath) {
		try {
			return (String) XPathFactory.newInstance().newXPath().evaluate(xpath, ele, XPathConstants.STRING);
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad XPath " + xpath, e);
		}
	}

	public static NodeList getXpathNodes(Element ele, String xpath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, ele, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad XPath " + xpath, e);
		}
	}
}
