/*
 * Both calls share open, which sets the method and the timeouts, and read, which checks the
 * status, collects the body as UTF-8 and disconnects. doGet puts the Bundle into the URL's query.
 * doPost writes the pairs as a form body before reading, because asking for the response code is
 * what sends the request.
 */
package com.lorvirel.edu.finance.util;

import android.content.Context;
import android.os.Bundle;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls for background threads: GET with a Bundle as the query, POST with
 * name-value pairs as a form. Each returns the body, and throws on a status other than 2xx.
 */
public class HttpUtil {

	/**
	 * In milliseconds, used for both connecting and reading, so each phase may block up to 15
	 * seconds.
	 */
	private static final int TIMEOUT = 15000;

	public static String doGet(Context context, String url, Bundle params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				// Bundle.getString gives null for a value that is not a String, and appendParam
				// sends that as empty.
				appendParam(query, key, params.getString(key));
			}
		}
		String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		return read(open(fullUrl, "GET"));
	}

	public static String doPost(Context context, String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				appendParam(form, pair.getName(), pair.getValue());
			}
		}
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static void appendParam(StringBuilder sb, String name, String value) throws IOException {
		if (sb.length() > 0) {
			sb.append('&');
		}
		// Form encoding, so "a b" becomes "a+b"; a null value yields "name=".
		sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any status outside 200 to 299, such as 404 or 500, throws, and the error body is not
			// read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + conn.getURL());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on any throw, releasing the connection.
			conn.disconnect();
		}
	}
}
