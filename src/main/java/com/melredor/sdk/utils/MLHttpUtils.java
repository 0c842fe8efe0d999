/*
 * Builds and sends the back end's HTTP requests. sendSignedPost takes the time header and signs
 * the form values together with that header and the configured app key. It then posts to the
 * configured main URL. sendPost and httpGet share one connection setup and one reader that yields
 * the body only for HTTP 200. I/O failures are logged and turned into null, so callers test for
 * null rather than catch.
 */
package com.melredor.sdk.utils;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP to the back end. A signed request carries X-App-Time and X-App-Sign; the answer is the body
 * of a 200, or null.
 */
public class MLHttpUtils {

	public static Map<String, String> getHeaderParams() {
		Map<String, String> map = new HashMap<String, String>();
		// Taken once per request, so the time that is signed is the time that is sent.
		map.put("X-App-Time", String.valueOf(System.currentTimeMillis()));
		return map;
	}

	/**
	 * MD5, in hex, of the values and then the headers, each sorted by name as "name=value&", followed
	 * by the app key.
	 */
	public static String Sign(Map<String, String> values, Map<String, String> headers, String appKey) {
		StringBuilder text = new StringBuilder();
		// Values come first, then headers, each sorted by name: values {productId=gem60,
		// price=600}, header {X-App-Time=123} and key K give
		// price=600&productId=gem60&X-App-Time=123&K.
		for (Map<String, String> map : new Map[]{values, headers}) {
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		text.append(appKey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			// %032x pads with leading zeros, since BigInteger drops them and a digest can start
			// with zero bytes.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs the values with the app key and posts them to the path under the main URL.
	 */
	public static String sendSignedPost(String path, Map<String, String> values) {
		Map<String, String> headers = getHeaderParams();
		// Signed before X-App-Sign is added, so the signature covers only the time header.
		headers.put("X-App-Sign", Sign(values, headers, MLSDK.getInstance().getAppKey()));
		return sendPost(MLSDK.getInstance().getMainURL() + path, values, headers);
	}

	public static String sendPost(String url, Map<String, String> values, Map<String, String> headers) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// Keys and values are URL-encoded in UTF-8 and joined by &; a null value is sent
				// as "null".
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = open(url, headers);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			return read(connection);
		} catch (IOException e) {
			LogUtil.d("post " + url + " failed: " + e);
			return null;
		}
	}

	public static String httpGet(String url, Map<String, String> headers) {
		try {
			return read(open(url, headers));
		} catch (IOException e) {
			LogUtil.d("get " + url + " failed: " + e);
			return null;
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops at end of stream, when read returns -1.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// Any status but 200 gives null without reading the body.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			copy(in, body);
		}
		return body.toString("UTF-8");
	}
}
