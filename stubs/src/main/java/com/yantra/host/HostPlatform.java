/*
 * The host platform stand-in's entry point: the one engine that the project's SterlingUtil calls
 * to invoke an API, run a service and create an environment. It holds the store that the runner
 * or a test opened, and the service definitions read from services.xml.
 */
package com.yantra.host;

import com.yantra.yfs.japi.YFSEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;

public class HostPlatform {
	private static HostPlatform current;
	private final Store store;
	private final Apis apis;
	private final Services services;

	private HostPlatform(Store store) throws Exception {
		this.store = store;
		this.apis = new Apis(store);
		this.services = new Services();
	}

	/** Opens the store held in file (created on the first change) as the platform's database. */
	public static synchronized HostPlatform open(File storeFile) throws Exception {
		current = new HostPlatform(Store.open(storeFile));
		return current;
	}

	public static synchronized HostPlatform get() {
		if (current == null) {
			throw new IllegalStateException("The host platform has no store open");
		}
		return current;
	}

	public static YFSEnvironment createEnvironment(String userId, String progId) {
		return new YFSEnvironment(userId, progId);
	}

	public Document invokeApi(YFSEnvironment env, String apiName, Document input) throws Exception {
		return apis.invoke(env, apiName, input);
	}

	public Document executeService(YFSEnvironment env, String serviceName, Document input) throws Exception {
		return services.run(this, env, serviceName, input);
	}

	public boolean hasCondition(String name) {
		return services.hasCondition(name);
	}

	/** Evaluates the dynamic condition that services.xml defines under that name. */
	public boolean evaluateCondition(YFSEnvironment env, String name, Document input) throws Exception {
		return services.evaluate(env, name, input);
	}

	/** Runs a service when one has that name, else the API. */
	public Document execute(YFSEnvironment env, String name, Document input) throws Exception {
		return services.has(name) ? executeService(env, name, input) : invokeApi(env, name, input);
	}

	Apis apis() {
		return apis;
	}

	/**
	 * Runs work on a thread of its own group, then waits until every thread that it started, and
	 * those that they started, has ended.
	 */
	public static Document runAndWait(final Callable<Document> work) throws Exception {
		ThreadGroup group = new ThreadGroup("host-run");
		final AtomicReference<Document> result = new AtomicReference<Document>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Thread main = new Thread(group, new Runnable() {
			public void run() {
				try {
					result.set(work.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		});
		main.start();
		main.join();
		Thread[] threads = new Thread[64];
		int count;
		while ((count = group.enumerate(threads)) > 0) {
			for (int i = 0; i < count; i++) {
				threads[i].join();
			}
		}
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}
}
