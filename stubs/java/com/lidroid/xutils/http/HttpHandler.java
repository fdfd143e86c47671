// A small stand-in for the xUtils 2 class HttpHandler: the handle of a running request, which can be stopped.
package com.lidroid.xutils.http;

public class HttpHandler {

	private volatile boolean stopped;

	/** After this no callback of the request is called any more. */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
