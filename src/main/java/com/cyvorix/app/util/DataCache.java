/*
 * One shared map lets one class put an object under a string key for another class to get later.
 */
package com.cyvorix.app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：数据传递类，可以通过put方法把某些对象放到这里面，然后在别的类里通过get去取
 * 
 */
public class DataCache {
	private Map<String, Object> cache;
	private static DataCache instance;
	private DataCache() {
		cache = new HashMap<String, Object>();
	};

	/**
	 * 类描述：获取单例
	 * 
	 */
	public static DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	public Object put(String key, Object value) {
		// Returns the replaced value, or null if the key was new.
		return cache.put(key, value);
	}

	public Object get(String key) {
		return cache.get(key);
	}
}
