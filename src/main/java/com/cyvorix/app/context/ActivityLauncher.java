/*
 * Activity and Fragment already declare both methods with these signatures, so their subclasses
 * meet this contract with no extra code.
 */
package com.cyvorix.app.context;

import android.content.Intent;

/**
 * Interface for both activities and fragments to start other activities.
 */
public interface ActivityLauncher {
	void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);
}
