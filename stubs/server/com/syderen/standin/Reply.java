/*
 * Stand-in for the school server's replies: status, content type and body of one HTTP answer.
 */
package com.syderen.standin;

import java.nio.charset.StandardCharsets;

public class Reply {
	public final int status;
	public final String type;
	public final byte[] body;

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** A JSON object or array. */
	public static Reply json(Object json) {
		return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A small web page: a title and body HTML. */
	public static Reply page(String title, String html) {
		return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head><body><h3>"
				+ escape(title) + "</h3>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
