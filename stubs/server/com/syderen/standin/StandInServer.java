/*
 * Stand-in for the school server: one HTTP server on 127.0.0.1 serving the web-API table (GET /webapi),
 * the long-link protobuf commands (POST /mars/{channel}/{cmd}), file upload and download, and the web
 * APIs and pages of each area. An area is a class <Name>Api with a constructor (StandInServer) that
 * registers its routes, table entries and commands; it is found through its seed file seed/<name>.json,
 * whose tables are loaded into the shared Store first.
 */
package com.syderen.standin;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StandInServer {
	private static final String SEED_DIR = "stubs/server/seed";

	public interface Route {
		Reply handle(Request req) throws Exception;
	}

	/** A long-link command: the request bytes are req.body; null replies with no bytes. */
	public interface Mars {
		MessageLite handle(Request req) throws Exception;
	}

	public final Store store = new Store();
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, String> webApi = new TreeMap<>();
	private final Map<String, Mars> mars = new HashMap<>();
	private final Set<String> publicMars = new HashSet<>();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
	}

	/** Starts a server on the port (0: a free one) with every area of SEED_DIR. */
	public static StandInServer start(int port) throws Exception {
		StandInServer server = new StandInServer(port);
		File[] seeds = new File(SEED_DIR).listFiles((dir, name) -> name.endsWith(".json"));
		if (seeds == null) {
			throw new IOException("no seed folder " + new File(SEED_DIR).getAbsolutePath());
		}
		Arrays.sort(seeds);
		for (File seed : seeds) {
			server.store.load(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
		}
		for (File seed : seeds) {
			String area = seed.getName().replace(".json", "");
			Class.forName(StandInServer.class.getPackage().getName() + "." + Character.toUpperCase(area.charAt(0)) + area.substring(1) + "Api")
					.getConstructor(StandInServer.class).newInstance(server);
		}
		server.http.start();
		return server;
	}

	/** The time as the records keep it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A web API at /api/module/action; its table entry is that URL plus query (placeholders like [userid]). */
	public void webApi(String module, String action, String query, Route route) {
		webApi.put(module + "/" + action, query);
		routes.put("/api/" + module + "/" + action, route);
	}

	/** A command that needs a valid session key (header sessionkey). */
	public void mars(int channel, int cmd, Mars handler) {
		mars.put(channel + "/" + cmd, handler);
	}

	/** A command allowed without a session (login). */
	public void marsPublic(int channel, int cmd, Mars handler) {
		mars(channel, cmd, handler);
		publicMars.add(channel + "/" + cmd);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = dispatch(new Request(this, exchange));
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, e.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply dispatch(Request req) throws Exception {
		if (req.path.equals("/webapi")) {
			JSONObject table = new JSONObject();
			for (Map.Entry<String, String> e : webApi.entrySet()) {
				table.put(e.getKey(), url() + "/api/" + e.getKey() + e.getValue());
			}
			return Reply.json(table);
		} else if (req.path.startsWith("/mars/")) {
			String key = req.path.substring("/mars/".length());
			Mars handler = mars.get(key);
			if (handler == null) {
				return Reply.text(404, "no command " + key);
			}
			if (!publicMars.contains(key) && req.user() == null) {
				return Reply.text(403, "no session");
			}
			MessageLite reply = handler.handle(req);
			return new Reply(200, "application/x-protobuf", reply == null ? new byte[0] : reply.toByteArray());
		} else if (req.path.equals("/upload")) {
			return upload(req);
		} else if (req.path.equals("/download")) {
			byte[] bytes = store.blob(req.param("resid"));
			JSONObject file = store.get("files", req.param("resid"));
			if (bytes == null || file == null) {
				return Reply.text(404, "no file");
			}
			String type = URLConnection.guessContentTypeFromName(file.optString("name"));
			return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
		}
		Route route = routes.get(req.path);
		return route == null ? Reply.text(404, "not found " + req.path) : route.handle(req);
	}

	/** Multipart field file (+ restype) from a logged-in user: stored, answered with its resid. */
	private Reply upload(Request req) throws Exception {
		JSONObject user = req.user();
		if (user == null) {
			return Reply.text(403, "no session");
		}
		Request.Part part = req.files.get("file");
		if (part == null) {
			return Reply.text(400, "no file");
		}
		int dot = part.filename.lastIndexOf('.');
		JSONObject file = store.put("files", new JSONObject().put("name", part.filename)
				.put("type", dot < 0 ? "" : part.filename.substring(dot)).put("restype", req.param("restype"))
				.put("userid", user.optLong("id")));
		String resid = file.optString("id");
		store.putBlob(resid, part.bytes);
		return Reply.json(new JSONObject().put("resid", resid));
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in server on " + server.url());
	}
}
