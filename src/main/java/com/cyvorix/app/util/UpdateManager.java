/*
 * Downloads a file over HTTP on a background thread into a folder on external storage, then opens
 * it on success or shows a failure dialog. The thread never touches views. It sends numbered
 * messages to the Handler: 0 builds the progress dialog, 1 updates the bar, 2 means complete, 3
 * means failed, and 4 means storage is missing.
 */
package com.cyvorix.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.cyvorix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	//-----------------------------------------------
	// 字段
	//-----------------------------------------------
	private Context context;

	// 下载连接
	private String downloadUrl;

	// 进度条
	private ProgressBar progressBar;
	// 进度条进度
	private int progress;
	// 进度条对话框
	private AlertDialog progressDialog;
	// alert配置
	private AlertDialog.Builder dialogBuilder;
	// 下载的文件
	private File apkFile;

	// 下载线程
	private DownloadThread downloadThread;

	// 文件大小
	private int fileSize;

	// 单次读取字节数、已下载字节
	private int countReaded, downloadedBytes = 0;

	// 是否取消下载
	private boolean cancelFlag = false;

	//-----------------------------------------------
	// 构造函数
	//-----------------------------------------------
	public UpdateManager(Context context) {
		this.context = context;
		dialogBuilder = new AlertDialog.Builder(this.context);
	}

	//-----------------------------------------------
	// 公共方法
	//-----------------------------------------------
	/**
	 * 开始下载，SD卡不存在时提示
	 */
	public void startDownload(String downloadUrl,int fileLength) {
		// fileLength sets both the read buffer size and the total that progress and success are
		// measured against.
		this.downloadUrl = downloadUrl;
		this.fileSize = fileLength;
		// 重新下载时从零计数
		this.downloadedBytes = 0;
		this.cancelFlag = false;

		// 是否已经有sdcard
		if (StorageUtils.isSdCardMounted()) {
			startDownloadThread();
		}else {
			ToastUtils.showToast(context, "SD卡不存在！");
		}
	}
	
	/**
	 * 显示下载失败对话框
	 */
	public void showDownloadFailed(){
		// Shows only when the context is not a finishing Activity. A fresh builder is used so the
		// progress view and cancel button from message 0 are not carried over.
		if (!(context instanceof Activity)||!((Activity)context).isFinishing()) {
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle("下载失败");
			dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
			}).create().show();
		}
	}

	//-----------------------------------------------
	// 私有方法
	//-----------------------------------------------
	/**
	 * 开始下载线程
	 */
	private void startDownloadThread() {
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	//-----------------------------------------------
	// 内部类
	//-----------------------------------------------
	class DownloadThread extends Thread {
		private boolean shouldDownload = true;

		public void stopDownload(boolean stopDownload) {
			this.shouldDownload = !stopDownload;
		}

		@Override
		public void run() {
			super.run();
			try {
				// shouldDownload is checked only here, before the request. Once reading has
				// started, the loop stops through cancelFlag instead.
				if (this.shouldDownload) {
					if (!StorageUtils.isSdCardMounted()) {
						handler.sendEmptyMessage(4);
					}else {
						URL mUrl = new URL(downloadUrl);
						HttpURLConnection connection = (HttpURLConnection) mUrl
								.openConnection();
						connection.setConnectTimeout(30000);
						connection.setReadTimeout(30000);
						connection.setRequestMethod("GET");

						// Asking for identity encoding keeps the body uncompressed, so the bytes
						// read can be compared with fileSize.
						connection.setRequestProperty("Accept-Encoding", "identity");
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							connection.connect();

							InputStream mInputStream = connection.getInputStream();

							// The saved name is everything after the last slash in the URL, such
							// as app.apk for a URL ending in /app.apk.
							String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);

							String savaPath = StorageUtils.getExternalStorageDir()+"/cyvorix";

							apkFile = StorageUtils.createFile(savaPath, fileName);

							FileOutputStream output = new FileOutputStream(apkFile);
							try {
								byte[] readByte = new byte[fileSize];
								// Sent before the read loop so that the dialog and progress bar
								// exist before any message 1 is handled, because the handler
								// processes messages in order.
								handler.sendEmptyMessage(0);

								while ((countReaded = mInputStream.read(readByte)) != -1) {
									downloadedBytes += countReaded;

									// 算出进度(例，50%)
									progress = (int) ((downloadedBytes / (float) fileSize) * 100);
									handler.sendEmptyMessage(1);
									output.write(readByte, 0, countReaded);
									// Cancel is checked after each chunk is written, so at most
									// one more chunk is saved before the loop ends.
									if (cancelFlag) {
										break;
									}
								}
							} finally {
								output.close();
								mInputStream.close();
							}
						}
						connection.disconnect();

						// 取消下载：删除未下完的文件，不提示失败
						if (cancelFlag) {
							apkFile.delete();
						} else if (downloadedBytes >= fileSize && downloadedBytes != 0) {
							handler.sendEmptyMessage(2);
						}else {
							handler.sendEmptyMessage(3);
						}
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object.
	 * UpdateManager must therefore be built on a thread with a Looper, normally the main thread,
	 * for the messages to reach the dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialogBuilder.setTitle("正在更新");
				dialogBuilder.setCancelable(false);
				View view = View.inflate(context, R.layout.softupdate_progress,
						null);
				progressBar = (ProgressBar) view
						.findViewById(R.id.update_progress);
				dialogBuilder.setView(view);
				dialogBuilder.setNegativeButton("下载取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Setting cancelFlag makes the read loop break, and the thread
								// then deletes the partial file without sending a failure message.
								if (downloadThread.isAlive()) {
									downloadThread.stopDownload(true);
								}
								cancelFlag = true;
								dialog.dismiss();
							}
						});
				progressDialog = dialogBuilder.create();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				break;
			case 1:
				progressBar.setProgress(progress);
				break;
			case 2:
				progressDialog.dismiss();
				if (downloadThread.isAlive()) {
					downloadThread.stopDownload(true);
				}
				SystemUtils.openApk(apkFile);
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (downloadThread.isAlive()) {
					downloadThread.stopDownload(true);
				}
				showDownloadFailed();
				break;
			case 4:
				ToastUtils.showToast(context, "SD卡不存在！");
				break;
			default:
				break;
			}
		}
	};
}
