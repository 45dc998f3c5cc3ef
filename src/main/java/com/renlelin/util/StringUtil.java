/*
 * Tests whether a JSON field is effectively empty; for example, " [] " trims to "[]" and counts as
 * empty, while 0 gives "0" and does not.
 */
package com.renlelin.util;

import org.json.JSONObject;

/**
 * JSON 字段判断。
 */
public class StringUtil {

	/** 字段不存在、为 null、空串、"null" 或空数组时返回 true。 */
	public static boolean jsonValueIsNull(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return true;
		}
		String value = json.optString(key).trim();
		return value.length() == 0 || "null".equals(value) || "[]".equals(value);
	}
}
