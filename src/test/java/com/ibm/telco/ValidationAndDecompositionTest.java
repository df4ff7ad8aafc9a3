/*
 * Tests validation and decomposition against a rules decision HTTP server, started once for the
 * class on a port the system picks. The services find the server through system properties that
 * are set before any test runs. One test swaps the validation URL for a handler of its own and
 * puts it back afterwards. Results are checked through order statuses, the condition IsOrderValid,
 * and inbox and export entries read straight from the saved store file.
 */
package com.ibm.telco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yantra.yfs.japi.YFSException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import rulesservice.RulesServer;

/**
 * The validation and decomposition jobs, against the rules decision service stand-in started on a
 * free port.
 */
public class ValidationAndDecompositionTest extends TelcoTestSupport {
	/**
	 * Shared by every test of the class. It is started in startRulesService and stopped in
	 * stopRulesService.
	 */
	private static HttpServer rules;

	@BeforeClass
	public static void startRulesService() throws Exception {
		// Port 0 lets the system choose a free port, and getAddress then gives the port actually
		// bound.
		rules = RulesServer.start(0);
		String base = "http://localhost:" + rules.getAddress().getPort() + "/rules/";
		System.setProperty("telco.validation.url", base + "validation");
		System.setProperty("telco.decomposition.url", base + "decomposition");
		System.setProperty("telco.buildplan.url", base + "buildplan");
	}

	@AfterClass
	public static void stopRulesService() {
		rules.stop(0);
	}

	/**
	 * Unlike createCustomerOrder, this order has no Extn and no seller, and its lines are given as
	 * raw XML. It returns the new OrderHeaderKey.
	 */
	private String createOrder(String orderNo, String lines) throws Exception {
		return api("createOrder", "<Order OrderNo='" + orderNo + "' EnterpriseCode='TELCO' DocumentType='0001' OrderType='CustomerOrder'"
				+ " BillToID='CUST001'><OrderLines>" + lines + "</OrderLines></Order>").getDocumentElement().getAttribute("OrderHeaderKey");
	}

	private Document validate(String key) throws Exception {
		return service("ValidateOrder", "<Order OrderHeaderKey='" + key + "'/>");
	}

	private boolean condition(Document answer) throws Exception {
		return host.evaluateCondition(env, "IsOrderValid", answer);
	}

	/**
	 * Reads the saved store file rather than calling an API, so it sees inbox entries exactly as
	 * stored. It gives "" when the order has none.
	 */
	private String inbox(String orderNo, String attribute) throws Exception {
		return value(storeFile(), "/Store/InboxList/Inbox[@OrderNo='" + orderNo + "']/@" + attribute);
	}

	@Test
	public void validOrderIsValidated() throws Exception {
		Document answer = validate(createCustomerOrder());
		assertStatus("1100.010", "CO1");
		assertEquals("true", value(answer, "//validationResult/correct"));
		assertTrue(condition(answer));
		assertEquals("", inbox("CO1", "ExceptionType"));
	}

	@Test
	public void invalidOrderFailsWithAnInboxException() throws Exception {
		// An OrderedQty of 0 makes the line invalid.
		String key = createOrder("CO2", "<OrderLine PrimeLineNo='1' CustomerPONo='L1' OrderedQty='0'><Item ItemID='BB_OFFER'/>"
				+ "<Extn ExtnParentLineSeqNo='1'/></OrderLine>");
		Document answer = validate(key);
		assertStatus("1100.015", "CO2");
		assertFalse(condition(answer));
		assertEquals("ORD_VALIDATION_EXCEPTION", inbox("CO2", "ExceptionType"));
		assertEquals("OrderValidationQueue", inbox("CO2", "QueueId"));
		String description = inbox("CO2", "Description");
		// Each error field carries a numbered suffix, _0 for the first error. The entity fields
		// follow, separated by a space and a tab.
		assertTrue(description, description.startsWith("ErrorCode_0=QUANTITY_NOT_POSITIVE"));
		assertTrue(description, description.contains("EntityType_0=OrderLine \tEntityID_0=L1"));
	}

