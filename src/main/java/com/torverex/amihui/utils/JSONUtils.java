package com.torverex.amihui.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to objects (fastjson).
 */
public class JSONUtils {

	public static <T> T jsonStringToObject(String json, Class<T> clazz) {
		// Malformed json makes fastjson throw; the exception reaches the caller.
		return JSON.parseObject(json, clazz);
	}
}
