/*
 * Mutable holder for an HTTP status code, the HTTP status message and the server's response text,
 * with a toString that prints all three.
 */
package com.melvirex.sdk.util;

/**
 * The HTTP Response Object.
 */
public final class HttpResponse {
	/**
	 * Stays 0 until setHttpResponseCode is called, since int fields default to zero.
	 */
	private int httpResponseCode;
	private String httpResponseMessage;
	private String serverResponseMessage;
	
	public final String getHttpResponseMessage() {
		return this.httpResponseMessage;
	}
	
	public final void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}
	public final void setHttpResponseMessage(String httpResponseMessage) {
		this.httpResponseMessage = httpResponseMessage;
	}

	public final int getHttpResponseCode() {
		return this.httpResponseCode;
	}
	
	public final void setServerResponseMessage(String serverResponseMessage) {
		this.serverResponseMessage = serverResponseMessage;
	}

	public final String getServerResponseMessage() {
		return this.serverResponseMessage;
	}
	
	@Override
	public final String toString() {
		// Unset messages print as the word null through string concatenation.
		return "httpResponseCode = "+httpResponseCode+" , httpResponseMessage = "+httpResponseMessage+" , serverResponseMessage = "+serverResponseMessage;
	}
	
}
