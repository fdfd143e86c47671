// A small stand-in for the xUtils 2 class ResponseInfo: the result of a successful request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
