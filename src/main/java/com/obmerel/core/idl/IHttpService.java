/*
 * Declares an HTTP service. createHttpRequest hands out request objects that carry fixed
 * parameters and report back through a callback, with either the response body or an error code.
 */
package com.obmerel.core.idl;

import java.util.UUID;

public interface IHttpService extends IUnknown {
	
	/**
	 * Generated randomly when the class loads, so the id matches only within one process run.
	 */
	static final UUID IID = UUID.randomUUID(); 

	public static interface IHttpRequestEvent {
		void onHttpRequestSucc(final String respContent);
		void onHttpRequestFail(final int errorCode);
	}
	
	public static interface IHttpRequest {
		final static int METHOD_GET  = 0;
		final static int METHOD_POST = 1;
		void requestUrl(final String uriString, 
							  final String reqContent, 
							  final int reqMethod, 
							  final IHttpRequestEvent httpRequestEvent);
		void addFixedParam(final String name, final String value);
		void removeFixedParam(final String name);
	}
	
	IHttpRequest createHttpRequest();
	
	void setProxy(final String host, final int port);
}
