/*
 * Turns a successful response body into a protobuf message of the class given at construction,
 * then reports it through onSuccess or onFailure. When the class is Boolean, only success matters
 * and no body is read. Parsing and empty-message creation call the class's static
 * parseFrom(ByteString) and newBuilder methods by reflection, so T must be a generated message
 * class or Boolean.
 */
package com.zaltatro.ktv.android.request;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.zaltatro.common.utils.LogUtils;

import java.lang.reflect.Method;

public abstract class ResponseHandler<T> {
	
	protected Class<T> entityClass = null;
	
	public ResponseHandler(Class<T> entityClass){
		this.entityClass = entityClass;
	}
	
	@SuppressWarnings("unchecked")
	public void parseResponse(String method, ByteString bodyData) {
		if (entityClass == Boolean.class) {
			LogUtils.debug("[respone body]: true");
			onSuccess((T) Boolean.TRUE);
		} else {
			Object obj = null;
			if (bodyData == null) {
				// A null body yields the default instance, a message with all fields unset,
				// instead of an error.
				obj = createEmptyInstance();
				if (obj != null) {
					onSuccess((T) obj);
					return;
				}
			}
			//解析数据
			String errMag = null;
			try {
				Method parseMethod = entityClass.getMethod("parseFrom", ByteString.class);
				obj = parseMethod.invoke(entityClass, bodyData);
			} catch (Exception e) {
				e.printStackTrace();
				errMag = e.getMessage();
			}
			// A failed reflective call leaves obj null, and its exception message goes into the
			// failure text.
			if (obj != null) {
				LogUtils.debug("[respone body][" + method + "]: " + obj.toString());
				onSuccess((T) obj);
			} else {
				String failMsg = "parseContect err: " + errMag;
				onFailure(failMsg, ErrorType.server);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private T createEmptyInstance(){
		Object obj = null;
		try {
            Method buildMethod = entityClass.getMethod("newBuilder");
            Message.Builder builder = (Message.Builder) buildMethod.invoke(entityClass);
            obj = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) obj;
	}
	
	public abstract void onSuccess(T data);
	
	public abstract void onFailure(String err, ErrorType type);
	
	/**
	 * Does nothing by default; ProtoRequest calls it after onFailure for non-zero server codes.
	 */
	public void onErrorCode(int errCode, String err, ErrorType type) {

	}
}
