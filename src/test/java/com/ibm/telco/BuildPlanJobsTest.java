/*
 * Tests the build plan jobs on job orders that are linked to each other by PARENT and CHILD
 * entries in their order extension. CreateBuildPlanOrder turns the canned answer
 * buildplan-response.xml into the build plan order CO1_BP, whose lines the other services then
 * read. The state machine tests run the trigger under runAndWait, so the statuses they assert are
 * the ones left once every background job thread has finished.
 */
package com.ibm.telco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import com.yantra.host.HostPlatform;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The build plan jobs on a customer order CO1 with product order P1 and service orders S1 and S2,
 * where S2 waits for S1 and P1 for both.
 */
public class BuildPlanJobsTest extends TelcoTestSupport {

	/**
	 * JUnit 4 runs the superclass's openStore first, so these orders land in this test's fresh
	 * store. CO1 gets its CHILD link last because P1 does not exist yet when CO1 is created.
	 */
	@Before
	public void createOrders() throws Exception {
		createCustomerOrder();
		createJobOrder("P1", "ProductOrder", "CO1", "CustomerOrder", "S1", "S2");
		createJobOrder("S1", "ServiceOrder", "CO1.P1", "ProductOrder");
		createJobOrder("S2", "ServiceOrder", "CO1.P1", "ProductOrder");
		api("changeOrder", "<Order OrderNo='CO1' EnterpriseCode='TELCO'><Extn><EXTNOrderHeaderLinksList>"
				+ "<EXTNOrderHeaderLinks LinkageType='CHILD' LinkedOrderNo='CO1.P1' LinkedOrderType='ProductOrder'/>"
				+ "</EXTNOrderHeaderLinksList></Extn></Order>");
	}

	/**
	 * Every CHILD link is typed ServiceOrder. For example, P1 with children S1 and S2 gets links
	 * to CO1, CO1.S1 and CO1.S2.
	 */
	private void createJobOrder(String id, String type, String parentNo, String parentType, String... children)
			throws Exception {
		StringBuilder links = new StringBuilder("<EXTNOrderHeaderLinks LinkageType='PARENT' LinkedOrderNo='" + parentNo
				+ "' LinkedOrderType='" + parentType + "'/>");
		for (String child : children) {
			links.append("<EXTNOrderHeaderLinks LinkageType='CHILD' LinkedOrderNo='CO1." + child + "' LinkedOrderType='ServiceOrder'/>");
		}
		api("createOrder", "<Order OrderNo='CO1." + id + "' EnterpriseCode='TELCO' DocumentType='0001' OrderType='" + type
				+ "'><Extn ExtnCustomerOrderNo='CO1'><EXTNOrderHeaderLinksList>" + links
				+ "</EXTNOrderHeaderLinksList></Extn></Order>");
	}

	private Document createBuildPlanOrder() throws Exception {
		return host.executeService(env, "CreateBuildPlanOrder", resource("buildplan-response.xml"));
	}

	private Document buildPlanOrderList() throws Exception {
		// Only OrderNo is in the pattern, so the match ignores enterprise and document type.
		return host.invokeApi(env, "getOrderList", xml("<Order OrderNo='CO1_BP'/>"));
	}

	@Test
	public void createBuildPlanOrderWithJobLinesAndLinks() throws Exception {
		Document out = createBuildPlanOrder();
		assertEquals("CO1_BP", value(out, "/Order/@OrderNo"));
		Document list = buildPlanOrderList();
		assertEquals("2", value(list, "count(//OrderLine[@LineType='BUILDPLAN'])"));
		// There is one BUILDJOB line for each job order: S1, S2 and P1.
		assertEquals("3", value(list, "count(//OrderLine[@LineType='BUILDJOB'])"));
		String s2Links = "//OrderLine[@CustomerPONo='CO1.S2']/Extn/EXTNOrderLineLinksList/EXTNOrderLineLinks";
		// S2 waits for S1, so it links back to CO1.S1. P1 waits for both, so it has two
		// FINISH_TO_START links.
		assertEquals("CO1.S1", value(list, s2Links + "[@LinkageType='FINISH_TO_START']/@LinkedCustomerPONo"));
		assertEquals("ServiceOrder", value(list, s2Links + "[@LinkageType='ORDER']/@LinkedOrderLineType"));
		assertEquals("2", value(list, "count(//OrderLine[@CustomerPONo='CO1.P1']//EXTNOrderLineLinks[@LinkageType='FINISH_TO_START'])"));
		assertEquals("CO1_BP", order("CO1", "Extn/EXTNOrderHeaderLinksList/EXTNOrderHeaderLinks"
				+ "[@LinkageType='CHILD' and @LinkedOrderType='BuildPlan']/@LinkedOrderNo"));
	}

