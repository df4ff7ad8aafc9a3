/*
 * Tests one service per method on the fresh store that each test gets, checking output documents,
 * order statuses, or the error code of a refused change.
 */
package com.ibm.telco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.yantra.yfs.japi.YFSException;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The order, customer and catalogue jobs, each through its entry service.
 */
public class OrderJobsTest extends TelcoTestSupport {

	@Test
	public void statusMessageGivesStatusOfCustomerOrdersOnly() throws Exception {
		createCustomerOrder();
		api("createOrder", "<Order OrderNo='CO1.P1' EnterpriseCode='TELCO' DocumentType='0001' OrderType='ProductOrder'/>");
		// Only a CustomerOrder yields a filled message. The ProductOrder CO1.P1 gets back an
		// element without any attributes.
		Document message = service("GetCustomerOrderStatusMessage", "<Order OrderNo='CO1'/>");
		assertEquals("CO1", value(message, "/Order/@OrderNo"));
		assertEquals("1100", value(message, "/Order/@Status"));
		Document other = service("GetCustomerOrderStatusMessage", "<Order OrderNo='CO1.P1'/>");
		assertEquals(0, other.getDocumentElement().getAttributes().getLength());
	}

	@Test
	public void changeServiceOrderStatusMovesTheOrderToModelStatusesOnly() throws Exception {
		createCustomerOrder();
		service("ChangeServiceOrderStatus", "<Order OrderNo='CO1' EnterpriseCode='TELCO' Status='1100.020'/>");
		assertStatus("1100.020", "CO1");
		service("ChangeServiceOrderStatus", "<Order OrderNo='CO1' EnterpriseCode='TELCO' Status='1100.040'/>");
		assertStatus("1100.040", "CO1");
		// The empty status and 1100.099 are not statuses of the order model, so each must fail
		// with INVALID_DROP_STATUS. Reaching the fail call means the service let the change
		// through.
		for (String status : new String[] { "", "1100.099" }) {
			try {
				service("ChangeServiceOrderStatus", "<Order OrderNo='CO1' EnterpriseCode='TELCO' Status='" + status + "'/>");
				fail("status '" + status + "' must be refused");
			} catch (YFSException e) {
				assertEquals("INVALID_DROP_STATUS", e.getErrorCode());
			}
		}
		// Refused changes leave the last accepted status in place.
		assertStatus("1100.040", "CO1");
	}

	@Test
	public void retryAndAttemptValidationAwaitValidation() throws Exception {
		String key = createCustomerOrder();
		// RetryValidation moves a new order to 1100.016. The order is then put back to 1100 so
		// that AttemptValidation can be seen to do the same from there.
		service("RetryValidation", "<Order OrderHeaderKey='" + key + "'/>");
		assertStatus("1100.016", "CO1");
		service("ChangeServiceOrderStatus", "<Order OrderNo='CO1' EnterpriseCode='TELCO' Status='1100'/>");
		service("AttemptValidation", "<Order OrderHeaderKey='" + key + "'/>");
		assertStatus("1100.016", "CO1");
	}

	@Test
	public void customerConfigOfKnownAndUnknownCustomers() throws Exception {
		Document config = service("GetCustomerConfig", "<Customer CustomerID='CUST001'/>");
		assertEquals("CustomerConfiguration", config.getDocumentElement().getNodeName());
		assertEquals("CUST001", value(config, "@CustomerID"));
		// An unknown customer does not throw. It gives back a Customer root carrying the given ID,
		// rather than a CustomerConfiguration.
		Document unknown = service("GetCustomerConfig", "<Customer CustomerID='NOBODY'/>");
		assertEquals("NOBODY", value(unknown, "/Customer/@CustomerID"));
	}

	@Test
	public void itemHierarchyNestsComponentsThroughAliases() throws Exception {
		Document hierarchy = service("GetItemHierarchy", "<Item ItemID='BB_OFFER' OrganizationCode='TELCO' UnitOfMeasure='EACH'/>");
		assertEquals("RussianDollItemHierarchy", hierarchy.getDocumentElement().getNodeName());
		assertEquals("BB_OFFER", value(hierarchy, "/RussianDollItemHierarchy/Item/@ItemID"));
		// The path checks nesting, not just presence: RS_ROUTER must sit under SS_INTERNET, which
		// in turn sits under BB_PS.
		assertEquals("RS", value(hierarchy, "//Item[@ItemID='BB_PS']//Item[@ItemID='SS_INTERNET']"
				+ "//Item[@ItemID='RS_ROUTER']/PrimaryInformation/@ItemType"));
		assertEquals("RS", value(hierarchy, "//Item[@ItemID='SS_VOICE']//Item[@ItemID='RS_PHONE_LINE']/PrimaryInformation/@ItemType"));
	}

	@Test
	public void buildPlanRequestCarriesTheDecomposition() throws Exception {
		Document request = service("PrepareBuildPlanRequest", "<IBMOMDecompositionResponse><dcResp><dcResp><decomposition>"
				+ "<customerOrderId>CO1</customerOrderId></decomposition></dcResp></dcResp></IBMOMDecompositionResponse>");
		assertEquals("IBMOMBuildPlanRequest", request.getDocumentElement().getNodeName());
		// The nested dcResp pair comes out as a nested bpcThrough pair holding the same
		// decomposition, and exactly one customerConfiguration element is added.
		assertEquals("CO1", value(request, "/IBMOMBuildPlanRequest/bpcThrough/bpcThrough/decomposition/customerOrderId"));
		assertEquals(1, request.getElementsByTagName("customerConfiguration").getLength());
	}
}
