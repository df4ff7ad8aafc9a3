/*
 * Part of the rules decision service stand-in: validates the customerOrder of an
 * IBMOMValidationRequest. Every order line needs an item and a positive quantity; each line that
 * breaks a rule gives one validationItem. A request with no order line is answered with a fault.
 */
package rulesservice;

import java.util.List;

import org.w3c.dom.Element;

class ValidationRules implements RulesServer.Rules {

	public void answer(Element request, Element body) throws RulesServer.Fault {
		Element customerOrder = RulesServer.find(request, "customerOrder");
		List<Element> lines = customerOrder == null ? null : RulesServer.findAll(customerOrder, "orderLine");
		if (lines == null || lines.isEmpty()) {
			throw new RulesServer.Fault("The customer order has no order line to validate");
		}
		Element result = RulesServer.child(RulesServer.wrap(body, "IBMOMValidationResponse", "outVResp"), "validationResult");
		Element correct = RulesServer.text(result, "correct", "true");
		for (Element line : lines) {
			String id = RulesServer.textOf(line, "id");
			if (RulesServer.textOf(line, "itemId").isEmpty()) {
				error(result, "ITEM_MISSING", id, "The order line has no item");
			}
			if (!positive(RulesServer.textOf(line, "quantity"))) {
				error(result, "QUANTITY_NOT_POSITIVE", id, "The ordered quantity must be more than zero");
			}
		}
		if (RulesServer.first(result, "validationItem") != null) {
			correct.setTextContent("false");
		}
	}

	private static boolean positive(String quantity) {
		try {
			return Double.parseDouble(quantity) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void error(Element result, String code, String lineId, String message) {
		Element item = RulesServer.child(result, "validationItem");
		RulesServer.text(item, "code", code);
		RulesServer.text(item, "entityType", "OrderLine");
		RulesServer.text(item, "entityId", lineId);
		RulesServer.text(item, "message", message);
	}
}
