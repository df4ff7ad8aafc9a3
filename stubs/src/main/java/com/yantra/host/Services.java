/*
 * Part of the host platform stand-in: runs the services that the project defines in services.xml.
 * A service is a list of steps, the output of one the input of the next: Api (an API, with an
 * optional output template), CustomApi (a method of a project class, with properties), Xsl (a
 * stylesheet on the classpath) and DbExport (keeps a copy of the document in the store). A
 * Condition names a dynamic condition class, evaluated on a document with its properties.
 */
package com.yantra.host;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Services {
	private final Map<String, Element> services = new HashMap<String, Element>();
	private final Map<String, Templates> stylesheets = new HashMap<String, Templates>();

	Services() throws Exception {
		Document defs = Xml.parse(resource("services.xml"));
		for (Node n = defs.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				services.put(((Element) n).getAttribute("Name"), (Element) n);
			}
		}
	}

	private static InputStream resource(String path) {
		InputStream in = Services.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException("Missing classpath resource " + path);
		}
		return in;
	}

	boolean has(String name) {
		return definition(name, "Service") != null;
	}

	boolean hasCondition(String name) {
		return definition(name, "Condition") != null;
	}

	private Element definition(String name, String kind) {
		Element def = services.get(name);
		return def != null && kind.equals(def.getNodeName()) ? def : null;
	}

	/** A new instance of the condition's class, given its properties, evaluated on the input. */
	boolean evaluate(YFSEnvironment env, String name, Document input) throws Exception {
		Element def = definition(name, "Condition");
		if (def == null) {
			throw new IllegalArgumentException("No condition named " + name);
		}
		YCPDynamicConditionEx condition = (YCPDynamicConditionEx) Class.forName(def.getAttribute("Class"))
				.getDeclaredConstructor().newInstance();
		Properties props = properties(def);
		condition.setProperties(props);
		return condition.evaluateCondition(env, name, props, input);
	}

	private static Properties properties(Element def) {
		Properties props = new Properties();
		for (Node p = def.getFirstChild(); p != null; p = p.getNextSibling()) {
			if (p instanceof Element) {
				props.setProperty(((Element) p).getAttribute("Name"), ((Element) p).getAttribute("Value"));
			}
		}
		return props;
	}

	Document run(HostPlatform host, YFSEnvironment env, String name, Document input) throws Exception {
		Element service = definition(name, "Service");
		if (service == null) {
			throw new IllegalArgumentException("No service named " + name);
		}
		Document doc = input;
		for (Node n = service.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element step = (Element) n;
			String kind = step.getNodeName();
			if ("Api".equals(kind)) {
				String template = step.getAttribute("Template");
				if (!template.isEmpty()) {
					env.setApiTemplate(step.getAttribute("Name"), Xml.parse(resource(template)));
				}
				doc = host.invokeApi(env, step.getAttribute("Name"), doc);
			} else if ("CustomApi".equals(kind)) {
				doc = callCustomApi(env, step, doc);
			} else if ("Xsl".equals(kind)) {
				doc = transform(step.getAttribute("Stylesheet"), doc);
			} else if ("DbExport".equals(kind)) {
				host.apis().export(name, doc);
			} else {
				throw new IllegalArgumentException("Unknown step " + kind + " in service " + name);
			}
		}
		return doc;
	}

	/** A new instance per call, given the step's properties first; static methods too. */
	private Document callCustomApi(YFSEnvironment env, Element step, Document doc) throws Exception {
		Class<?> cls = Class.forName(step.getAttribute("Class"));
		Method method = cls.getMethod(step.getAttribute("Method"), YFSEnvironment.class, Document.class);
		Object target = null;
		if (!Modifier.isStatic(method.getModifiers())) {
			target = cls.getDeclaredConstructor().newInstance();
			try {
				cls.getMethod("setProperties", Properties.class).invoke(target, properties(step));
			} catch (NoSuchMethodException e) {
				// a class without properties
			}
		}
		try {
			return (Document) method.invoke(target, env, doc);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
		}
	}

	private Document transform(String stylesheet, Document doc) throws Exception {
		Templates templates;
		synchronized (stylesheets) {
			templates = stylesheets.get(stylesheet);
			if (templates == null) {
				templates = TransformerFactory.newInstance().newTemplates(new StreamSource(resource(stylesheet)));
				stylesheets.put(stylesheet, templates);
			}
		}
		Document out = Xml.newDocument();
		templates.newTransformer().transform(new DOMSource(doc), new DOMResult(out));
		return out;
	}
}
