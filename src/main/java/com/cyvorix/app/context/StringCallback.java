/*
 * Callback that hands back one String result.
 */
package com.cyvorix.app.context;

public interface StringCallback {
	// 传递字符串的接口
	void onStringResult(String text);

}
