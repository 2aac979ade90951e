package cn.com.calnovan;

import cn.com.evdedor.T1Adapter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls whose failures come back as text.
 */
public class NetTool {

	/**
	 * Posts params as a form and returns the reply body.
	 */
	public static String submitPostData(String url, Map<String, String> params, String encode) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			// Keys go out as given, while values are encoded in encode: "a b&c" becomes "a+b%26c".
			// A null value throws.
			body.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode));
		}
		// The body bytes use the same charset the values were encoded with.
		byte[] data = body.toString().getBytes(encode);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		// A 4xx or 5xx status makes getInputStream throw, so the caller gets an exception rather
		// than the error page.
		return new String(T1Adapter.read(conn.getInputStream()), encode);
	}

	/**
	 * The page text, or "timeout" when the server does not answer in time and "noNet" for any
	 * other failure.
	 */
	public static String DownToText(String url) {
		try {
			return Glob.DownToText(url);
		} catch (SocketTimeoutException e) {
			return "timeout";
		} catch (Exception e) {
			return "noNet";
		}
	}
}
