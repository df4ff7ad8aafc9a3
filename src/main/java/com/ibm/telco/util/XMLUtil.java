package com.ibm.telco.util;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.w3c.dom.Document;

/**
 * Document helpers: new documents and their text.
 */
public class XMLUtil {

	public static String getXMLString(Document doc) {
		// Serialization is left to the platform utility, so the text's format follows it.
		return SCXmlUtil.getString(doc);
	}

	/** A new document with an empty root element of that name. */
	public static Document createDocument(String rootName) {
		return SCXmlUtil.createDocument(rootName);
	}
}
