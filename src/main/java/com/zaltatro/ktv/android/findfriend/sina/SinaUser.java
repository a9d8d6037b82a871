package com.zaltatro.ktv.android.findfriend.sina;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

/**
 * 新浪微博用户：好友列表里的一行（id、昵称、头像）
 */
public class SinaUser {
	public long id;
	public String nickname;
	public String headImg;

	/**
	 * Reads a user of Weibo's friends lists: id, screen_name and profile_image_url. A missing id
	 * throws, a missing name or picture reads as "".
	 */
	public static SinaUser fromJson(JSONObject json) throws JSONException {
		SinaUser user = new SinaUser();
		user.id = json.getLong("id");
		user.nickname = json.optString("screen_name", "");
		user.headImg = json.optString("profile_image_url", "");
		return user;
	}
}
