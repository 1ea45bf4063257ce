/*
 * Process-wide application object that publishes itself as a static singleton in onCreate,
 * restores the saved login, creates the gesture lock manager and configures Universal Image
 * Loader. Other code reaches it through getInstance to share one lazily created Volley queue and
 * the current login. Logged-in state is only whether a LoginModel is held.
 */
package com.cyvorix.app.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.gesturelock.manager.GestureLockManager;
import com.cyvorix.app.util.StorageUtils;

public class MyApplication extends Application
{
	/** The one server every request and image URL is built from; the start and tests point it elsewhere. */
	public static final String SERVER_URL = System.getProperty("cyvorix.server", "https://www.lending.example");
	private static MyApplication instance;
	private GestureLockManager gestureLockManager;
	private RequestQueue requestQueue;
	private LoginModel loginModel;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned first so getInstance is non-null for everything after it; before onCreate runs
		// it returns null.
		instance = this;
		// 初始化数据
		gestureLockManager = new GestureLockManager(this);
		// Restores the login stored under the key zundailogininfo, which HttpRequest deletes on
		// forced re-login. If nothing comes back, loginModel stays null and isLoggedIn reports
		// false.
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
		// memoryCacheSize is a fifth of the VM heap limit; a 256 MB limit gives about 51 MB.
		MemoryCacheAware<String, Bitmap> memoryCache;
		// From Gingerbread on, the plain LruMemoryCache is used; older releases get
		// LRULimitedMemoryCache of the same size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			memoryCache = new LruMemoryCache(memoryCacheSize);
		}
		else
		{
			memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
		}

		// Images show the launcher icon while loading, for an empty URI and on failure, are cached
		// in memory and on disk, and are decoded with power-of-two subsampling.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading(false).delayBeforeLoading(200)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).resetViewBeforeLoading(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
				.build();

		// Three download threads take tasks in FIFO order, the disk cache keeps at most 100 files
		// named by URL hash code, and these options become the defaults for any display call
		// without its own.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(3).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory().memoryCache(memoryCache).memoryCacheSizePercentage(13)
				.denyCacheImageMultipleSizesInMemory().discCacheFileCount(100).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this))
				.writeDebugLogs().defaultDisplayImageOptions(options).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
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
	 * Created on the first call and reused afterwards, so every HttpRequest and cancel by tag go
	 * through the same queue.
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
	 * Checks only that a LoginModel is held; its ticket is not examined.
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

	/**
	 * Drops only the in-memory login; the stored copy stays until deleted separately.
	 */
	public void clearLoginModel()
	{
		this.loginModel = null;
	}
}
