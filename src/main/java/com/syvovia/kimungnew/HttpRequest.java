/*
 * Sends one request to a fixed URL, writes its params as an application/x-www-form-urlencoded body
 * and returns the reply as text. Every call to sendRequest opens a new connection, so one instance
 * can be sent again.
 */
package com.syvovia.kimungnew;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

// An HTTP request whose params go form-encoded in the body.
public class HttpRequest {
	public enum Method {
		POST
	}

	private final String url;
	private final Map<String, String> params;
	private final Method method;

	public HttpRequest(String url, Map<String, String> params, Method method) {
		this.url = url;
		this.params = params;
		this.method = method;
	}

	// Returns the response body, or "" when the request fails.
	public String sendRequest() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// Each key and value is URL-encoded as UTF-8 and the pairs are joined with '&'; for
			// example, {token="a b", id="7"} gives token=a+b&id=7.
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod(method.name());
			// setDoOutput lets the connection carry a body, which is written in full before the
			// reply is read.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
		} catch (IOException e) {
		}
		// An IOException ends the read early, so the result is whatever arrived before it, and
		// empty if nothing did. The bytes are decoded with the platform's default charset.
		return body.toString();
	}
}
