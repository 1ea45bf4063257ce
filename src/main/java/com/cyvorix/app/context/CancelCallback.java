/*
 * Callback for a cancel action, taking no arguments.
 */
package com.cyvorix.app.context;

public interface CancelCallback {
	void onCancel();
}
