/*
 * Callback that reports a new int position.
 */
package com.cyvorix.app.context;

public interface PositionCallback {
	void onPositionChanged(int position);
}
