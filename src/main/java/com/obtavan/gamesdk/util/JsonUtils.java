/*
 * Thin entry points over ObjectMapper that turn JSON text into models, model lists or a response
 * map, passing a null input straight back as null.
 */
package com.obtavan.gamesdk.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static Object bindData(Object json, Class c) {
		if (json == null)
			return null;
		return ObjectMapper.bindModel(json.toString(), c);
	}

	public static List bindDataList(Object json, Class c) {
		if (json == null)
			return null;
		return ObjectMapper.bindModelList(json.toString(), c);
	}

	public static Map bindDataToModel(String json) {
		return ObjectMapper.bindDataToMap(json);
	}

	public static String getValue(String json, String key) {
		String value = null;
		// Only brace-wrapped text is parsed. Keys match case-insensitively and the first match in
		// iteration order wins, so getValue("{\"Code\":1}", "code") gives "1"; otherwise the
		// result is null.
		if (json != null && key != null && json.startsWith("{") && json.endsWith("}")) {
			try {
				JSONObject obj = new JSONObject(json);
				Iterator it = obj.keys();
				while (it.hasNext()) {
					String k = it.next().toString();
					if (k.equalsIgnoreCase(key)) {
						value = obj.get(k).toString();
						break;
					}
				}
			} catch (JSONException e) {
				LogDebugger.exception(e.getMessage());
			}
		}
		return value;
	}
}
