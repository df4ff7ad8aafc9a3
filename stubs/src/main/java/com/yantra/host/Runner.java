/*
 * The host platform stand-in's command: runs one service or API on an input file against a store
 * file, prints the output XML, and ends when the activation threads it started have ended. On a
 * condition's name it prints true or false. A call that fails with a YFSException prints the
 * platform's error document and ends with exit status 1.
 *
 *   Runner <store file> <service or API name> <input file>
 */
package com.yantra.host;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.io.File;
import java.util.concurrent.Callable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Runner {
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: Runner <store file> <service or API name> <input file>");
			System.exit(2);
		}
		final HostPlatform host = HostPlatform.open(new File(args[0]));
		final String name = args[1];
		final Document input = Xml.parse(new File(args[2]));
		final YFSEnvironment env = HostPlatform.createEnvironment("admin", "Runner");
		if (host.hasCondition(name)) {
			System.out.println(host.evaluateCondition(env, name, input));
			return;
		}
		Document out;
		try {
			out = HostPlatform.runAndWait(new Callable<Document>() {
				public Document call() throws Exception {
					Document result = host.execute(env, name, input);
					System.out.println(result == null ? "" : SCXmlUtil.getString(result));
					return result;
				}
			});
		} catch (YFSException e) {
			Document errors = Xml.newDocument();
			Element error = errors.createElement("Error");
			error.setAttribute("ErrorCode", e.getErrorCode());
			error.setAttribute("ErrorDescription", e.getErrorDescription());
			errors.appendChild(errors.createElement("Errors")).appendChild(error);
			System.out.println(SCXmlUtil.getString(errors));
			System.exit(1);
			return;
		}
		if (out == null) {
			System.err.println("(no output document)");
		}
	}
}
