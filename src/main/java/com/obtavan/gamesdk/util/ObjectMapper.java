/*
 * Converts between JSON text and plain model objects by reflection. bindJson writes a model's
 * fields out, and bindModel and bindModelList fill new instances through ModelReflector.
 * bindDataToMap splits a response envelope into code, message and data. Every method logs and
 * returns null on failure instead of throwing.
 */
package com.obtavan.gamesdk.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json 或 Model 转换辅助类
 * 
 * @category util
 */
public class ObjectMapper {

	public static Map bindDataToMap(String json) {
		Map result = null;
		try {
			JSONObject jsonOb = new JSONObject(json);
			result = new HashMap();
			// "err" and "data" are required: if either is missing, the whole map is null.
			result.put("code", jsonOb.getString("err"));
			String msg = "";
			try {
				msg = jsonOb.getString("msg");
			} catch (Exception e1) {
			}
			// Falls back to "message" when "msg" is missing or empty.
			if (StringUtils.isNull(msg)) {
				try {
					msg = jsonOb.getString("message");
				} catch (Exception e1) {
				}
			}
			result.put("msg", msg);
			result.put("data", jsonOb.getString("data"));
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			result = null;
		}
		return result;
	}

	public static String bindJson(Object model) {
		String result;
		JSONObject object = new JSONObject();
		try {
			Class clazz = model.getClass();
			// Declared fields only, so inherited fields are skipped; null values are omitted and
			// the rest are stored as strings.
			Field[] fields = clazz.getDeclaredFields();
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					Field f = clazz.getDeclaredField(fields[i].getName());
					f.setAccessible(true);
					Object obj = f.get(model);
					if (obj != null) {
						object.put(fields[i].getName() + "", obj.toString() + "");
					}
				}
			}

			result = object.toString();
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			result = null;
		}

		return result;
	}

	/**
	 * 转成对象
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static Object bindModel(String json, Class clazz) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			try {
				// Needs an accessible no-argument constructor; each JSON value is passed in its
				// string form.
				Object object = clazz.newInstance();
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					ModelReflector.setProperty(object, key, jsonObject.get(key).toString());
				}
				return object;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	/**
	 * 转成列表，包含对象
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static List bindModelList(String json, Class clazz) {
		List result = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			result = new ArrayList();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Elements that fail to bind are dropped, so the list can be shorter than the
				// array; text that is not an array gives null.
				Object item = bindModel(jsonArray.get(i).toString(), clazz);
				if (item != null) {
					result.add(item);
				}
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			result = null;
		}
	
		return result;
	}
}
