package com.obtavan.gamesdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Binds a JSON value to the model's String field of the same name.
 */
public class ModelReflector {

	/**
	 * Keys the model has no String field for, and static fields, are skipped.
	 */
	public static void setProperty(Object model, String key, String value) {
		try {
			Field field = model.getClass().getDeclaredField(key);
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(model, value);
			}
		} catch (Exception e) {
		}
	}
}
