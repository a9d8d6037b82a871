/*
 * Describes one HTTP request for the network client: its method, URL, headers, parameters and
 * optional POST body. The URL may be replaced by one looked up from ConfigManager with the config
 * key, controlled by a static flag shared by all instances. GET parameters are formatted into a
 * UTF-8 query string, while applyParams turns POST parameters into a form-encoded body.
 */
package com.zaltatro.ktv.framework.common.request;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.AbstractRequestPackage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RequestPackage extends AbstractRequestPackage {
	/**
	 * Static, so setUseConfigUrl switches config-URL lookup for every instance at once.
	 */
	private static boolean useConfigUrl = true;
	
	/**
	 * 请求的url
	 */
	private String url = "";
	/**
	 * url配置的key
	 */
	private ConfigKey cfgKey = null;
	/**
	 * 请求头
	 */
	private Header[] headers = null;
	/**
	 * 请求类型"GET","POST"
	 */
	private String requestType = "POST";
	
	/**
	 * Post请求实体
	 */
	private HttpEntity entity = null;
	
	public RequestPackage() {
		super();
	}
	
	public RequestPackage(boolean isGet) {
		super();
		this.requestType = isGet ? "GET" : "POST";
	}
	
	public static void setUseConfigUrl(boolean flag) {
		useConfigUrl = flag;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setCfgKey(ConfigKey cfgKey) {
		this.cfgKey = cfgKey;
	}
	
	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
	
	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
	
	public void setParams(Hashtable<String, Object> params) {
		setRequestParams(params);
	}
	
	public void applyParams(Hashtable<String, Object> params) {
		// For POST the parameters become a UTF-8 form body and replace any entity set earlier; for
		// GET they are stored for getGetRequestParams.
		if("POST".equalsIgnoreCase(requestType)) {
			entity = buildPostEntity(params);
		} else {
			setParams(params);
		}
	}
	
	private HttpEntity buildPostEntity(Hashtable<String, Object> params) {
		HttpEntity entity = null;
		if(params != null && params.size() >= 0){
			try {
				entity = new UrlEncodedFormEntity(toNameValueList(params), HTTP.UTF_8);
			} catch (Exception e) {}
		}
		return entity;
	}
	
	private ArrayList<BasicNameValuePair> toNameValueList(Hashtable<String, Object> params){
		ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		Set<String> keys = params.keySet();
		for (String key : keys) {
			paramsList.add(new BasicNameValuePair(key, params.get(key).toString()));
		}
		return paramsList;
	}
	
	public String getUrl() {
		String url = this.url;
		// The configured URL wins only when lookup is enabled, a key is set and the configured
		// value is non-empty; otherwise the URL given to setUrl is used.
		if(useConfigUrl && cfgKey != null){
			String cfgUrl = ConfigManager.getInstance().getUrl(cfgKey);
			if (!TextUtils.isEmpty(cfgUrl)) {
				url = cfgUrl;
			}
		}
		return url;
	}
	
	public ConfigKey getCfgKey() {
		return cfgKey;
	}
	
	public String getRequestType() {
		return requestType;
	}

	@Override
	public String getRequestModuleName() {
		return "KTV";
	}
	
	@Override
	public Header[] getHttpHeaders() {
		// A null header array falls back to the inherited default headers.
		return headers != null ? headers : super.getHttpHeaders();
	}
	
	@Override
	public HttpEntity getPostRequestEntity() {
		return entity;
	}
	
	@Override
	public String getGetRequestParams() {
		String reqParamsGet = "";
		if (requestParams != null && requestParams.size() >= 0) {
			ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
			Set<String> keys = requestParams.keySet();
			for (String key : keys) {
				paramsList.add(new BasicNameValuePair(key, requestParams.get(key).toString()));
			}
			// URLEncodedUtils encodes a space as '+', and a literal '+' as %2B, so this
			// replacement only rewrites spaces: "a b" becomes "a+b" and then "a%20b".
			reqParamsGet = URLEncodedUtils.format(paramsList, HTTP.UTF_8).replaceAll("\\+", "%20");
		}
		return reqParamsGet;
	}

}
