/*
 * Runs HTTP GET and POST requests on a background executor and delivers each result to a caller's
 * callback on the Android main thread. Each public async method builds a RequestPackage from the
 * URL, config key, parameters and this requester's headers, then sends it through NetworkClient
 * into a StringResponse or BinaryResponse. The response object collects the status and either the
 * content or error text, and the notify step posts exactly one onSuccess or onFailure. Timeout,
 * headers and response type are instance state read at send time, so setters affect requests that
 * run afterwards.
 */
package com.zaltatro.ktv.framework.common.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.protocol.IRequestPackage;
import com.zaltatro.common.network.protocol.IResponsePackage;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpRequester {
	/**
	 * 网络请求器
	 */
	private NetworkClient client = null; 
	
	/** 
	 * 超时时间 
	 */
	private int timeout = 20 * 1000;
	
	/**
	 * Read by both inner response classes through getResponseType, so setResponseType changes how
	 * later responses are requested.
	 */
	private NetworkResponse.ResponseType respType = NetworkResponse.ResponseType.DEFAULT;
	
	/**
	 * 头
	 */
	private Header[] headers = new Header[0];
	
	/**
	 * Bound to the main looper when the requester is constructed, so callbacks run on the main
	 * thread whichever thread created this object.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
	
	/**
	 * 初始化网络请求器
	 */
	private void initClient(){
		// Called before each send so the client gets this requester's current timeout, even if
		// setTimeout changed it since the last request.
		client = NetworkClient.getInstance();
		client.setTimeout(timeout, timeout);
	}
	
	private void postToMain(Runnable run) {
		if(run != null) {
			mainHandler.post(run);
		}
	}
	
	/**
	 * A POST whose body is only the given entity; no parameters are added.
	 */
	public void requestAsyncWithEntity(final ConfigKey cfgKey, final String url, final HttpEntity entity, final BinaryCallback handler) {
		postAsync(cfgKey, url, null, entity, handler);
	}
	
	/**
	 * 异步POST,返回二进制数据
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void postAsync(final ConfigKey cfgKey, final String url, final Hashtable<String, Object> params, 
			final HttpEntity entity, final BinaryCallback handler) {
		// The build, network call and response parsing all run on the executor thread; only the
		// callback is posted back to the main thread.
		TaskExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				postBinary(cfgKey, url, params, entity, handler);
			}
		});
	}
	
	/**
	 * 异步GET,返回二进制数据
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void getBinaryAsync(final ConfigKey cfgKey, final String url, final Hashtable<String, Object> params, 
			final BinaryCallback handler) {
		TaskExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Always a GET; parameters end up in the query string through
				// RequestPackage.applyParams.
				requestBinary(true, cfgKey, url, params, handler);
			}
		});
	}
	
	/**
	 * 异步GET,返回字符串数据
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void getStringAsync(final ConfigKey cfgKey, final String url, final Hashtable<String, Object> params, 
			final StringCallback handler) {
		TaskExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				requestString(true, cfgKey, url, params, handler);
			}
		});
	}
	
	/**
	 * 请求字符串类型数据
	 * @param isGet
	 * @param url
	 * @param params
	 * @param handler
	 */
	private void requestString(boolean isGet, ConfigKey cfgKey, String url,
			Hashtable<String, Object> params,  StringCallback handler) {
		// Null when the URL is empty, in which case no request is sent and flag stays false.
		RequestPackage requestPackage = buildGetRequest(isGet, cfgKey, url, params);
		StringResponse responsePackage = new StringResponse();
		boolean flag = false;
		if(requestPackage != null){
			try {
				initClient();
				client.request(requestPackage, responsePackage);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		// Reached on every path, so the callback fires exactly once, also after an empty URL or an
		// exception from the client.
		notifyStringResult(responsePackage, handler, flag);
	}
	
	/**
	 * 
	 * @param cfgKey
	 * @param url
	 * @param params
	 * @param entity
	 * @param handler
	 */
	private void postBinary(ConfigKey cfgKey, String url, Hashtable<String, Object> params,
			HttpEntity entity, BinaryCallback handler) {
		RequestPackage requestPackage = buildPostRequest(cfgKey, url, params, entity);
		sendBinary(requestPackage, handler);
	}
	
	/**
	 * 请求二进制数据
	 * @param isGet
	 * @param url
	 * @param params
	 * @param handler
	 */
	private void requestBinary(boolean isGet, ConfigKey cfgKey, String url,
			Hashtable<String, Object> params,  BinaryCallback handler) {
		RequestPackage requestPackage = buildGetRequest(isGet, cfgKey, url, params);
		sendBinary(requestPackage, handler);
	}
	
	/**
	 * 发送二进制数据请求
	 * @param requestPackage
	 * @param handler
	 */
	private void sendBinary(IRequestPackage requestPackage, BinaryCallback handler) {
		// Shared by the GET and POST binary paths; same flow as requestString but with a
		// BinaryResponse.
		BinaryResponse binaryResponsePackage = new BinaryResponse();
		boolean flag = false;
		if(requestPackage != null){
			try {
				initClient();
				client.request(requestPackage, binaryResponsePackage);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		notifyBinaryResult(binaryResponsePackage, handler, flag);
	}
	
	/***
	 * 通知字符串类型的回调数据结果
	 * @param responsePackage
	 * @param handler
	 * @param flag
	 */
	private void notifyStringResult(final StringResponse responsePackage, final StringCallback handler, boolean flag) {
		// Success needs both no exception and status 200; for example an empty URL leaves status
		// at -1 and the failure callback gets (-1, "").
		final int status = responsePackage.getStatusCode();
		// The handler is called without a null check, so callers must pass a non-null callback.
		if (flag && status == 200) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					handler.onSuccess(status, responsePackage.getContent());
				}
			});
		} else {
			postToMain(new Runnable() {
				@Override
				public void run() {
					handler.onFailure(status, responsePackage.getErrorContent());
				}
			});
		}
	}
	
	/***
	 * 通知二进制类型的回调数据结果
	 * @param binaryResponsePackage
	 * @param handler
	 * @param flag
	 */
	private void notifyBinaryResult(final BinaryResponse binaryResponsePackage, final BinaryCallback handler, boolean flag) {
		// Same rule as the string case: a reply with status 404 goes to onFailure with 404 and
		// whatever error text the response collected.
		final int status = binaryResponsePackage.getStatusCode();
		if (flag && status == 200) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					handler.onSuccess(status, binaryResponsePackage.getContent());
				}
			});
		} else {
			postToMain(new Runnable() {
				@Override
				public void run() {
					handler.onFailure(status, binaryResponsePackage.getErrorMessage());
				}
			});
		}
	}

	/**
	 * 构建GET请求
	 * @param isGet
	 * @param cfgKey
	 * @param url
	 * @param params
	 * @return
	 */
	private RequestPackage buildGetRequest(boolean isGet, ConfigKey cfgKey, String url,
			Hashtable<String, Object> params) {
		RequestPackage reqPack = null;
		if(TextUtils.isEmpty(url)){
			return reqPack;
		}
		// The flag picks GET or POST; applyParams then routes the parameters to the query string
		// or to a form body accordingly.
		reqPack = new RequestPackage(isGet);
		reqPack.setUrl(url);
		reqPack.setCfgKey(cfgKey);
		reqPack.setHeaders(headers);
		reqPack.applyParams(params);
		return reqPack;
	}

	/**
	 * 构建POST请求
	 * @param cfgKey
	 * @param url
	 * @param params
	 * @param entity
	 * @return
	 */
	private RequestPackage buildPostRequest(ConfigKey cfgKey, String url, Hashtable<String, Object> params, HttpEntity entity) {
		RequestPackage reqPack = null;
		if(TextUtils.isEmpty(url)){
			return reqPack;
		}
		// The no-argument constructor makes a POST; parameters go into the inherited request
		// parameters while the entity carries the body.
		reqPack = new RequestPackage();
		reqPack.setUrl(url);
		reqPack.setCfgKey(cfgKey);
		reqPack.setHeaders(headers);
		reqPack.setParams(params);
		reqPack.setEntity(entity);
		return reqPack;
	}
	
	/**
	 * Both methods are invoked on the main thread through postToMain.
	 */
	public interface StringCallback {
		/**成功时的回调*/
		public void onSuccess(int statusCode, String content);
		/**失败时的回调*/
		public void onFailure(int statusCode, String errorContent);
	}
	
	public interface BinaryCallback {
		/**成功时的回调*/
		public void onSuccess(int statusCode, byte[] content);
		/**失败时的回调*/
		public void onFailure(int statusCode, String errorMessage);
	}
	
	/**
	 * 字符串类型响应
	 */
	class StringResponse implements IResponsePackage<Object>{
		/**
		 * Stays -1 until the network client reports a header, content or success event.
		 */
		private int statusCode = -1;
		private String errorContent = "";
		private String content = "";
		
		public StringResponse() {
			super();
		}
		
		/**
		 * Only records the HTTP status; errorContent stays empty for header failures.
		 */
		@Override
		public void onHeaderException(int ktvStatusCode, String statusLine, int httpStatusCode, Header[] headers) {
			this.statusCode = httpStatusCode;
		}
		
		@Override
		public void onContentException(int ktvStatusCode, String errMsg, int httpStatusCode, byte[] content) {
			this.statusCode = httpStatusCode;
			// Error bytes are decoded as UTF-8; empty or null bodies keep the previous error text.
			if(content != null && content.length > 0){
				try {
					this.errorContent = new String(content, "UTF-8");
				} catch (Exception e) {
					this.errorContent = "";
				}
			}
		}
		
		/**
		 * Marks the status as 200 whatever the server code was, because notifyStringResult treats
		 * 200 as the success signal.
		 */
		@Override
		public void setContext(byte[] data) {
			try {
				this.statusCode = 200;
				this.content = new String(data, "UTF-8");
			} catch (Exception e) {
				this.content = "";
			}
		}
		
		@Override
		public void getResponseData(Object t) {
			
		}

		@Override
		public NetworkResponse.ResponseType getResponseType() {
			return respType;
		}
		
		public String getContent() {
			return content;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public String getErrorContent() {
			return errorContent;
		}
		
	}
	
	/**
	 * 二进制类型响应
	 */
	class BinaryResponse implements IResponsePackage<Object> {
		/**
		 * Same starting state as StringResponse, except content is null until data arrives.
		 */
		private int statusCode = -1;
		private String errorMessage = "";
		private byte[] content = null;
		
		public BinaryResponse() {
			super();
		}
		
		@Override
		public void onHeaderException(int ktvStatusCode, String statusLine, int httpStatusCode, Header[] headers) {
			this.statusCode = httpStatusCode;
			// A fixed label is used as the message, since header failures carry no body here.
			errorMessage = "onHeaderException";
		}
		
		@Override
		public void onContentException(int ktvStatusCode, String errMsg, int httpStatusCode, byte[] content) {
			this.statusCode = httpStatusCode;
			if(content != null && content.length > 0){
				try {
					errorMessage = new String(content, "UTF-8");
				} catch (Exception e) {
					errorMessage = "onContentException";
				}
			}
		}
		
		/**
		 * Stores the array reference as given, with no copy, and marks the status as 200.
		 */
		@Override
		public void setContext(byte[] data) {
			try {
				this.statusCode = 200;
				this.content = data;
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object t) {
		}

		@Override
		public NetworkResponse.ResponseType getResponseType() {
			return respType;
		}
		
		public byte[] getContent() {
			return content;
		}

		public int getStatusCode() {
			return statusCode;
		}
		
		public String getErrorMessage() {
			return errorMessage;
		}
		
	}
	
	public void setResponseType(NetworkResponse.ResponseType respType) {
		this.respType = respType;
	}

}
