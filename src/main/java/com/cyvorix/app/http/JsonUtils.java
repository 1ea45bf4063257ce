/*
 * Parses JSON text into the given class with fastjson; null input returns null.
 */
package com.cyvorix.app.http;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON转换工具
 */
public class JsonUtils
{
	public static <T> T fromJson(String json, Class<T> beanClass)
	{
		return json == null ? null : JSONObject.parseObject(json, beanClass);
	}
}
