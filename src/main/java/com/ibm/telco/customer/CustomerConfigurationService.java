/*
 * Looks up a per-customer XML configuration: the input's CustomerID names a file under the folder
 * in the CustConfigPath property, which is loaded from the classpath and parsed. The platform must
 * call setProperties before getCustomerConfig, because the lookup reads that property. When the
 * file is missing or cannot be parsed, the input document is returned unchanged.
 */
package com.ibm.telco.customer;

import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class provides the customer specific configuration.
 * 
 */
public class CustomerConfigurationService implements YIFCustomApi {

	private Properties properties = null;
	protected static YFCLogCategory log = YFCLogCategory
			.instance(CustomerConfigurationService.class.getName());

	/**
	 * This should return the configuration template of the customer in the
	 * input, or the input itself if there is none.
	 * 
	 */

	public Document getCustomerConfig(YFSEnvironment env, Document doc)
			throws SAXException, IOException {
		Document configurationDoc = null;
		YFCDocument custDoc = YFCDocument.getDocumentFor(doc);
		String custID = custDoc.getDocumentElement().getAttribute(
				"CustomerID");
		log.debug("CustomerID in input XML is:" + custID);
		String configXMLPath = properties
				.getProperty("CustConfigPath");
		// For example, a CustConfigPath of config and a CustomerID of C1 give config/C1.xml,
		// resolved as a classpath resource rather than a file-system path.
		String filePath = configXMLPath + "/" + custID + ".xml";

		log.debug("The config path formed is:" + filePath);
		DocumentBuilder db = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the template files
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			InputStream inStream = CustomerConfigurationService.class
					.getClassLoader().getResourceAsStream(filePath);
			// getResourceAsStream yields null when no such resource exists, so the input document
			// is handed back before any parse.
			if (inStream == null)
				return doc;
			configurationDoc = db.parse(inStream);
		} catch (ParserConfigurationException e) {
			log.error("Exception occurred while creating Document Builder object :"
					+ e.getMessage());
		} catch (SAXException e) {
			log.error("SAXException occurred while parsing the template file :"
					+ e.getMessage());
		} catch (IOException e) {
			log.error("IOException occurred while parsing the template file :"
					+ e.getMessage());
		}
		// Builder and parse errors are logged above and leave configurationDoc null, so those
		// cases also fall back to the input document.
		return configurationDoc != null ? configurationDoc : doc;

	}

	@Override
	public void setProperties(Properties prop) throws Exception {
		this.properties = prop;
	}

}
