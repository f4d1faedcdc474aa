package au.com.bravarel.perthairport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stubs.server.StubServers;

/**
 * Starts the stand-in servers (once; they run until the tests end) and points the base-URL
 * settings at them before Robolectric creates App for a test. App's clients are made at start, and
 * FirebaseHelper's once for all tests, so the settings must be in place before the first App.
 * Registered in META-INF/services.
 */
public class StandInServers implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// Runs before the application is set up for each test. Starting the servers only once is
		// left to StubServers.startAll.
		StubServers.startAll();
	}
}
