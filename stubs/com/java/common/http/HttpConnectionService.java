package com.java.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's java common library class com.java.common.http.HttpConnectionService:
 * sends HTTP requests with HttpURLConnection.
 */
public class HttpConnectionService {

	/**
	 * Sends a GET to url and returns the body read as UTF-8. On failure the exception is printed
	 * and the result's message stays null.
	 */
	public HttpResult sendGetRequest(String url) {
		HttpResult result = new HttpResult();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			result.message = new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
