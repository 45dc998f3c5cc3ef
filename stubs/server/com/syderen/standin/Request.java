/*
 * Stand-in for the school server's request handling: one HTTP request to the stand-in, with its
 * query and form parameters (url-encoded or multipart), uploaded files, body and the user of its session.
 */
package com.syderen.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public static class Part {
		public final String filename;
		public final byte[] bytes;

		Part(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public final String method;
	public final String path;
	public final byte[] body;
	public final Map<String, String> params = new HashMap<>();
	public final Map<String, Part> files = new HashMap<>();
	private final StandInServer server;
	private final HttpExchange exchange;

	Request(StandInServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		body = out.toByteArray();
		parse(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("multipart/form-data")) {
			multipart(type.substring(type.indexOf("boundary=") + "boundary=".length()));
		}
	}

	private void parse(String query) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text fields go into params, fields with a filename into files. */
	private void multipart(String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] bytes = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				files.put(name, new Part(filename, bytes));
			} else if (name != null) {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		at += key.length() + 3;
		return head.substring(at, head.indexOf('"', at));
	}

	/** A query or form parameter, "" when absent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	public String header(String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	/** The user of the form fields UserId + SessionKey; null when the session is not that user's. */
	public JSONObject formUser() {
		JSONObject session = server.store.get("sessions", param("SessionKey"));
		return session == null || !session.optString("userid").equals(param("UserId")) ? null : server.store.get("users", param("UserId"));
	}

	/**
	 * The user of this request's session: the session key from the header or parameter sessionkey,
	 * else the shop session from the cookie session=...; null without a valid session or when a
	 * userid parameter names someone else.
	 */
	public JSONObject user() {
		String key = header("sessionkey").isEmpty() ? param("sessionkey") : header("sessionkey");
		JSONObject session = key.isEmpty() ? null : server.store.get("sessions", key);
		if (session == null) {
			for (String cookie : header("Cookie").split(";")) {
				if (cookie.trim().startsWith("session=")) {
					session = server.store.get("shop_sessions", cookie.trim().substring("session=".length()));
				}
			}
		}
		if (session == null || (!param("userid").isEmpty() && !param("userid").equals(session.optString("userid")))) {
			return null;
		}
		return server.store.get("users", session.optString("userid"));
	}
}
