/*
 * A JUnit runner that starts the lendingserver test server before any test runs, and makes the
 * app's sandbox use that same server.
 */
package com.cyvorix.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import lendingserver.Running;

/** Robolectric with the stand-in server started before the app reads its address. */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Touching the server here starts it before Robolectric builds the app.
		Running.SERVER.getBaseUrl();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes from lendingserver are loaded outside Robolectric's instrumenting loader, so the
		// sandbox sees the one Running.SERVER started above.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("lendingserver").build();
	}
}
