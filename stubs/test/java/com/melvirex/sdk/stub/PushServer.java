package com.melvirex.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server http://sdk.api.pushservice.example (its /2.0/users API), on
 * loopback. Clients reach it by the JVM's http.proxyHost/http.proxyPort, with the SDK's URLs
 * unchanged. POST /2.0/users/register (UTF-16 JSON) answers 200 {"xid": a new id};
 * /2.0/users/<xid>/update|stats|location?appKey=... answer 204 for a registered xid and refuse
 * (404) any other. It keeps the bodies it took.
 */
public final class PushServer implements HttpHandler {

	private static final Pattern USER_CALL = Pattern.compile("/2\\.0/users/([^/]+)/(update|stats|location)");

	private final HttpServer server;
	/** xid to the registration it was given for. */
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** Each taken request: its path and its JSON body. */
	private final List<Object[]> taken = new ArrayList<Object[]>();

	/** Starts the server on the given loopback port (0: any free one). */
	public PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last body taken on a path ending with "/" + call ("register", "update", ...), or null. */
	public synchronized JSONObject last(String call) {
		for (int i = taken.size() - 1; i >= 0; i--) {
			if (((String) taken.get(i)[0]).endsWith("/" + call)) {
				return (JSONObject) taken.get(i)[1];
			}
		}
		return null;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] reply = new byte[0];
		int code = 404;
		try {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-16"));
			Matcher call = USER_CALL.matcher(path);
			if (path.equals("/2.0/users/register") && body.has("appKey")) {
				String xid = "xid-" + (users.size() + 1);
				users.put(xid, body);
				reply = new JSONObject().put("xid", xid).toString().getBytes("UTF-8");
				code = 200;
			} else if (call.matches() && users.containsKey(call.group(1)) && query != null
					&& query.startsWith("appKey=")) {
				code = 204;
			}
			if (code != 404) {
				taken.add(new Object[] {path, body});
			}
		} catch (JSONException e) {
			code = 400;
		}
		exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** Runs the stand-in alone: java ... PushServer [port]; prints the port it listens on. */
	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PushServer on 127.0.0.1:" + server.getPort());
	}
}
