/*
 * Lists PlayerBaseEntity rows from a list the caller supplies, and reuses row views through a
 * holder kept in each view's tag. For each row it loads an image from UrlUtil.toMediumThumb
 * applied to the entry's d field, sets the entry's b field as text, and shows at most one badge
 * based on FlagUtils checks.
 */
package com.zaltatro.ktv.android.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import android.widget.BaseAdapter;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.zone.entity.PlayerBaseEntity;

import java.util.List;

public class FansFollowAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * getCount, getItem and getView all read this list directly, so changes to it appear once the
	 * adapter is notified.
	 */
	private List<PlayerBaseEntity> playerList;
	
	private ImageLoader imageLoader;
	
	public FansFollowAdapter(Context context, ImageLoader imageLoader, List<PlayerBaseEntity> playerList){
		this.context = context;
		this.imageLoader = imageLoader;
		this.playerList = playerList;
	}
	
	@Override
	public int getCount() {
		return playerList.size();
	}

	@Override
	public Object getItem(int position) {
		return playerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FansFollowViewHolder holder;
		// Only a new row is inflated and has its child views looked up; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			holder = new FansFollowViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ktv_zone_fans_follow_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.zone_fans_follow_item_head);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.zone_fans_follow_item_nickname);
			holder.fxAuthIcon = convertView.findViewById(R.id.ktv_auth_icon_fx);
			holder.starAuthIcon = convertView.findViewById(R.id.ktv_auth_icon_star);
			convertView.setTag(holder);
		}else{
			holder = (FansFollowViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(UrlUtil.toMediumThumb(playerList.get(position).d), holder.headImage);
		holder.nicknameText.setText(playerList.get(position).b);
		// The star badge takes precedence: when isStar holds for f, the fx check is skipped, so
		// both badges are never visible together. Each branch sets both icons because a recycled
		// row keeps the visibility left by the row it showed before.
		if(FlagUtils.isStar(playerList.get(position).f)){
			holder.starAuthIcon.setVisibility(View.VISIBLE);
			holder.fxAuthIcon.setVisibility(View.GONE);
		}else{
			if(FlagUtils.isFxShown(playerList.get(position).e, playerList.get(position).g)){
				holder.fxAuthIcon.setVisibility(View.VISIBLE);
				holder.starAuthIcon.setVisibility(View.GONE);
			}else{
				holder.fxAuthIcon.setVisibility(View.GONE);
				holder.starAuthIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	class FansFollowViewHolder{
		ImageView headImage;
		TextView nicknameText;
		View fxAuthIcon, starAuthIcon;
	}

}
