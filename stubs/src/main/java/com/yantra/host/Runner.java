/*
 * The host platform stand-in's command: runs one service or API on an input file against a store
 * file, prints the output XML, and ends when the activation threads it started have ended.
 *
 *   Runner <store file> <service or API name> <input file>
 */
package com.yantra.host;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import org.w3c.dom.Document;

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
		Document out = HostPlatform.runAndWait(new Callable<Document>() {
			public Document call() throws Exception {
				Document result = host.execute(env, name, input);
				System.out.println(result == null ? "" : SCXmlUtil.getString(result));
				return result;
			}
		});
		if (out == null) {
			System.err.println("(no output document)");
		}
	}
}