	@Test
	public void answerWithOneOutVRespIsRead() throws Exception {
		// This handler answers with outVResp directly under IBMOMValidationResponse. It reads the
		// request body to the end before replying and gives the body length to
		// sendResponseHeaders.
		rules.createContext("/flat/validation", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				while (exchange.getRequestBody().read() != -1) {
				}
				byte[] answer = ("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
						+ "<IBMOMValidationResponse><outVResp><validationResult><correct>true</correct></validationResult>"
						+ "</outVResp></IBMOMValidationResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		String url = System.getProperty("telco.validation.url");
		// Only the path prefix changes, so the same server and port serve this test. The finally
		// block restores the URL and removes the handler so that later tests use the rules path
		// again.
		System.setProperty("telco.validation.url", url.replace("/rules/", "/flat/"));
		try {
			validate(createCustomerOrder());
		} finally {
			System.setProperty("telco.validation.url", url);
			rules.removeContext("/flat/validation");
		}
		assertStatus("1100.010", "CO1");
	}

	@Test
	public void orderWithoutLinesGetsTheFaultAsItsException() throws Exception {
		validate(createOrder("CO3", ""));
		assertStatus("1100.015", "CO3");
		// With no lines, the service answers with a SOAP fault, and the fault string becomes the
		// inbox description.
		assertEquals("Webservice resulted in Fault, the fault string is The customer order has no order line to validate",
				inbox("CO3", "Description"));
	}

	@Test
	public void productSpecificationsOncePerDistinctAlias() throws Exception {
		String line = "<OrderLine><ItemDetails OrganizationCode='TELCO' UnitOfMeasure='EACH'><ItemAliasList>"
				+ "<ItemAlias AliasName='%s' AliasValue='%s'/></ItemAliasList></ItemDetails></OrderLine>";
		// There are four lines: BB_PS twice, SS_VOICE once, and one line with alias Other. The
		// result has one entry per distinct value, in first-seen order with SS_VOICE second, and
		// the Other line gives none.
		Document specs = service("PrepareProductSpecifications", "<Order><OrderLines>" + String.format(line, "ProductSpec", "BB_PS")
				+ String.format(line, "ServiceSpec", "SS_VOICE") + String.format(line, "ProductSpec", "BB_PS")
				+ String.format(line, "Other", "X") + "</OrderLines></Order>");
		assertEquals("2", value(specs, "count(productSpecifications)"));
		assertEquals("SS_VOICE", value(specs, "productSpecifications[2]/id"));
		String bb = "productSpecifications[id='BB_PS']/serviceSpecification";
		// BB_PS expands to its service specifications, SS_INTERNET then SS_VOICE, and the router
		// sits under the first.
		assertEquals("SS_INTERNET SS_VOICE", value(specs, bb + "[1]/id") + " " + value(specs, bb + "[2]/id"));
		assertEquals("RS_ROUTER", value(specs, bb + "[1]/resourceSpecification/id"));
	}

	@Test
	public void decomposeOrderCreatesLinksAndRunsTheBuildPlanToCompletion() throws Exception {
		String key = createCustomerOrder();
		// serviceAndWait lets the build plan that DecomposeOrder starts run to completion before
		// anything is checked.
		serviceAndWait("DecomposeOrder", xml("<Order OrderHeaderKey='" + key + "'/>"));
		assertEquals("ServiceOrder", order("CO1.P1-S2", "@OrderType"));
		assertEquals("CO1.P1-S2", order("CO1.P1-S2-R1", "Extn/EXTNOrderHeaderLinksList/EXTNOrderHeaderLinks[@LinkageType='PARENT']/@LinkedOrderNo"));
		String childLinks = "count(Extn/EXTNOrderHeaderLinksList/EXTNOrderHeaderLinks[@LinkageType='CHILD'])";
		assertEquals("2", order("CO1", childLinks));
		assertEquals("2", order("CO1.P1", childLinks));
		assertEquals("1", order("CO1.P1-S1", childLinks));
		// The decomposition is also handed to the SaveToDB service, which the store keeps as an
		// Export entry.
		assertEquals("CO1", value(storeFile(), "/Store/Exports/Export[@Service='SaveToDB']//decomposition/customerOrderId"));
		for (String job : new String[] { "CO1.P1", "CO1.P1-S1", "CO1.P1-S2", "CO1.P1-S1-R1", "CO1.P1-S2-R1", "CO1" }) {
			assertStatus("1100.040", job);
		}
		Document tree = service("GetDecompOrderHierarchy", "<Order OrderNo='CO1' EnterpriseCode='TELCO'/>");
		assertEquals("ResourceOrder", value(tree, "/OrderHierarchy/Order/ChildOrderList/Order[@OrderNo='CO1.P1']"
				+ "/ChildOrderList/Order[@OrderNo='CO1.P1-S2']/ChildOrderList/Order/@OrderType"));
		String chart = value(service("GetBuildPlanSankeyChart", "<Order OrderNo='CO1' EnterpriseCode='TELCO'/>"),
				"/BuildPlanSankeyChart/@ChartData");
		// The five job orders, all but CO1, appear as chart nodes at 1100.040.
		assertEquals(5, chart.split("\"status\":\"1100.040\"").length - 1);
		assertEquals("1100.040", value(service("GetCustomerOrderStatusMessage", "<Order OrderNo='CO1'/>"), "/Order/@Status"));
	}

	@Test
	public void decompositionOfAnItemWithoutProductSpecFails() throws Exception {
		// An order whose only line is RS_ROUTER gives the decomposition no product specification,
		// and the fault reaches the caller as a YFSException.
		String key = createOrder("CO4", "<OrderLine PrimeLineNo='1' CustomerPONo='L1' OrderedQty='1'><Item ItemID='RS_ROUTER'/>"
				+ "<Extn ExtnParentLineSeqNo='1'/></OrderLine>");
		try {
			service("DecomposeOrder", "<Order OrderHeaderKey='" + key + "'/>");
			fail("the decomposition must fail");
		} catch (YFSException e) {
			assertEquals("DECOMP_WEBSERVICE_FAULT", e.getErrorCode());
			assertTrue(e.getErrorDescription(), e.getErrorDescription().contains("No product specification"));
		}
	}
}
