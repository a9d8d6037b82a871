/*
 * Builds and sends a partial update of the player's profile details as one CUpdateDetailInfo
 * protobuf message. Each public update method raises the flag of one field (birthday and
 * constellation share one method) and passes placeholder values for the rest to updateDetailInfo.
 * updateDetailInfo copies only the flagged fields into the builder, so unflagged fields stay unset
 * in the message instead of being sent with the placeholders. The message goes out through the
 * inherited sendRequest to the address configured under the player-detail key. An anonymous
 * ResponseHandler then relays the Boolean result, or the error text and type, to the caller's
 * callback when one is given.
 */
package com.zaltatro.ktv.android.api.profile;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Player.CUpdateDetailInfo;
import com.zaltatro.proto.sing.Player.MaritalStatus;
import com.zaltatro.proto.sing.Scommon.SecretType;

public class DetailInfoUpdater extends ProtoRequest {
	
	public DetailInfoUpdater(Context context) {
		super(context);
	}
	
	/**
	 * The Boolean the server returns reaches onSuccess unchanged, because the handler in
	 * updateDetailInfo forwards it without inspecting it.
	 */
	public interface DetailInfoCallback extends ResultCallback<Boolean>{}
	
	/**
	 * 更新生日和星座信息
	 * @param birthday 生日
	 * @param constellation 星座
	 * @param callback DetailInfoCallback
	 */
	public void updateBirthdayConstellation(String birthday, int constellation,
			DetailInfoCallback callback){
		// Two flags are raised here, so one request carries both the birthday string and the
		// constellation number. Every other pair has its flag false, so the placeholders -1, null,
		// SECRET and PRIVATE never reach the message.
		updateDetailInfo(true, birthday, true, constellation, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新城市
	 * @param cityId 城市ID
	 * @param callback DetailInfoCallback
	 */
	public void updateCityId(final int cityId, final DetailInfoCallback callback){
		// For example, updateCityId(42, cb) raises only the third flag, so the message sent holds
		// cityId 42 and no other field.
		updateDetailInfo(false, null, false, -1, true, cityId, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新个人简介
	 * @param descr 个人简介
	 * @param callback DetailInfoCallback
	 */
	public void updateDescr(final String descr, final DetailInfoCallback callback){
		// Only the fourth pair is flagged, so the message holds just the description string.
		updateDetailInfo(false, null, false, -1, false, -1, true, descr, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新婚恋状况
	 * @param maritalStatus MaritalStatus
	 * @param callback DetailInfoCallback
	 */
	public void updateMaritalStatus(final MaritalStatus maritalStatus, final DetailInfoCallback callback){
		// The caller's maritalStatus replaces the SECRET placeholder in the fifth pair, and only
		// that pair is flagged.
		updateDetailInfo(false, null, false, -1, false, -1, false, null, true,
				maritalStatus, false, null, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新工作信息
	 * @param occupation 职业
	 * @param callback DetailInfoCallback
	 */
	public void updateOccupation(final String occupation, final DetailInfoCallback callback){
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, true, occupation, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新公司信息
	 * @param company 公司
	 * @param callback DetailInfoCallback
	 */
	public void updateCompany(final String company, final DetailInfoCallback callback){
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, true, company, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新学校信息
	 * @param school 学校
	 * @param callback DetailInfoCallback
	 */
	public void updateSchool(final String school, final DetailInfoCallback callback){
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, true, school, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新个人爱好
	 * @param hobby 个人爱好
	 * @param callback DetailInfoCallback
	 */
	public void updateHobby(final String hobby, final DetailInfoCallback callback){
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, true, hobby,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新常驻地
	 * @param oftenAppear 常驻地
	 * @param callback DetailInfoCallback
	 */
	public void updateOftenAppear(final String oftenAppear, final DetailInfoCallback callback){
		// The tenth pair carries oftenAppear. Because all the value arguments are positional,
		// putting a string in a neighbouring slot would still compile but would set a different
		// field.
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				true, oftenAppear, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新联系方式
	 * @param contact 联系方式
	 * @param callback DetailInfoCallback
	 */
	public void updateContact(final String contact, final DetailInfoCallback callback){
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, true, contact, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更新联系方式的可见性
	 * @param contactState 联系方式的可见性
	 * @param callback DetailInfoCallback
	 */
	public void updateContactState(final SecretType contactState, final DetailInfoCallback callback){
		// This sets the visibility of the contact field as a SecretType. It does not change the
		// contact text, which updateContact sends separately.
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, false, null, true, contactState, false, SecretType.PRIVATE,
				false, SecretType.PRIVATE, callback);
	}
	
	
	/**
	 * 更改我的个人资料 - 是否对外显示距离
	 * @param showDist 是否显示距离
	 * @param callback DetailInfoCallback
	 */
	public void updateShowDist(final SecretType showDist, final DetailInfoCallback callback){
		// The distance setting is passed as a SecretType rather than a boolean, and it travels in
		// the thirteenth pair.
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, true, showDist, false,
				SecretType.PRIVATE, callback);
	}
	
	/**
	 * 更改我是否开启富贵icon
	 * @param showFxIcon 是否显示icon
	 * @param callback DetailInfoCallback
	 */
	public void updateShowFxIcon(final SecretType showFxIcon, final DetailInfoCallback callback){
		// The icon setting is the last flag/value pair, just before the callback.
		updateDetailInfo(false, null, false, -1, false, -1, false, null, false,
				MaritalStatus.SECRET, false, null, false, null, false, null, false, null,
				false, null, false, null, false, SecretType.PRIVATE, false, SecretType.PRIVATE,
				true, showFxIcon, callback);
	}
	
	/**
	 * Arguments come in fixed flag/value pairs, and for each pair the flag alone decides whether
	 * the value is written into the message. The value of an unflagged pair is ignored whatever it
	 * is.
	 */
	public void updateDetailInfo(boolean update_birthday, String birthday,
			boolean update_constellation, int constellation,
			boolean update_cityId, int cityId,
			boolean update_descr, String descr,
			boolean update_maritalStatus, MaritalStatus maritalStatus,
			boolean update_occupation, String occupation,
			boolean update_company, String company,
			boolean update_school, String school,
			boolean update_hobby, String hobby,
			boolean update_oftenAppear, String oftenAppear,
			boolean update_contact, String contact,
			boolean update_contactState, SecretType contactState,
			boolean update_showDist, SecretType showDist,
			boolean update_showFxIcon, SecretType showFxIcon,
			final DetailInfoCallback callback){
		
		// If no flag is raised, the method fails locally with a client error and returns without
		// building a message or touching the network. With a null callback it simply returns.
		if (!update_showFxIcon && !update_birthday && !update_constellation && !update_cityId && !update_descr && !update_maritalStatus && !update_occupation 
				&& !update_company && !update_school && !update_hobby
				&& !update_oftenAppear
				&& !update_contact
				&& !update_contactState
				&& !update_showDist) {
			if (callback != null) {
				callback.onFailure("缺少修改项", ErrorType.client);
			}
			return;
		}
		
		// Each flagged value is set with its generated protobuf setter. A flagged String or enum
		// argument of null would be rejected by those setters, so callers must pass a real value
		// whenever they raise a flag.
		CUpdateDetailInfo.Builder builder = CUpdateDetailInfo.newBuilder();
		if(update_birthday){
			builder.setBirthday(birthday);
		}
		if(update_constellation){
			builder.setConstellation(constellation);
		}
		if(update_cityId){
			builder.setCityId(cityId);
		}
		if(update_descr){
			builder.setDescr(descr);
		}
		if(update_maritalStatus){
			builder.setMaritalStatus(maritalStatus);
		}
		if(update_occupation){
			builder.setOccupation(occupation);
		}
		if (update_company) {
			builder.setCompany(company);
		}
		if (update_school) {
			builder.setSchool(school);
		}
		if (update_hobby) {
			builder.setHobby(hobby);
		}
		if (update_oftenAppear) {
			builder.setOftenAppear(oftenAppear);
		}
		if (update_contact) {
			builder.setContact(contact);
		}
		if (update_contactState) {
			builder.setContactState(contactState);
		}
		if (update_showDist) {
			builder.setShowDist(showDist);
		}
		if (update_showFxIcon) {
			builder.setShowFxIcon(showFxIcon);
		}
		
		// The request address is built from the configured key by buildServerUrl, and the same key
		// also yields the URL name passed along with it.
		ConfigKey cfgKey = KtvUrlKeys.updatePlayerDetailUrl;
		String protoUrl = UrlBuilder.buildServerUrl(cfgKey);
		String urlName = ServerUrls.getUrl(cfgKey);
		// An error-level log line is written only for requests that change the icon setting, and
		// it includes the requested value.
		if (update_showFxIcon) {
			Log.e("主播身份", "正在请求"+showFxIcon);
		}
		// The handler is created with Boolean.class so the response is decoded into the Boolean
		// that the callback receives.
		super.sendRequest(cfgKey, protoUrl, urlName, builder.build(), 
				new ResponseHandler<Boolean>(Boolean.class) {
			
			@Override
			public void onSuccess(Boolean object) {
				// Both relays check for a null callback, so callers may pass null and still have
				// the request sent.
				if(callback != null){
					callback.onSuccess(object);
				}
			}

			@Override
			public void onFailure(String msg, ErrorType errType) {
				if(callback != null){
					callback.onFailure(msg, errType);
				}
			}
		});
	}

}