	@Test
	public void stateMachineRunsJobsInDependencyOrderUntilTheCustomerOrderCompletes() throws Exception {
		createBuildPlanOrder();
		final Document list = buildPlanOrderList();
		final StringBuilder started = new StringBuilder();
		// The statuses read inside call show the moment the trigger returns. runAndWait itself
		// returns only after the threads that the trigger started have ended.
		HostPlatform.runAndWait(new Callable<Document>() {
			public Document call() throws Exception {
				Document out = host.executeService(env, "TriggerStateMachine", list);
				started.append(order("CO1.S1", "@Status")).append(order("CO1.S2", "@Status")).append(order("CO1.P1", "@Status"));
				return out;
			}
		});
		// At that moment only S1, which waits for nothing, has moved on. S2 and P1 are still at
		// 1100.
		assertEquals("1100.020" + "1100" + "1100", started.toString());
		for (String job : new String[] { "CO1.S1", "CO1.S2", "CO1.P1", "CO1" }) {
			assertStatus("1100.040", job);
		}
	}

	@Test
	public void heldJobIsSuspendedAndItsDependentsWait() throws Exception {
		api("changeOrder", "<Order OrderNo='CO1.S1' EnterpriseCode='TELCO' HoldFlag='Y'/>");
		createBuildPlanOrder();
		serviceAndWait("TriggerStateMachine", buildPlanOrderList());
		// The held S1 stops at 1100.030. S2 and P1 depend on it, so they never start, and CO1
		// stays at 1100.
		assertStatus("1100.030", "CO1.S1");
		assertStatus("1100", "CO1.S2");
		assertStatus("1100", "CO1.P1");
		assertStatus("1100", "CO1");
	}

	@Test
	public void decompOrderHierarchyNestsChildOrdersWithoutBuildPlans() throws Exception {
		createBuildPlanOrder();
		Document tree = service("GetDecompOrderHierarchy", "<Order OrderNo='CO1' EnterpriseCode='TELCO'/>");
		String top = "/OrderHierarchy/Order[@OrderNo='CO1']";
		assertEquals("1", value(tree, "count(" + top + "/ChildOrderList/Order)"));
		assertEquals("2", value(tree, "count(" + top + "/ChildOrderList/Order[@OrderNo='CO1.P1']/ChildOrderList/Order)"));
		// CO1 has a CHILD link to CO1_BP, yet no BuildPlan order appears at any level of the
		// hierarchy.
		assertEquals("0", value(tree, "count(//ChildOrderList/Order[@OrderType='BuildPlan'])"));
	}

	@Test
	public void sankeyChartHasOneNodePerJobAndOneLinkPerDependency() throws Exception {
		createBuildPlanOrder();
		service("ChangeServiceOrderStatus", "<Order OrderNo='CO1.S1' EnterpriseCode='TELCO' Status='1100.040'/>");
		Document chart = service("GetBuildPlanSankeyChart", "<Order OrderNo='CO1' EnterpriseCode='TELCO'/>");
		String data = value(chart, "/BuildPlanSankeyChart/@ChartData");
		// split drops trailing empty strings, so the number of parts minus one counts the key, as
		// long as the text does not end with it. Here that gives three nodes (S1, S2, P1) and
		// three links (S1-S2, S1-P1, S2-P1).
		assertEquals(3, data.split("\"node\":").length - 1);
		assertEquals(3, data.split("\"source\":").length - 1);
		assertTrue(data, data.contains("\"name\":\"CO1.S1\",\"itemid\":\"SS_INTERNET\",\"status\":\"1100.040\""));
		assertTrue(data, data.contains("\"name\":\"CO1.S2\",\"itemid\":\"SS_VOICE\",\"status\":\"1100\""));
	}

	@Test
	public void sankeyChartTakesAJobIdWithATrailingSpace() throws Exception {
		String answer = new String(Files.readAllBytes(Paths.get("src/test/resources/buildplan-response.xml")), StandardCharsets.UTF_8);
		// The job id gets a trailing space. The chart still matches it to S1's item and keeps the
		// space in the node name.
		host.executeService(env, "CreateBuildPlanOrder", xml(answer.replace("<id>S1</id>", "<id>S1 </id>")));
		Document chart = service("GetBuildPlanSankeyChart", "<Order OrderNo='CO1' EnterpriseCode='TELCO'/>");
		String data = value(chart, "/BuildPlanSankeyChart/@ChartData");
		assertTrue(data, data.contains("\"name\":\"CO1.S1 \",\"itemid\":\"SS_INTERNET\",\"status\":\"1100\",\"manufactureritem\":\"\""));
	}
}
