// A small stand-in for the xUtils 2 class HttpRequest: only its HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
