/*
 * Part of the rules decision service stand-in: decomposes the customerOrder of an
 * IBMOMDecompositionRequest. Each productOrder becomes a product order; the product
 * specification of each of its productOrderItems gives one service order per service
 * specification and, under each, one resource order per resource specification. An item whose
 * specification is not in the request is answered with a fault.
 */
package rulesservice;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

class DecompositionRules implements RulesServer.Rules {

	public void answer(Element request, Element body) throws RulesServer.Fault {
		Element customerOrder = RulesServer.find(request, "customerOrder");
		if (customerOrder == null) {
			throw new RulesServer.Fault("The request has no customerOrder");
		}
		Map<String, Element> specs = new HashMap<String, Element>();
		for (Element spec : RulesServer.findAll(request, "productSpecifications")) {
			specs.put(RulesServer.textOf(spec, "id"), spec);
		}
		Element decomposition = RulesServer.child(RulesServer.wrap(body, "IBMOMDecompositionResponse", "dcResp"), "decomposition");
		RulesServer.text(decomposition, "customerOrderId", RulesServer.textOf(customerOrder, "customerOrderId"));
		for (Element productOrder : RulesServer.children(customerOrder, "productOrder")) {
			Element product = RulesServer.child(decomposition, "productOrder");
			RulesServer.text(product, "id", RulesServer.textOf(productOrder, "productOrderId"));
			Element firstItem = RulesServer.first(productOrder, "productOrderItem");
			RulesServer.text(product, "catalogId", firstItem == null ? "" : RulesServer.textOf(firstItem, "productOfferingId"));
			for (Element item : RulesServer.children(productOrder, "productOrderItem")) {
				addServiceOrders(product, item, specs);
			}
		}
	}

	private static void addServiceOrders(Element product, Element item, Map<String, Element> specs) throws RulesServer.Fault {
		String itemId = RulesServer.textOf(item, "id");
		String specId = RulesServer.textOf(item, "productSpecificationRefId");
		Element spec = specs.get(specId);
		if (spec == null) {
			throw new RulesServer.Fault("No product specification '" + specId + "' for product order item " + itemId);
		}
		int s = 0;
		for (Element serviceSpec : RulesServer.children(spec, "serviceSpecification")) {
			String serviceId = itemId + "-S" + (++s);
			Element service = order(product, "serviceOrder", serviceId, RulesServer.textOf(serviceSpec, "id"));
			int r = 0;
			for (Element resourceSpec : RulesServer.children(serviceSpec, "resourceSpecification")) {
				order(service, "resourceOrder", serviceId + "-R" + (++r), RulesServer.textOf(resourceSpec, "id"));
			}
		}
	}

	private static Element order(Element parent, String name, String id, String catalogId) {
		Element order = RulesServer.child(parent, name);
		RulesServer.text(order, "id", id);
		RulesServer.text(order, "catalogId", catalogId);
		return order;
	}
}
