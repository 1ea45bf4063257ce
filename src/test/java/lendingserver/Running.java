/*
 * Starts SERVER once, when this class is first initialised, and puts its base URL in a system
 * property; an IOException from start() makes class initialisation fail.
 */
package lendingserver;

/**
 * The one stand-in server of a test run. It lives outside Robolectric's sandbox (StandInRunner
 * keeps this package out of it), so the app's address, read once, and the tests' handle agree.
 */
public final class Running {
	public static final LendingServer SERVER = new LendingServer();

	static {
		try {
			System.setProperty("cyvorix.server", SERVER.start());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Running() {
	}
}
