/*
 * Creates CHttpRequest objects and keeps one proxy in a static field that every request's client
 * picks up through proxyConnect. Until setProxy is called, clients connect directly.
 */
package com.obmerel.httpservice;

import com.obmerel.core.idl.IHttpService;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

class CHttpService implements IHttpService {
	private static HttpHost mProxy = null;

	@Override
	public IHttpRequest createHttpRequest() {
		return new CHttpRequest();
	}
	@Override
	public void setProxy(String host, int port) {
		mProxy = new HttpHost(host, port);
	}
	
	public static void proxyConnect(HttpClient hc) {
		if (mProxy!=null) {
			hc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
		}
	}
}
