/*
 * Callbacks HttpRequest uses to report success content, a server-side failure, or a transport
 * error.
 */
package com.cyvorix.app.http;

import com.android.volley.VolleyError;

public interface ResponseListener
{
	void onSuccess(String content);

	@Deprecated
	void onFailure(String content);

	void onError(VolleyError err);
}
