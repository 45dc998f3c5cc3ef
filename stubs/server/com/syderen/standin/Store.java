/*
 * Stand-in for the school server's database: named tables of JSON records keyed by their "id"
 * (seeded from the area seed files, changed by the requests), plus the bytes of uploaded and seeded files.
 */
package com.syderen.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
	private final Map<String, byte[]> blobs = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Adds the records of every table in a seed object {"table": [{"id": ...}, ...]}; the base64 "data" of a file becomes its bytes. */
	public synchronized void load(JSONObject seed) throws JSONException {
		Iterator<String> names = seed.keys();
		while (names.hasNext()) {
			String name = names.next();
			if (!(seed.get(name) instanceof JSONArray)) {
				continue; // the seed file's "about" line
			}
			JSONArray records = seed.getJSONArray(name);
			for (int i = 0; i < records.length(); i++) {
				JSONObject record = put(name, records.getJSONObject(i));
				if (name.equals("files") && record.has("data")) {
					putBlob(record.optString("id"), Base64.getDecoder().decode((String) record.remove("data")));
				}
			}
		}
	}

	private Map<String, JSONObject> table(String name) {
		Map<String, JSONObject> table = tables.get(name);
		if (table == null) {
			table = new LinkedHashMap<>();
			tables.put(name, table);
		}
		return table;
	}

	public synchronized JSONObject get(String table, Object id) {
		return table(table).get(String.valueOf(id));
	}

	/** The "name" of a record, "" without that record. */
	public synchronized String name(String table, Object id) {
		JSONObject record = get(table, id);
		return record == null ? "" : record.optString("name");
	}

	/** Whether the array holds the value (compared as text). */
	public static boolean has(JSONArray array, Object value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	public synchronized List<JSONObject> all(String table) {
		return new ArrayList<>(table(table).values());
	}

	/** Records whose field, read as text, equals value. */
	public synchronized List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject record : table(table).values()) {
			if (record.optString(field).equals(String.valueOf(value))) {
				list.add(record);
			}
		}
		return list;
	}

	/** Stores the record; one without an id gets the largest numeric id + 1. */
	public synchronized JSONObject put(String table, JSONObject record) throws JSONException {
		Map<String, JSONObject> t = table(table);
		if (!record.has("id")) {
			long max = 0;
			for (JSONObject r : t.values()) {
				max = Math.max(max, r.optLong("id"));
			}
			record.put("id", max + 1);
		}
		t.put(record.getString("id"), record);
		return record;
	}

	public synchronized JSONObject remove(String table, Object id) {
		return table(table).remove(String.valueOf(id));
	}

	/** A new random key (session keys and the like). */
	public synchronized String newKey() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	public synchronized void putBlob(String id, byte[] bytes) {
		blobs.put(id, bytes);
	}

	public synchronized byte[] blob(String id) {
		return blobs.get(id);
	}
}
