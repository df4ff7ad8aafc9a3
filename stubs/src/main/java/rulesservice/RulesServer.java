/*
 * Stand-in for the rules decision service that the project calls over SOAP: an HTTP server on
 * localhost with three endpoints, validation, decomposition and build plan. Each answer is
 * computed from the request. Requests are read by local element name, since the SOAP client drops
 * the literal xmlns attributes; answers use the envelope prefix "soapenv", which the project looks
 * for when it checks for a fault.
 *
 *   RulesServer [port]    (default: the rules.service.port setting)
 */
package rulesservice;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yantra.yfs.core.YFSSystem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RulesServer {
	static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** A rule that cannot answer the request; the server answers it with a SOAP fault. */
	static class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		Fault(String message) {
			super(message);
		}
	}

	interface Rules {
		/** Fills the answer body from the request body's first element. */
		void answer(Element request, Element body) throws Fault;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : YFSSystem.getProperty("rules.service.port"));
		HttpServer server = start(port);
		System.out.println("Rules decision service stand-in listening on http://localhost:" + server.getAddress().getPort() + "/rules/");
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/rules/validation", handler(new ValidationRules()));
		server.createContext("/rules/decomposition", handler(new DecompositionRules()));
		server.createContext("/rules/buildplan", handler(new BuildPlanRules()));
		server.start();
		return server;
	}

	private static HttpHandler handler(final Rules rules) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					respond(exchange, rules);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		};
	}

	private static void respond(HttpExchange exchange, Rules rules) throws Exception {
		Document answer = SCXmlUtil.createDocument("placeholder");
		Element envelope = answer.createElementNS(SOAPENV, "soapenv:Envelope");
		answer.replaceChild(envelope, answer.getDocumentElement());
		Element body = child(envelope, SOAPENV, "soapenv:Body");
		int status = 200;
		try {
			rules.answer(requestContent(exchange.getRequestBody()), body);
		} catch (Fault fault) {
			while (body.getFirstChild() != null) {
				body.removeChild(body.getFirstChild());
			}
			Element faultEle = child(body, SOAPENV, "soapenv:Fault");
			text(faultEle, "faultcode", "soapenv:Client");
			text(faultEle, "faultstring", fault.getMessage());
			status = 500;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(buffer));
		byte[] bytes = buffer.toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The first element inside the request's SOAP body. */
	private static Element requestContent(InputStream in) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document request = dbf.newDocumentBuilder().parse(in);
		Element body = first(request.getDocumentElement(), "Body");
		Element content = body == null ? null : firstElement(body);
		if (content == null) {
			throw new IllegalArgumentException("SOAP request without a body element");
		}
		return content;
	}

	static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Direct children with that local name. */
	static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && localName.equals(n.getLocalName())) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	/** The first direct child with that local name, or null. */
	static Element first(Element parent, String localName) {
		List<Element> list = children(parent, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first element with that local name at any depth below parent, or null. */
	static Element find(Element parent, String localName) {
		List<Element> found = findAll(parent, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	static List<Element> findAll(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (localName.equals(n.getLocalName())) {
					list.add((Element) n);
				}
				list.addAll(findAll((Element) n, localName));
			}
		}
		return list;
	}

	/** The trimmed text of the child with that local name; "" when there is none. */
	static String textOf(Element parent, String localName) {
		Element child = first(parent, localName);
		return child == null ? "" : child.getTextContent().trim();
	}

	static Element child(Element parent, String namespace, String name) {
		Element child = parent.getOwnerDocument().createElementNS(namespace, name);
		parent.appendChild(child);
		return child;
	}

	static Element child(Element parent, String name) {
		return child(parent, null, name);
	}

	/** Appends a child element holding text. */
	static Element text(Element parent, String name, String value) {
		Element child = child(parent, name);
		child.setTextContent(value);
		return child;
	}

	/** Appends the nested wrappers, such as dcResp/dcResp, and gives the innermost. */
	static Element wrap(Element parent, String root, String wrapper) {
		return child(child(child(parent, root), wrapper), wrapper);
	}
}
