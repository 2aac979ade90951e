package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's feed, parse and media servers, which can't be had here: one small HTTP
 * server on 127.0.0.1 that serves the records of videos.tsv and the files of media/ beside it.
 * The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so no URL in the app
 * changes; requests are told apart by their path.
 */
public class VideoServer {
	/** The secret that the parse server shares with the app (MainActivity.key). */
	static final String KEY = "evdedor2016";
	static final int PAGE_SIZE = 2;
	static final String MEDIA = "http://media.example/media/";

	final File dir;
	/** category, title, page link, thumbnail, video file, downloads */
	final List<String[]> videos = new ArrayList<String[]>();
	HttpServer server;

	public VideoServer(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "videos.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				videos.add(line.split("\t"));
			}
		}
	}

	/** Starts the server and points Java's HTTP proxy settings at it; returns its port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		String text;
		if (path.equals("/appmaket/meipai.php")) {
			List<String[]> found = new ArrayList<String[]>();
			for (String[] v : videos) {
				if (v[0].equals(query.get("name"))) {
					found.add(v);
				}
			}
			text = page(found, query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0, PAGE_SIZE);
		} else if (path.equals("/appmaket/kuaishou.php")) {
			text = page(videos, 0, videos.size());
		} else if (path.equals("/appmaket/kuaishouson.php")) {
			String[] v = find(query.get("name"));
			text = v == null ? "nosearch" : "{\"imgurl\":\"" + MEDIA + v[3] + "\",\"videourl\":\"" + MEDIA + v[4] + "\"}";
		} else if (path.equals("/appmaket/jiexi.php") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> post = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String[] v = find(post.get("link"));
			String sign = md5(post.get("link") + post.get("timestamp") + KEY);
			text = v == null || !sign.equals(post.get("sign")) ? "{\"retCode\":\"400\",\"data\":\"\"}"
					: "{\"retCode\":\"200\",\"data\":{\"cover\":\"" + MEDIA + v[3] + "\",\"video\":\"" + MEDIA + v[4] + "\"}}";
		} else if (path.equals("/rom/rom.htm")) {
			StringBuilder sb = new StringBuilder();
			for (String[] v : videos) {
				sb.append("{\"appname\":\"").append(v[1]).append("\",\"imgsrc\":\"").append(MEDIA).append(v[3])
						.append("\",\"detailurl\":\"").append(v[2]).append("\",\"downcount\":\"").append(v[5])
						.append("\",\"downurl\":\"").append(MEDIA).append(v[4]).append("\"};");
			}
			text = sb.toString();
		} else if (path.startsWith("/media/") && new File(dir, path.substring(1)).isFile()) {
			send(ex, 200, Files.readAllBytes(new File(dir, path.substring(1)).toPath()));
			return;
		} else {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	/** size records from number * size on, going round past the last, joined by "qaz;qaz". */
	String page(List<String[]> found, int number, int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(size, found.size()); i++) {
			String[] v = found.get((number * size + i) % found.size());
			sb.append("{\"imgurl\":\"").append(MEDIA).append(v[3]).append("\",\"videourl\":\"").append(v[2]).append("\"}qaz;qaz");
		}
		return sb.toString();
	}

	String[] find(String link) {
		for (String[] v : videos) {
			if (v[2].equals(link)) {
				return v;
			}
		}
		return null;
	}

	static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
