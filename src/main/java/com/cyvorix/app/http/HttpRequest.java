/*
 * Builds and sends one signed form POST through the shared Volley queue, then routes the outcome
 * to dialogs, toasts and a ResponseListener. Builder copies the login's mobile and ticket when it
 * is created and collects flags; build hands them to the private constructor. send either reports
 * no network or shows a loading dialog and queues a StringRequest tagged with its URL. Replies
 * starting with '<' count as success; JSON replies split on statusCode, and exceptionCode 20 or 21
 * leads to a forced re-login. Parameters are signed only when Volley asks for them.
 */
package com.cyvorix.app.http;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.LogUtils;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.SystemUtils;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.LoadingDialog;
import com.cyvorix.app.view.PullToRefreshLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequest {
	private Context context;
	private String url;
	private LinkedHashMap<String, String> params;
	private String mobile;
	private ResponseListener listener;
	private String ticket;
	private boolean checkNetwork;
	private boolean cancelable;
	private boolean showLoading;
	private boolean showSuccessDialog;
	private boolean finishOnSuccess;
	private boolean showFailureDialog;
	private boolean finishOnFailure;
	private boolean finishOnNetworkError;
	private boolean showErrorDialog;
	private PullToRefreshLayout refreshLayout;
	private String message;
	private boolean showNetworkErrorToast;
	private boolean showFailureToast;
	private boolean showSuccessToast;
	private boolean parseContent;
	private boolean reLoginOnError;
	private Button button;

	/**
	 * Copies the builder's values, but the params map is shared by reference, so later changes to
	 * it reach this request.
	 */
	private HttpRequest(Builder builder) {
		this.context = builder.context;
		this.url = builder.url;
		this.params = builder.params;
		this.mobile = builder.mobile;
		this.listener = builder.listener;
		this.ticket = builder.ticket;
		this.checkNetwork = builder.checkNetwork;
		this.cancelable = builder.cancelable;
		this.showLoading = builder.showLoading;
		this.showSuccessDialog = builder.showSuccessDialog;
		this.finishOnSuccess = builder.finishOnSuccess;
		this.showFailureDialog = builder.showFailureDialog;
		this.showErrorDialog = builder.showErrorDialog;
		this.finishOnFailure = builder.finishOnFailure;
		this.finishOnNetworkError = builder.finishOnNetworkError;
		this.refreshLayout = builder.refreshLayout;
		this.showNetworkErrorToast = builder.showErrorToast;
		this.message = builder.message;
		this.showFailureToast = builder.showFailureToast;
		this.showSuccessToast = builder.showSuccessToast;
		this.parseContent = builder.parseContent;
		this.reLoginOnError = builder.reLoginOnError;
		this.button = builder.button;
	}

	public static class Builder {
		/**
		 * Must stay declared above mobile and ticket, whose initializers run after it in text
		 * order and read it. Read once per Builder; with no login both fields become empty
		 * strings.
		 */
		private LoginModel loginModel = MyApplication.getInstance().getLoginModel();
		private PullToRefreshLayout refreshLayout;
		private Button button;
		private Context context = null;
		private String url = null;
		private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		private String mobile = loginModel != null ? loginModel.getMobile() : "";
		private ResponseListener listener = null;
		private String ticket = loginModel != null ? loginModel.getTicket() : "";
		/**
		 * Defaults: check the network, show a cancelable loading dialog, a dialog on server
		 * failure, a toast on network error, and re-login on codes 20 and 21. Nothing is shown on
		 * success.
		 */
		private boolean checkNetwork = true;
		private boolean cancelable = true;
		private boolean showLoading = true;
		private boolean showSuccessDialog = false;
		private boolean finishOnSuccess = false;
		private boolean showFailureDialog = true;
		private boolean finishOnFailure = false;
		private boolean finishOnNetworkError = false;
		private boolean showErrorDialog = false;
		private boolean showErrorToast = true;
		private boolean showFailureToast = false;
		private boolean showSuccessToast = false;
		private boolean parseContent = false;
		private boolean reLoginOnError = true;
		/**
		 * When non-empty, message replaces the default or server text in any success, failure or
		 * network-error dialog or toast, but not in the re-login dialog.
		 */
		private String message = null;

		public Builder() {

		}

		public Builder setContext(Context mContext) {
			this.context = mContext;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * signParams later adds underscore keys to this same map, so a caller holding it will see
		 * them.
		 */
		public Builder setParams(LinkedHashMap<String, String> mHashMap) {
			this.params = mHashMap;
			return this;
		}

		public Builder setMobile(String phoneNumber) {
			this.mobile = phoneNumber;
			return this;
		}

		public Builder setListener(ResponseListener mListener) {
			this.listener = mListener;
			return this;
		}

		public Builder setShowFailureDialog(boolean showFailureDialog) {
			this.showFailureDialog = showFailureDialog;
			return this;
		}

		public Builder setFinishOnFailure(boolean isFailureFinishActivity) {
			this.finishOnFailure = isFailureFinishActivity;
			return this;
		}

		public Builder setShowFailureToast(boolean showFailureToast) {
			this.showFailureToast = showFailureToast;
			return this;
		}

		public Builder setParseContent(boolean successOnParseContent) {
			this.parseContent = successOnParseContent;
			return this;
		}

		public Builder setRefreshLayout(PullToRefreshLayout pullToRefreshLayout) {
			this.refreshLayout = pullToRefreshLayout;
			return this;
		}

		/**
		 * Disables the button at once; send re-enables it once the no-network check, a reply or an
		 * error ends the request. A null argument throws here.
		 */
		public Builder setButton(Button mButton) {
			this.button = mButton;
			mButton.setEnabled(false);
			return this;
		}

		public HttpRequest build() {
			return new HttpRequest(this);
		}
	}

	public void send() {
		// With no connection nothing is queued and the listener gets no callback. The refresh
		// layout ends with state 1, which send uses for failure (0 for success), and a blocking
		// notice appears.
		if (checkNetwork && !SystemUtils.isNetworkConnected()) {
			if (refreshLayout != null) {
				refreshLayout.refreshFinish(1);
			}
			showNetworkErrorDialog(context);
			if (button != null) {
				button.setEnabled(true);
			}
		} else {
			RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

			// Cancelling the loading dialog cancels every queued request tagged with this URL, not
			// just this one.
			if (showLoading) {
				LoadingDialog
						.getInstance(context).show().setCancelable(cancelable).setCallback(new LoadingDialog.LoadingCallback() {
					@Override
					public void onCancel() {
						if (refreshLayout != null) {
							refreshLayout.refreshFinish(1);
						}
						cancel(url);
					}
				});
			}
			StringRequest request = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtils.logDebug("cyvorixResponse", url + "→" + response);
							if (showLoading) {
								LoadingDialog.getInstance(context).dismiss();
							}
							// A reply whose first non-blank character is '<' counts as success
							// without parsing, and the listener receives the raw text.
							if (response.trim().startsWith("<")) {
								if (refreshLayout != null) {
									refreshLayout.refreshFinish(0);
								}
								if (showSuccessDialog) {
									if (TextUtils.isEmpty(message)) {
										showResultDialog(context, finishOnSuccess, "成功", false);
									} else {
										showResultDialog(context, finishOnSuccess, message, false);
									}
								} else if (showSuccessToast) {
									if (TextUtils.isEmpty(message)) {
										ToastUtils.showToast(context, "成功");
									} else {
										ToastUtils.showToast(context, message);
									}
								}
								if (listener != null) {
									listener.onSuccess(response);
								}
								if (button != null) {
									button.setEnabled(true);
								}
							} else {
								// statusCode 1 is the only success; any other value, including the
								// default -1, takes the failure branch.
								LinkedHashMap<String, Object> maps = JsonUtils.fromJson(response,
										LinkedHashMap.class);
								int statusCode = CommonUtils.parseIntOrDefault(
										maps.get("statusCode"), -1);
								if (statusCode == 1) {
									if (refreshLayout != null) {
										refreshLayout.refreshFinish(0);
									}
									if (showSuccessDialog) {
										if (TextUtils.isEmpty(message)) {
											showResultDialog(context, finishOnSuccess, "成功", false);
										} else {
											showResultDialog(context, finishOnSuccess, message, false);
										}
									} else if (showSuccessToast) {
										if (TextUtils.isEmpty(message)) {
											ToastUtils.showToast(context, "成功");
										} else {
											ToastUtils.showToast(context, message);
										}
									}
									if (listener != null) {
										// With parseContent the listener gets the whole JSON
										// reply; otherwise only the content field's text. For
										// example, {"statusCode":1,"content":{"id":3}} delivers
										// {"id":3}.
										if (parseContent) {
											listener.onSuccess(response);
										} else {
											listener.onSuccess(maps.get("content").toString());
										}
									}
								} else {
									if (refreshLayout != null) {
										refreshLayout.refreshFinish(1);
									}
									int exceptionCode = CommonUtils.parseIntOrDefault(
											maps.get("exceptionCode"), -1);
									// By default, codes 20 and 21 raise a non-cancelable dialog
									// whose confirm logs out and opens LoginActivity. With
									// reLoginOnError off, an ErrorCodeListener is told instead and
									// no dialog appears.
									if (exceptionCode == 20 || exceptionCode == 21) {
										if (reLoginOnError) {
											showResultDialog(context, finishOnFailure, maps.get("content")
													.toString(), true);
										} else if (listener instanceof ErrorCodeListener) {
											((ErrorCodeListener) listener).onCodeError(maps.get("content")
													.toString(), exceptionCode);
										}
									} else {
										// The dialog wins when both dialog and toast are enabled,
										// and message takes priority over the server's content
										// text.
										if (showFailureDialog) {
											if (TextUtils.isEmpty(message)) {
												showResultDialog(context, finishOnFailure, maps.get("content")
														.toString(), false);
											} else {
												showResultDialog(context, finishOnFailure, message, false);
											}
										} else if (showFailureToast) {
											if (TextUtils.isEmpty(message)) {
												ToastUtils.showToast(context, maps.get("content")
														.toString());
											} else {
												ToastUtils.showToast(context, message);
											}
										}
									}
									// After any UI feedback, an ErrorCodeListener gets the content
									// and code; any other listener gets the deprecated onFailure.
									if (listener != null) {
										if (listener instanceof ErrorCodeListener) {
											((ErrorCodeListener) listener).onCodeError(maps.get("content")
													.toString(), exceptionCode);
										} else {
											listener.onFailure(maps.get("content")
													.toString());
										}
									}
								}
								if (button != null) {
									button.setEnabled(true);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport failures land here. The listener is told before any dialog
							// or toast, and by default only the network-error toast appears.
							if (refreshLayout != null) {
								refreshLayout.refreshFinish(1);
							}
							LogUtils.logDebug("cyvorixError", url + "→" + error.toString());
							if (showLoading) {
								LoadingDialog.getInstance(context).dismiss();
							}
							if (listener != null) {
								listener.onError(error);
							}
							if (showErrorDialog) {
								if (TextUtils.isEmpty(message)) {
									showResultDialog(context, finishOnNetworkError, "网络错误，请稍后再试", false);
								} else {
									showResultDialog(context, finishOnNetworkError, message, false);
								}
							} else if (showNetworkErrorToast) {
								if (TextUtils.isEmpty(message)) {
									ToastUtils.showToast(context, "网络错误，请稍后再试");
								} else {
									ToastUtils.showToast(context, message);
								}
							}
							if (button != null) {
								button.setEnabled(true);
							}
						}
					}) {
				// Volley calls this while building the request body, so signing and its date
				// happen then, not when send runs.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return signParams();
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("x-authorization", ticket);
					return headers;
				}

				/**
				 * 签名：mac + 日期 + imei + 手机号 + 按key排序后的参数值 + 盐，再追加公共参数
				 */
				protected HashMap<String, String> signParams() throws AuthFailureError {
					// Only the values enter the signature, never the keys. With params {page=2,
					// id=7}, the keys sort to id then page, so 7 then 2 follow the mobile.
					String date = DateUtils.getDateFormat(DateUtils.DateFormatStyle.DATEFORMAT2).format(Calendar.getInstance()
							.getTime());
					StringBuffer spliceSign = new StringBuffer();
					spliceSign.append(SystemUtils.getMacAddress()).append(date)
							.append(SystemUtils.getDeviceId()).append(mobile);

					// A retry asks again for the same map: the underscore fields of the last pass leave it first.
					params.keySet().removeAll(Arrays.asList("_sign", "_mac", "_date", "_imei", "_mobile"));
					// Sorting uses case-sensitive String order, so uppercase keys come first: Zip
					// sorts before age.
					Set<String> keys = params.keySet();
					Object[] sortedKeys = keys.toArray();
					Arrays.sort(sortedKeys);
					for (int i = 0; i < sortedKeys.length; i++) {
						spliceSign.append(params.get(sortedKeys[i]));
					}
					// The salt goes after all values; changing any input or its order changes
					// _sign.
					String signString = GestureHasher.hash(spliceSign + "SIGN_SALT_PLACEHOLDER");
					// The underscore fields are added after hashing, so they never sign
					// themselves. _date and _mobile reuse the signed values, while MAC and device
					// ID are fetched again.
					params.put("_sign", signString);
					params.put("_mac", SystemUtils.getMacAddress());
					params.put("_date", date);
					params.put("_imei", SystemUtils.getDeviceId());
					params.put("_mobile", mobile);
					LogUtils.logDebug("cyvorixParams", url + "→" + params.toString());
					return params;
				}
			};
			request.setTag(url);
			requestQueue.add(request);
		}
	}

	/**
	 * Cancels every request with this tag in the shared queue; Volley delivers no callback for
	 * cancelled requests, so none of send's reply handling runs.
	 */
	public void cancel(String url) {
		MyApplication.getInstance().getRequestQueue().cancelAll(url);
	}

	/**
	 * On confirm, reLogin takes precedence: it clears the in-memory login and the stored file,
	 * opens LoginActivity with jumpLogintag 5 from the bottom, then finishes every other activity.
	 * Without it, the finish flag acts only when the context is an Activity.
	 */
	private void showResultDialog(final Context mContext, final boolean isFinishActivity,
	                              String message, final boolean reLogin) {
		DialogHelper.create(mContext).setTitle("提示").setMessage(message).setCancelable(false)
				.setSingleCallback(new DialogHelper.SingleCallback() {
					@Override
					public void onConfirm() {
						if (reLogin) {
							MyApplication.getInstance().clearLoginModel();
							StorageUtils.deleteFile("zundailogininfo");
							Bundle mBundle = new Bundle();
							mBundle.putInt("jumpLogintag", 5);
							new ActivityJumper.JumpBuilder().setContext(mContext)
									.setStartEnterAnim(R.anim.in_from_bottom).setStartExitAnim(R.anim.out_no_change)
									.setTargetClass(LoginActivity.class).setExtras(mBundle).start();
							ActivityManager.getInstance().finishAllExcept(LoginActivity.class);
						} else if (isFinishActivity && (mContext instanceof Activity)) {
							new ActivityJumper.JumpBuilder().setContext(mContext)
									.start();
						}
					}
				});
	}

	/**
	 * The confirm callback does nothing, so the request is not retried.
	 */
	private void showNetworkErrorDialog(Context mContext) {
		DialogHelper.create(mContext).setTitle("提示").setMessage("网络连接异常，请检查网络是否连接")
				.setCancelable(false).setSingleCallback(new DialogHelper.SingleCallback() {
					@Override
					public void onConfirm() {

					}
				});
	}
}
