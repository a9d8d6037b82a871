/*
 * Sends one protobuf request over HTTP and routes the result to a ResponseHandler. sendRequest
 * checks the network, the thread and the URL, then wraps the body in a CMessage envelope. CDN URLs
 * get a minimal envelope sent as a Base64 data parameter; other URLs get a full envelope with app,
 * user and device fields, posted as a signed binary entity. ResponseListener receives the bytes,
 * and handleResponse unwraps the SMessage and either hands its body to the handler or reports the
 * error code. Method, url and handler are kept in fields, so callbacks report against the latest
 * sendRequest.
 */
package com.zaltatro.ktv.android.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.google.protobuf.ByteString;
import com.google.protobuf.AbstractMessage;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.AppEnvironment;
import com.zaltatro.common.user.UserSession;
import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.common.location.Md5Util;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.framework.common.request.HttpRequester;
import com.zaltatro.ktv.framework.common.request.RequestPackage;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.Scommon;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

/**
 * ProtoBuf请求
 */
public class ProtoRequest {

	/** 发送请求 */
	protected HttpRequester requestClient = null;

	/** context */
	protected Context context = null;

	/** 响应 */
	protected ResponseHandler<?> responseHandler = null;

	/**
	 * Carries the server method name, which goes into the envelope's url field and into log tags.
	 */
	protected String method = null;
	
	/**
	 * Holds the start time until a success callback, which overwrites it with the elapsed
	 * milliseconds.
	 */
	long requestStartTime = 0;
	String url = "";

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 */
	public ProtoRequest(Context context) {
		this.context = context;
		// Always true in the constructor because the field starts null, so each instance gets its
		// own client with a 20 second timeout.
		if (requestClient == null) {
			requestClient = new HttpRequester();
			requestClient.setTimeout(20000);
		}
		
		RequestPackage.setUseConfigUrl(UrlBuilder.isOnlineEnv());
	}
	
	protected boolean isCdnUrl(String url){
		// Any URL containing the /cdn/ segment takes the GET-with-parameter route in sendRequest.
		return !TextUtils.isEmpty(url) && url.contains("/cdn/");
	}

	/**
	 * 发送请求
	 * 
	 * @param cfgKey
	 * @param url
	 *            请求url地址
	 * @param method
	 *            请求方法
	 * @param body
	 *            请求参数
	 */
	protected void sendRequest(ConfigKey cfgKey, String url, String method,
			AbstractMessage body, ResponseHandler<?> response) {
		
		
		this.method = method;
		responseHandler = response;
		this.url = url;

		/** 检测网络连接是否正常 */
		if (!DeviceUtils.isNetworkAvailable(context)) {
			// Each early return reports through the handler synchronously, on the calling thread,
			// before any request is made.
			notifyError("似乎没有网络哦", ErrorType.client);
			return;
		}

		/** 不可在主线程发起请求 */
		boolean isMainHttpRequest = (Looper.getMainLooper() == Looper.myLooper());
		if (!AppEnvironment.isMainThreadRequestAllowed() && isMainHttpRequest) {
			InputMethodUtils.handleMainThreadRequest(context);
			notifyError("", ErrorType.client);
			return;
		}

		LogUtils.debug("[request]: " + url);
		if (!URLUtil.isValidUrl(url)) {
			notifyError("url is invalid", ErrorType.client);
			return;
		}else {
				requestStartTime = System.currentTimeMillis();
			//构建参数
				boolean isCdn = isCdnUrl(url);
				if(isCdn){
					// CDN envelopes omit appid, user id, token and device, and carry only version,
					// method, platform and body.
					Scommon.CMessage cmsg = buildCdnRequest(body);
					LogUtils.debug("[request cmsg][" + this.method +"]: "+ cmsg.toString());
					Hashtable<String, Object> params = toParams(cmsg);
					/** 发送异步请求 */
					requestClient.getBinaryAsync(cfgKey, url.trim(), params, new ResponseListener());
				}else {
					Scommon.CMessage cmsg = buildRequest(body);
					LogUtils.debug("[request cmsg][" + this.method +"]: "+ cmsg.toString());
					// This path posts the signed bytes raw instead of Base64-encoding them.
					HttpEntity entity = toHttpEntity(cmsg);
					requestClient.requestAsyncWithEntity(cfgKey, url.trim(), entity, new ResponseListener());
				}
				
			
		}

	}
	
