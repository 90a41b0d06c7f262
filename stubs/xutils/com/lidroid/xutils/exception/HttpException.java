// Stands in for xUtils 2's com.lidroid.xutils.exception.HttpException: why a request failed.
package com.lidroid.xutils.exception;

/**
 * Carries only a message; xUtils's HttpException also holds an exception code read by
 * getExceptionCode.
 */
public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}
}
