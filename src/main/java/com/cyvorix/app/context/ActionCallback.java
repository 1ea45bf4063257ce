/*
 * Callback for a single confirm action, taking no arguments.
 */
package com.cyvorix.app.context;

public interface ActionCallback {
	void onConfirm();
}
