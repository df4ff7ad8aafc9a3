/*
 * Gives each test a fresh copy of examples/catalog.xml as the host platform's store, plus one
 * environment, and helpers that parse XML text, call services and APIs, and read values with
 * XPath. Subclasses build their inputs as strings, run them through service or api, and check the
 * results through value, order and assertStatus.
 */
package com.ibm.telco;

import static org.junit.Assert.assertEquals;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.host.HostPlatform;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.w3c.dom.Document;

/**
 * Opens the host platform stand-in on a fresh copy of the example catalogue for each test, and
 * runs services and APIs through it as the platform would.
 */
public abstract class TelcoTestSupport {
	protected HostPlatform host;
	protected YFSEnvironment env;
	private File store;

	@Before
	public void openStore() throws Exception {
		// A new temp file for each test keeps tests from seeing each other's orders. deleteOnExit
		// removes the files only when the JVM ends.
		store = File.createTempFile("store", ".xml");
		store.deleteOnExit();
		// This path and the resources folder are relative, so the tests must run from the project
		// root.
		Files.copy(new File("examples/catalog.xml").toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
		host = HostPlatform.open(store);
		env = HostPlatform.createEnvironment("test", "test");
	}

	protected static Document xml(String text) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static Document read(File file) throws Exception {
		return xml(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	protected static Document resource(String name) throws Exception {
		return read(new File("src/test/resources/" + name));
	}

	/** The store as its file holds it. */
	protected Document storeFile() throws Exception {
		return read(store);
	}

	protected Document service(String name, String input) throws Exception {
		return host.executeService(env, name, xml(input));
	}

	protected Document api(String name, String input) throws Exception {
		return host.invokeApi(env, name, xml(input));
	}

	/** Runs the service and waits for every activation thread that it started. */
	protected Document serviceAndWait(final String name, final Document input) throws Exception {
		return HostPlatform.runAndWait(new Callable<Document>() {
			public Document call() throws Exception {
				return host.executeService(env, name, input);
			}
		});
	}

	protected String order(String orderNo, String xpath) throws Exception {
		// Looks the order up by OrderNo alone. The XPath is then read relative to the returned
		// Order element, so it starts with @ or a child name.
		Document order = api("getOrderDetails", "<Order OrderNo='" + orderNo + "'/>");
		return SCXmlUtil.getXpathAttribute(order.getDocumentElement(), xpath);
	}

	protected void assertStatus(String status, String orderNo) throws Exception {
		// The order number is the assertion message, so a failure names the order.
		assertEquals(orderNo, status, order(orderNo, "@Status"));
	}

	protected static String value(Document doc, String xpath) {
		return SCXmlUtil.getXpathAttribute(doc.getDocumentElement(), xpath);
	}

	/** A customer order CO1 for the example customer, with one offer line. */
	protected String createCustomerOrder() throws Exception {
		Document out = api("createOrder", "<Order OrderNo='CO1' EnterpriseCode='TELCO' DocumentType='0001' OrderType='CustomerOrder'"
				+ " BillToID='CUST001' SellerOrganizationCode='TELCO'><Extn ExtnCustomerOrderNo='CO1'/><OrderLines>"
				+ "<OrderLine PrimeLineNo='1' CustomerPONo='P1' OrderedQty='1'><Item ItemID='BB_OFFER' UnitOfMeasure='EACH'/>"
				+ "<Extn ExtnParentLineSeqNo='1'/></OrderLine></OrderLines></Order>");
		// Returns CO1's OrderHeaderKey, which the validation tests pass to their services.
		return out.getDocumentElement().getAttribute("OrderHeaderKey");
	}
}
