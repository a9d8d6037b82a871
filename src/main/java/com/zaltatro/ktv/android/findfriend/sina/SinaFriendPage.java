/*
 * Turns a JSON friend-list page into a SinaFriendPage holding its cursor and count values plus two
 * parallel lists built from the same users array. fromJsonString parses the text and delegates to
 * fromJson, turning any JSONException into a null result.
 */
package com.zaltatro.ktv.android.findfriend.sina;

import com.zaltatro.proto.sing.Friend;

import java.util.ArrayList;
import java.util.List;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class SinaFriendPage {
	public int nextCursor;
	public int previousCursor;
	public int totalNumber;
	/**
	 * 好友列表信息
	 */
	public List<SinaUser> users;
	public List<Friend.OpenUser> openUsers;
	
	public static SinaFriendPage fromJsonString(String jsonstr){
		try {
			JSONObject json = new JSONObject(jsonstr);
			return fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static SinaFriendPage fromJson(JSONObject json) throws JSONException{
		if(json==null){
			return null;
		}
		SinaFriendPage result = new SinaFriendPage();
		// Missing paging fields fall back to 0 through optInt.
		result.nextCursor = json.optInt("next_cursor",0);
		result.previousCursor = json.optInt("previous_cursor",0);
		result.totalNumber = json.optInt("total_number",0);
		// Unlike the optInt reads, a missing users key makes getJSONArray throw, so fromJsonString
		// returns null for such input.
		JSONArray usersJson = json.getJSONArray("users");
		// An empty array leaves users and openUsers null rather than empty, so callers must check
		// for null.
		if (null != usersJson && usersJson.length() > 0) {
			List<SinaUser> users=new ArrayList<SinaUser>();
			List<Friend.OpenUser> openUsers=new ArrayList<Friend.OpenUser>();
			for (int i = 0, j = usersJson.length(); i < j; i++) {
				JSONObject row = usersJson.getJSONObject(i);
				SinaUser user = SinaUser.fromJson(row);
				users.add(user);
				// Each OpenUser mirrors the SinaUser at the same index, with the numeric id turned
				// into the open id string.
				Friend.OpenUser.Builder builder=Friend.OpenUser.newBuilder();
				builder.setHeadimg(user.headImg);
				builder.setNickname(user.nickname);
				builder.setOpenId(String.valueOf(user.id));
				openUsers.add(builder.build());
			}
			
			result.users=users;
			result.openUsers=openUsers;
		}
		return result;
	}
}
