/*
 * Sends GET or POST requests on a background thread and reports the outcome back through a Handler
 * to the caller's event object. requestUrl appends the stored fixed parameters to the caller's
 * query string and starts an HttpRequestThread. That thread runs sendGet or sendPost, fills an
 * HttpResponseContent and posts a success or failure message. HttpRequestHandler turns that
 * message into onHttpRequestSucc or onHttpRequestFail. Because the handler is created inside
 * requestUrl, it binds to the calling thread's Looper.
 */
package com.obmerel.httpservice;

import android.os.Handler;
import android.os.Message;

import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CHttpRequest implements IHttpService.IHttpRequest {
	public static final String TAG = "CHttpRequest";
	private static final int MSG_HTTP_REQUEST_SUCC = 1000;
	private static final  int MSG_HTTP_REQUEST_FAIL = 1001;
	/**
	 * Connection and socket read timeouts in milliseconds, 20 seconds each, applied to every
	 * client built in sendGet and sendPost.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;// 超时时间 
	
	/**
	 * Parameters appended to every request from this instance; as a HashMap, their order in the
	 * query string is not fixed.
	 */
	private Map<String,String> mFixedParams = new HashMap<String, String>();
	
	@Override
	public void addFixedParam(String key, String value) {
		mFixedParams.put(key, value);
	}
	
	@Override
	public void removeFixedParam(String key) {
		mFixedParams.remove(key);
	}
	
	@Override
	public void requestUrl(String url, String params, int method, IHttpService.IHttpRequestEvent event) {

		MyLog.i(TAG, "requestUrl: url="+url+"; params="+params+"; method="+method);
		
		// Joins the fixed params as key=value pairs separated by '&', with no URL encoding; e.g.
		// {a=1, b=2} gives "a=1&b=2" (order follows map iteration), and an empty map gives "".
		String strMapParams= "";
		{
			Set<String> keys = mFixedParams.keySet();
			Iterator<String> it = keys.iterator();
			boolean bHasNext = it.hasNext();
			while (bHasNext) {
				String key = it.next();
				MyLog.i(TAG, "it: "+key+"="+mFixedParams.get(key));
				strMapParams = strMapParams + key + "=" + mFixedParams.get(key);
				bHasNext = it.hasNext();
				if (bHasNext) {
					strMapParams += "&";
				}
			}
		}
		// Caller params come first, then fixed ones: "x=9" with "a=1" gives "x=9&a=1", and an
		// empty caller string gives just the fixed ones. params must be non-null, since equals is
		// called on it.
		if (!params.equals("") && !strMapParams.equals("")) {
			params = params+"&"+strMapParams;
		} else if (!params.equals("")) {
			// params are used as given
		} else {
			params = strMapParams;
		}
		
		// A Handler built here attaches to the calling thread's Looper, so the event callbacks run
		// on that thread rather than on the worker.
		CHttpRequest.HttpRequestHandler handler = new HttpRequestHandler(event);
		CHttpRequest.HttpRequestThread thread = new  HttpRequestThread(handler, url, params, method);
		thread.start();
	}
		
	
	/**
	 * Unpacks the HttpResponseContent from msg.obj and forwards the body on success or the status
	 * code on failure; with a null event the result is dropped.
	 */
	class HttpRequestHandler extends Handler {
		IHttpService.IHttpRequestEvent mEvent = null;
		HttpRequestHandler(IHttpService.IHttpRequestEvent event) {
			mEvent = event;
		}
		 @Override
         public void handleMessage(Message msg) {
			 MyLog.i(TAG, "handleMessage: msg="+msg.toString());
			 HttpResponseContent responseContent = (HttpResponseContent)msg.obj;
			 switch (msg.what) {
			 case MSG_HTTP_REQUEST_SUCC:
					if (mEvent != null) {
						MyLog.i(TAG, "Will onHttpRequestSucc...");
						mEvent.onHttpRequestSucc(responseContent.resContent);

					}
				 break;
			 case MSG_HTTP_REQUEST_FAIL:
					if (mEvent != null) {
						MyLog.i(TAG, "Will onHttpRequestFail");
						mEvent.onHttpRequestFail(responseContent.resCode);
					}
				 break;
			 default:

				 break;

			 }
		 	}

	}
	
	class HttpRequestThread extends Thread {
		public static final String TAG = "HttpRequestThread";
		Handler mHandler = null;
		String mUrl = "";
        String mParams = "";
        int mMethod = 0;
		HttpRequestThread(Handler handler, String url,String params, int method) {
			assert(handler != null);
			mHandler = handler;
			mUrl = url;
			mParams = params;
			mMethod = method;
		}
		
		@Override
		public void run() {
			boolean httpResult = false;
			String urlApi = mUrl;
			if (!urlApi.endsWith("?")) {
				urlApi += "?";
			}
			if (!mParams.equals("")) {
				urlApi += mParams;
			}
			MyLog.i(TAG, "urlApi:"+urlApi);
			HttpResponseContent responseContent = new HttpResponseContent();
			
			// 0 = GET, 1 = POST
			if (mMethod == METHOD_GET) {
				httpResult = sendGet(urlApi, responseContent);
			}else if (mMethod == METHOD_POST) {
				// 参数暂时不处理
				httpResult = sendPost(urlApi, responseContent);
			}
			// A method value other than METHOD_GET or METHOD_POST sends nothing and is reported as
			// a failure with resCode -1.
			Message msg = new Message();
			if (httpResult) {
				msg.what = MSG_HTTP_REQUEST_SUCC;
			} else {
				msg.what = MSG_HTTP_REQUEST_FAIL;
			}
			// The same content object is sent in both cases; the handler reads resContent on
			// success and resCode on failure.
			msg.obj = responseContent;
			mHandler.sendMessage(msg);
		}
		
	}

	/**
	 * resCode stays -1 when an exception stops the request before a status line is read.
	 * resContent stays empty unless the status is 200.
	 */
	class HttpResponseContent {
		int resCode=-1;
		String resContent="";
		HttpResponseContent() {
		}
	}

	/**
	 * Executes the GET with a fresh client that uses the timeouts and the shared proxy. Only
	 * status 200 counts as success; any other status is copied into resCode. Exceptions are
	 * printed and the method returns false.
	 */
	private boolean sendGet(String urlApi, HttpResponseContent responseContent) {

        boolean bRet = false;
		try 
        { 
    		HttpGet httpRequest = new HttpGet(urlApi); 
    		
    		BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            CHttpService.proxyConnect(httpClient);

    		HttpResponse httpResponse = httpClient.execute(httpRequest); 
            MyLog.i("HTTP", "get  httpResponse: "+ httpResponse.getStatusLine().getStatusCode());
    		if (httpResponse.getStatusLine().getStatusCode() == 200) { 

                String strResult = EntityUtils.toString(httpResponse.getEntity()); 
                String replacement = "";
                responseContent.resContent = eregi_replace("(\r\n|\r|\n\r)", replacement, strResult);
                MyLog.i("HTTP", "get strResult: "+ strResult);
                responseContent.resCode = 200;
        		responseContent.resContent = strResult;
        		bRet = true;
        	} else { 
        		responseContent.resCode = httpResponse.getStatusLine().getStatusCode();
        	} 
        } catch (ClientProtocolException e) { 
            e.printStackTrace(); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        }         
        return bRet;
	}
	
	/**
	 * Posts to the full URL, query string included, with a form body holding one fixed field. The
	 * params from requestUrl therefore travel only in the URL. Status and exception handling match
	 * sendGet.
	 */
	private boolean sendPost(String urlApi, HttpResponseContent responseContent) {

		boolean bRet = false;
		HttpPost httpRequest =new HttpPost(urlApi); 
        //Post运作传送变量必须用NameValuePair[]数组储存 
        List <NameValuePair> params = new ArrayList<NameValuePair>(); 
        params.add(new BasicNameValuePair("str", "I am post string!")); 
        try { 
    		BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
            
        	httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
            	
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            CHttpService.proxyConnect(httpClient);

            HttpResponse httpResponse = httpClient.execute(httpRequest); 
            MyLog.i("HTTP", "post httpResponse: "+ httpResponse.getStatusLine().getStatusCode());
            if(httpResponse.getStatusLine().getStatusCode() == 200) { 
                String strResult = EntityUtils.toString(httpResponse.getEntity()); 
                MyLog.i("HTTP", "post strResult: "+ strResult);
                responseContent.resCode = 200;
        		responseContent.resContent = strResult;
        		bRet = true;
            } else { 
        		responseContent.resCode = httpResponse.getStatusLine().getStatusCode();
        	} 
        } catch (ClientProtocolException e) { 
            e.printStackTrace(); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 

		
		return bRet;
	}
		
	/**
	 * Tests for a match with the case-insensitive flag, then replaces through replaceAll with
	 * strFrom without that flag. When nothing is found, strTarget is returned unchanged.
	 */
	private String eregi_replace(String strFrom, String strTo, String strTarget) { 
        String strPattern="(?i)"+strFrom; 
        Pattern p=Pattern.compile(strPattern); 
        Matcher m=p.matcher(strTarget); 
        if(m.find()) { 
            return strTarget.replaceAll(strFrom, strTo);             
        } else { 
            return strTarget; 
        }         
    } 
	
}
