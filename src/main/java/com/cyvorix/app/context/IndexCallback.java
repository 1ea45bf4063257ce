/*
 * Callback that passes back a chosen int index.
 */
package com.cyvorix.app.context;

public interface IndexCallback {
	// 传递序号的接口
	void onIndexSelected(int index);

}
