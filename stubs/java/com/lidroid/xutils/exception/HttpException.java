// A small stand-in for the xUtils 2 class HttpException: a failed request with its status code (0 for an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