	class ResponseListener implements HttpRequester.BinaryCallback {
		/** onResponse 响应时回调 */
		@Override
		public void onSuccess(int statusCode, byte[] binaryData) {
			requestStartTime  = System.currentTimeMillis() - requestStartTime;
			LogUtils.debug("request time test url:"+url+"  method "+method+" timelong:"+requestStartTime);
			LogUtils.debug("[respone statusCode][" + method + "]: " + statusCode);
			// Any non-200 status or empty body counts as a server error. The else branch re-checks
			// the same conditions, so it always reaches handleResponse.
			if (statusCode != HttpURLConnection.HTTP_OK || binaryData == null ||
					binaryData.length <= 0) {
				LogUtils.debug("[respone fail][" + method + "]: status: " + statusCode
						+", err: binaryData is null or length=0");
				
				notifyError("status:" + statusCode, ErrorType.server);
			} else {
				if (statusCode == HttpURLConnection.HTTP_OK
						&& binaryData.length > 0) {
					LogUtils.debug("[respone content length]: " + binaryData.length);
					handleResponse(binaryData);
				}
			}
		}

		/** onError 请求失败时回调 */
		@Override
		public void onFailure(int status, String errMsg) {
			// Turns a null message into an empty string before passing it on.
			errMsg = (TextUtils.isEmpty(errMsg))? "" : errMsg;
			LogUtils.debug("[respone fail][" + method + "]: status: " + status + ", err: "+ errMsg);
			notifyError(errMsg, ErrorType.server);
		}
	}

	/**
	 * 解析返回结果
	 * 
	 * @param body
	 */
	protected void handleResponse(byte[] body) {
		Scommon.SMessage smsg = null;
		try {
			smsg = Scommon.SMessage.parseFrom(body);
		} catch (Exception e) {
			LogUtils.debug("parse SMessage fail...");
			e.printStackTrace();
			notifyError("parse SMessage fail", ErrorType.server);
			return;
		}
		if (smsg == null) {
			notifyError("parse SMessage fail", ErrorType.server);
		} else {
			LogUtils.debug("[respone url]: " + smsg.getUrl());
			int code = smsg.getCode();
			LogUtils.debug("[respone code][" + method + "]: " + code);
			// Code 0 means success. A missing body is passed on as null, which ResponseHandler
			// turns into an empty message.
			if (code == 0) {
				ByteString bodyData = null;
				if (smsg.hasBody()) {
					bodyData = smsg.getBody();
				}
				if (responseHandler != null) {
					responseHandler.parseResponse(method, bodyData);
				}
			} else {
				String msg = smsg.getMsg();
				LogUtils.debug("[respone msg][" + method + "]: " + msg);
				String clientMsg  = ErrorMessages.getClientMessage(code, msg);
				// For these three codes the message is shown as a toast here, and handlers then
				// receive an empty message.
				if(code == 99 || code == 100 || code == 91){
					ToastUtils.show(context, clientMsg);
					clientMsg = "";
				}
				// Both callbacks fire for a non-zero code: first onFailure, then onErrorCode with
				// the same message.
				notifyError(clientMsg, ErrorType.protocol);
				notifyErrorCode(code, clientMsg, ErrorType.protocol);
			}
		}
	}

	/**
	 * 返回数据为错误
	 * 
	 * @param err
	 *            错误原因
	 */
	private void notifyError(String err, ErrorType type) {
		if (responseHandler != null) {
			responseHandler.onFailure(err, type);
		}
	}

