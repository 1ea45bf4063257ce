/*
 * A response listener that also receives the server's exception code with the failure content.
 */
package com.cyvorix.app.http;

public interface ErrorCodeListener extends ResponseListener
{
	void onCodeError(String content, int code);
}
