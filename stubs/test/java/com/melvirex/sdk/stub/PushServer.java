/*
 * The constructor has keytool write a fresh key store, builds the TLS context from it and starts
 * the HTTPS server on a free loopback port. Only then does it open the proxy socket and its daemon
 * accept thread, so a tunnel never points at a server that is not yet listening. Each tunnel is
 * two daemon copier threads, one per direction, and whichever finishes first closes both sockets.
 * handle and last are synchronized because the server's threads and the caller share the users map
 * and the taken list. xids count up from the map's size.
 */
package com.melvirex.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server https://sdk.api.pushservice.example (its /2.0/users API), on
 * loopback. Clients reach it by the JVM's https.proxyHost/https.proxyPort, with the SDK's URLs
 * unchanged: its port takes the proxy's CONNECT and carries the tunnel to its HTTPS server. That
 * server's certificate, for sdk.api.pushservice.example, is made by keytool at each start, kept in
 * getKeyStore() (password "pushserver") and trusted by getSslContext(). POST /2.0/users/register (UTF-16 JSON) answers 200 {"xid": a new id};
 * /2.0/users/<xid>/update|stats|location?appKey=... answer 204 for a registered xid and refuse
 * (404) any other. It keeps the bodies it took.
 */
public final class PushServer implements HttpHandler {

	private static final Pattern USER_CALL = Pattern.compile("/2\\.0/users/([^/]+)/(update|stats|location)");

	private static final String HOST = "sdk.api.pushservice.example";
	private static final String PASSWORD = "pushserver";

	private final File keyStore;
	private final SSLContext sslContext;
	private final HttpsServer server;
	/** Where clients connect, as to a proxy. */
	private final ServerSocket proxy;
	/** xid to the registration it was given for. */
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** Each taken request: its path and its JSON body. */
	private final List<Object[]> taken = new ArrayList<Object[]>();

	/** Starts the server on the given loopback port (0: any free one). */
	public PushServer(int port) throws IOException {
		keyStore = File.createTempFile("pushserver", ".p12");
		keyStore.delete();
		keyStore.deleteOnExit();
		sslContext = makeSslContext(keyStore);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", this);
		server.start();
		proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		Thread tunnels = new Thread(this::acceptTunnels, "PushServer proxy");
		tunnels.setDaemon(true);
		tunnels.start();
	}

	/** The port that clients take as their HTTPS proxy. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	public File getKeyStore() {
		return keyStore;
	}

	/** A TLS context that trusts this server's certificate. */
	public SSLContext getSslContext() {
		return sslContext;
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException ignored) {
		}
		server.stop(0);
	}

	/** Makes a key pair and a certificate for HOST with keytool, and a context on them. */
	private static SSLContext makeSslContext(File store) throws IOException {
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "server",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST,
					"-ext", "SAN=dns:" + HOST).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, PASSWORD.toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD.toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Takes each client's CONNECT request, answers it, and carries the tunnel to the HTTPS server. */
	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				// the request ends with an empty line
				for (int last = 0; last != 0x0d0a0d0a; ) {
					int c = in.read();
					if (c < 0) {
						throw new IOException("no CONNECT request");
					}
					last = (last << 8) | c;
				}
				Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				pipe(client, target);
				pipe(target, client);
			} catch (IOException e) {
				// a closed proxy ends the loop; a failed tunnel ends only itself
			}
		}
	}

	/** Copies from one socket to the other on a thread of its own, and closes both at the end. */
	private static void pipe(Socket from, Socket to) {
		Thread copier = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// one side has gone
			} finally {
				try {
					from.close();
					to.close();
				} catch (IOException ignored) {
				}
			}
		}, "PushServer tunnel");
		copier.setDaemon(true);
		copier.start();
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

	/** Runs the stand-in alone: java ... PushServer [port]; prints its proxy port and key store. */
	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PushServer on 127.0.0.1:" + server.getPort() + ", key store " + server.getKeyStore());
	}
}