	/**
	 * 返回数据为错误码
	 * 
	 * @param code
	 *            错误码
	 * @param err
	 *            错误原因
	 */
	private void notifyErrorCode(int code, String err, ErrorType type) {
		if (responseHandler != null) {
			responseHandler.onErrorCode(code, err, ErrorType.protocol);
		}
	}

	protected Hashtable<String, Object> toParams(Scommon.CMessage message) {
		// Base64.DEFAULT output includes line breaks, and these end up in the parameter value.
		String data = Base64.encodeToString(encodeMessage(message), Base64.DEFAULT);

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("data", data);

		return params;
	}

	protected HttpEntity toHttpEntity(Scommon.CMessage message) {

		byte[] value = encodeMessage(message);

		ByteArrayInputStream instream = new ByteArrayInputStream(value);

		// For a ByteArrayInputStream, available() is the full remaining length, so the entity
		// length equals the encoded message size.
		InputStreamEntity entity = new InputStreamEntity(instream,
				instream.available());

		return entity;
	}

	/*
	 * 编码CMessage：在 cmessage 编译后的字节数组前加 1 个字节的特征码（此处为1），
	 * 其后拼装 MD5 码的前 7 位，最后是 cmessage 的字节数组
	 */
	private byte[] encodeMessage(Scommon.CMessage message) {
		int encSign = 1;
		byte[] value = message.toByteArray();

		/* 与服务器约定加密的秘钥 */
		byte[] secretKey = "<SIGNING_KEY>".getBytes();

		// The digest covers the message bytes followed by the key bytes, so the receiver can check
		// it only with the same key.
		ByteBuffer key = ByteBuffer.allocate(value.length + secretKey.length);
		key.put(value);
		key.put(secretKey);
		byte[] md5 = Md5Util.md5(key.array()).substring(0,7).getBytes();
		
		// 构造发送的数据;
		ByteBuffer buffer = ByteBuffer.allocate(value.length + md5.length + 1);
		buffer.put((byte) encSign);
		if (1 == encSign) { // 只截取MD5的前7个字符
			buffer.put(md5);
		}
		buffer.put(value);

		return buffer.array();
	}

	/**
	 * 构建请求数据
	 * 
	 * @param request
	 *            请求内容
	 * @return CMessage 构建返回请求内容
	 */
	protected Scommon.CMessage buildRequest(AbstractMessage request) {
		int appid = ConfigManager.getInstance().getInt(ConfigKeys.APP_ID);
		int pid = GlobalUser.getKugouUserId();
		int kid = GlobalUser.getKtvUserId();
		String token = UserSession.getInstance().getToken();
		String device = DeviceUtils.getDeviceLabel(context);
		
		Scommon.CMessage.Builder builder = Scommon.CMessage.newBuilder();
		builder.setAppid(appid);
		//Kugou  ID   大于 0  则使用， 否则使用     KTV  ID
		pid = (pid>0)?pid:kid;
		if (pid > 0) {
			builder.setPid(pid);
			builder.setToken(token);
		}else {
			builder.setPid(-1);
		}
		builder.setVersion(String.valueOf(DeviceUtils.getVersionCode(context)));
		// The envelope's url field carries the method name, not the HTTP URL.
		builder.setUrl(method);
		builder.setPlatform(Scommon.PlatForm.ANDROID);
		builder.setDevice(device);

        if (request != null) {
            LogUtils.debug("[request body][" + method + "]: " + request.toString());
            builder.setBody(request.toByteString());
        }

		Scommon.CMessage cmessage = builder.build();

		return cmessage;
	}
	
	protected Scommon.CMessage buildCdnRequest(AbstractMessage request) {
		Scommon.CMessage.Builder builder = Scommon.CMessage.newBuilder();
		builder.setVersion(String.valueOf(DeviceUtils.getVersionCode(context)));
		builder.setUrl(method);
		builder.setPlatform(Scommon.PlatForm.ANDROID);
		if (request != null) {
			LogUtils.debug("[request body][" + method +"]: "+ request.toString());
			builder.setBody(request.toByteString());
		}
	
		Scommon.CMessage cmessage = builder.build();
	
		return cmessage;
	}
}
