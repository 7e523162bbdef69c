/*
 * Sends a JSON body by POST with 15-second connect and read timeouts, and reads the reply as UTF-8
 * through FileHandler.readText.
 */
package com.bratevel.common.util;

import com.bratevel.common.handler.FileHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request body to the server and returns its answer.
 */
public class ApiClient {

	/** Returns the response text, or null when the request fails. */
	public String http_single_post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, so an error page is never returned as
			// an answer.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return FileHandler.readText(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on every path: after success, after a status other than 200, and
			// after an exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
