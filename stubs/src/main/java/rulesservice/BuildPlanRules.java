/*
 * Part of the rules decision service stand-in: plans the build of the decomposition in an
 * IBMOMBuildPlanRequest. One plan for the customer order (its product orders), then one per
 * product order (its service orders), then one per service order (its resource orders); the jobs
 * of a plan run one after the other, in the order the decomposition lists them.
 */
package rulesservice;

import java.util.List;

import org.w3c.dom.Element;

class BuildPlanRules implements RulesServer.Rules {
	private int planNo;
	private int jobNo;

	public void answer(Element request, Element body) throws RulesServer.Fault {
		Element decomposition = RulesServer.find(request, "decomposition");
		if (decomposition == null) {
			throw new RulesServer.Fault("The request has no decomposition");
		}
		Element plans = RulesServer.wrap(body, "IBMOMBuildPlanResponse", "bpcResp");
		List<Element> products = RulesServer.children(decomposition, "productOrder");
		plan(plans, "customerOrderRefId", RulesServer.textOf(decomposition, "customerOrderId"), "ProductOrder", products);
		for (Element product : products) {
			plan(plans, "productOrderRefId", RulesServer.textOf(product, "id"), "ServiceOrder",
					RulesServer.children(product, "serviceOrder"));
		}
		for (Element product : products) {
			for (Element service : RulesServer.children(product, "serviceOrder")) {
				plan(plans, "serviceOrderRefId", RulesServer.textOf(service, "id"), "ResourceOrder",
						RulesServer.children(service, "resourceOrder"));
			}
		}
	}

	private synchronized void plan(Element plans, String refName, String refId, String level, List<Element> orders) {
		if (orders.isEmpty()) {
			return;
		}
		Element plan = RulesServer.child(plans, "buildPlan");
		RulesServer.text(plan, "buildPlanId", "BP" + (++planNo));
		RulesServer.text(plan, refName, refId);
		RulesServer.text(plan, "level", level);
		String previousJob = null;
		for (Element order : orders) {
			String jobId = "J" + (++jobNo);
			Element job = RulesServer.child(plan, "buildJob");
			RulesServer.text(job, "jobId", jobId);
			RulesServer.text(RulesServer.child(job, "entity"), "id", RulesServer.textOf(order, "id"));
			RulesServer.text(RulesServer.child(job, "businessInteractionEntity"), "catalogId", RulesServer.textOf(order, "catalogId"));
			if (previousJob != null) {
				Element dependency = RulesServer.child(plan, "dependencies");
				RulesServer.text(dependency, "buildJobId", jobId);
				RulesServer.text(dependency, "dependentUponJobId", previousJob);
				RulesServer.text(dependency, "type", "FINISH_TO_START");
			}
			previousJob = jobId;
		}
	}
}
