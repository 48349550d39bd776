/*
 * Adds three fixed headers to each outgoing Retrofit request: Accept set to JSON, app_version and
 * User-Agent, all taken from the static strings declared below.
 */
package com.ixvafen.api.v0.network;

import retrofit.RequestInterceptor;

public class PBServiceRequestInterceptor implements RequestInterceptor {

	private static String HTTP_HEADER_NAME_ACCEPT = "Accept";
	private static String HTTP_HEADER_NAME_USER_AGENT = "User-Agent";
	private static String HTTP_HEADER_NAME_APP_VERSION = "app_version";

	private static String HTTP_HEADER_VALUE_ACCEPT_JSON = "application/json";
	/**
	 * Sent unchanged as the app_version header on every request, so editing it changes what the
	 * endpoint receives.
	 */
	private static String HTTP_HEADER_VALUE_APP_VERSION = "0.1";

	private static String HTTP_HEADER_VALUE_USER_AGENT = "PasswordBox Core Java Library";

	/** {@inheritDoc} */
	@Override
	public void intercept(RequestFacade request) {
		// defining headers as expected by the remote endpoint
		request.addHeader(HTTP_HEADER_NAME_ACCEPT, HTTP_HEADER_VALUE_ACCEPT_JSON);
		request.addHeader(HTTP_HEADER_NAME_APP_VERSION, HTTP_HEADER_VALUE_APP_VERSION);
		request.addHeader(HTTP_HEADER_NAME_USER_AGENT, HTTP_HEADER_VALUE_USER_AGENT);
	}
}
