package com.cyvorix.app.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.b.a.a.b.a.b;
import com.b.a.a.b.c;
import com.b.a.b.a.d;
import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.gesturelock.manager.GestureLockManager;
import com.cyvorix.app.util.StorageUtils;

public class MyApplication extends Application
{
	private static MyApplication instance;
	private GestureLockManager gestureLockManager;
	private RequestQueue requestQueue;
	private LoginModel loginModel;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first so getInstance() works for the rest of the process. It returns null until
		// onCreate runs.
		instance = this;
		// 初始化数据
		gestureLockManager = new GestureLockManager(this);
		// Restores the saved login under the same key HttpRequest deletes when it forces a
		// re-login. Null here means logged out.
		this.loginModel = (LoginModel) (StorageUtils.loadObject("zundailogininfo"));
		initImageLoader(getApplicationContext());
	}

	private void initImageLoader(Context context)
	{
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 5);
		// The cache gets one fifth of the heap limit; a 64 MB limit gives about 12.8 MB. Both
		// branches use that size.
		c<String, Bitmap> memoryCache;
		if (Build.VERSION.SDK_INT >= 9)
		{
			memoryCache = new com.b.a.a.b.a.c(memoryCacheSize);
		}
		else
		{
			memoryCache = new b(memoryCacheSize);
		}

		c_2 options = new c_2.a().a(R.drawable.ic_launcher)
				.b(R.drawable.ic_launcher).c(R.drawable.ic_launcher).a(false).d(200)
				.b(true).a(Bitmap.Config.RGB_565).c(true).a(true).d(false)
				.a(d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).a(new com.b.a.b.c.b())
				.a();

		e_2 config = new e_2.a(this)
				.a(480, 800).a(3).b(3).a(g.FIFO).a().a(memoryCache).c(13)
				.a().d(100).a(new com.b.a.a.a.b.b()).a(new com.b.a.b.d.a(this))
				.b().a(options).c();
		// Initialize ImageLoader with configuration.
		d_2.a().a(config);
	}

	public static MyApplication getInstance()
	{
		return instance;
	}

	public GestureLockManager getGestureLockManager()
	{
		return gestureLockManager;
	}

	/**
	 * Created on first use and then shared. HttpRequest.cancel relies on every request going
	 * through this one queue.
	 */
	public RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
		{
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	/**
	 * True only means a LoginModel is held. The ticket itself is not checked.
	 */
	public Boolean isLoggedIn()
	{
		return loginModel != null;
	}

	public LoginModel getLoginModel()
	{
		return loginModel;
	}

	public void setLoginModel(LoginModel mLoginModel)
	{
		this.loginModel = mLoginModel;
	}

	public void clearLoginModel()
	{
		this.loginModel = null;
	}
}
