package com.java.common.http;

/**
 * Stand-in for the maker's java common library class com.java.common.http.HttpResult: the body
 * of an HTTP response.
 */
public class HttpResult {

	/**
	 * The response body; null when the request failed.
	 */
	public String message;
}
