/*
 * Creates a new AndroidHttpClient on every call and layers headers onto it: the plain client, then
 * Basic credentials, then the nonce, with each builder calling the one before it. Nothing is
 * cached or shared, so a header added for one request never carries over to another.
 */
package com.ellenix.service;

import android.util.Base64;

import com.ellenix.AppConfig;
import com.turbomanage.httpclient.android.AndroidHttpClient;

/**
 * Builds the HTTP clients of ServiceManager. Paths are joined to the base URL as plain strings, so
 * AppConfig.BASE_URL ends in "/".
 */
public class BaseService {
	/**
	 * Header carrying the one-time nonce from api/order/nonce on api/order/submit.
	 */
	private static final String HEADER_NONCE = "X-Nonce";

	public BaseService() {

	}

	/**
	 * Client for the app API without credentials.
	 */
	public static AndroidHttpClient getHttpClient() {
		return new AndroidHttpClient(AppConfig.BASE_URL);
	}

	/**
	 * Client for the app API with HTTP Basic authentication of the registered device: the user id
	 * and secret code from api/device/register.
	 */
	public static AndroidHttpClient getHttpClientWithBasicAuthen(String userId, String secret) {
		AndroidHttpClient httpClient = getHttpClient();
		// Joined as "user:secret" for Basic authentication; getBytes uses the platform default
		// charset.
		String credentials = userId + ":" + secret;
		// NO_WRAP keeps the Base64 text on one line, since the default flags end it with a newline
		// that would break the header.
		httpClient.addHeader("Authorization",
				"Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
		return httpClient;
	}

	/**
	 * As getHttpClientWithBasicAuthen, plus the nonce header for submitting an order.
	 */
	public static AndroidHttpClient getHttpClientWithBasicAuthenNonce(String userId, String secret, String nonce) {
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(userId, secret);
		httpClient.addHeader(HEADER_NONCE, nonce);
		return httpClient;
	}

	/**
	 * Client with an empty base URL, for requests given as an absolute URL (the geocoder).
	 */
	public static AndroidHttpClient getHttpClientMap() {
		return new AndroidHttpClient("");
	}
}
