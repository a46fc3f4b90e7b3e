/*
 * Stand-in for the game's servers: the update server (updates.example), the ad server
 * (server.example) and the pay servers (api.shop-backend.example, api.payhost.example; card forms over https).
 * It serves real files from the folder it is given, as <folder>/<host>/<path>, with their true
 * sizes and honouring Range, and answers the servers' .php requests from that folder's files.
 * The code's host names reach it through the hosts file stubs/server/hosts (-Djdk.net.hosts.file).
 *
 * The .php answers live beside this file: UpdateApi (update server), AdApi (ad server), PayApi (pay servers).
 * Run (after the build): java -cp target/test-classes stubserver.StubServer <folder> [http port] [https port] [keystore]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	/** A .php request: its query and form fields merged, answered with a body. */
	public interface Handler {
		String answer(StubServer server, String host, Map<String, String> params) throws IOException;
	}

	public final File root;
	private final Map<String, Handler> handlers = new HashMap<>();
	private HttpServer http;
	private HttpsServer https;

	public StubServer(File root) {
		this.root = root;
	}

	/** Answers host + path (e.g. "updates.example/resapi.php") with the handler. */
	public void handle(String hostPath, Handler handler) {
		handlers.put(hostPath, handler);
	}

	public void start(int httpPort, int httpsPort, File keystore) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 16);
		http.createContext("/", this::serve);
		http.start();
		if (keystore != null && keystore.isFile()) {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 16);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this::serve);
			https.start();
		}
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
	}

	/** The file for host and path in the folder. */
	public File file(String host, String path) {
		return new File(new File(root, host), path);
	}

	public static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String range = ex.getRequestHeaders().getFirst("Range");
			System.out.println("[stub server] " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + (range != null ? " " + range : ""));
			Handler handler = handlers.get(host + path);
			if (handler != null) {
				Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
				params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				String body = handler.answer(this, host, params);
				if (body == null) {
					send(ex, 404, new byte[0]);
				} else {
					send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			File f = file(host, path);
			if (path.contains("..") || !f.isFile()) {
				send(ex, 404, new byte[0]);
				return;
			}
			serveFile(ex, f);
		} finally {
			ex.close();
		}
	}

	private static void serveFile(HttpExchange ex, File f) throws IOException {
		long size = f.length();
		long from = 0, to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = false;
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Long.parseLong(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(parts[1].trim()));
			if (from >= size) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(ex, 416, new byte[0]);
				return;
			}
			partial = true;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		long length = to - from + 1;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(partial ? 206 : 200, length);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (length > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, length));
				if (n < 0) break;
				out.write(buf, 0, n);
				length -= n;
			}
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(new File(args[0]));
		UpdateApi.register(server);
		AdApi.register(server);
		PayApi.register(server);
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 2 ? Integer.parseInt(args[2]) : 443,
				args.length > 3 ? new File(args[3]) : new File("target/stub-server/server.jks"));
		System.out.println("[stub server] serving " + server.root.getAbsolutePath());
	}
}
