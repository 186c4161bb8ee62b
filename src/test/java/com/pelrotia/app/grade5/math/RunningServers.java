package com.pelrotia.app.grade5.math;

import com.pelrotia.stubs.server.AppServers;

import org.junit.rules.ExternalResource;

/**
 * Each test in a fresh process state (FreshProcess) with the servers' stand-in on loopback, at the port the app.server
 * setting names; stopped after the test. Use: {@code @Rule public final RunningServers servers = new RunningServers();}
 */
public final class RunningServers extends ExternalResource {

	private final AppServers servers = new AppServers();

	@Override
	protected void before() throws Throwable {
		FreshProcess.reset();
		servers.start(AppServers.settingPort());
	}

	@Override
	protected void after() {
		servers.stop();
	}

	/** The running servers, to publish what they serve or read what they were sent. */
	public AppServers get() {
		return servers;
	}
}
