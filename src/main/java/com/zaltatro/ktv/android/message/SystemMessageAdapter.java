/*
 * Binds system messages (proto News.SysMessage) into list rows, showing the content text, a
 * formatted time and a "new" marker. Each row's time is compared with lastReadTime, which
 * setLastReadTime must set before binding so that the markers are correct.
 */
package com.zaltatro.ktv.android.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.message.activity.SystemMessageFragment;
import com.zaltatro.proto.sing.News;

public class SystemMessageAdapter extends ViewHolderAdapter<News.SysMessage> {
	
	private SystemMessageFragment fragment;
	private ListView listView;
	/**
	 * Starts at 0, so until it is set, every message with a positive time shows as new.
	 */
	private long lastReadTime;

	
	public SystemMessageAdapter(SystemMessageFragment fragment,ListView listView){
		super(fragment.getActivity());
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public int[] getViewIds() {
		// Only the content, time and marker ids among these are used during binding.
		return new int[]{R.id.ktv_sysmessage_user_img,R.id.ktv_sysmessage_user_name,R.id.ktv_sysmessage_content,
				R.id.ktv_sysmessage_item_time,R.id.ktv_sys_message_new};
	}

	
	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ktv_system_message_item, null);
	}


	@Override
	public void bindView(int position, View convertView, ViewHolder vh) {
		News.SysMessage info = (News.SysMessage) getItem(position);
		if(info!=null){
			bindSysMessageView(position,vh,info);
		}
	}
	
	/**
	 * Rows are recycled, so the marker is explicitly shown or hidden on every bind. The time is
	 * formatted as year-month-day with 24-hour hours, minutes and seconds.
	 */
	public void bindSysMessageView(int position,ViewHolder vh,News.SysMessage info){
		
		TextView messageContent = (TextView)vh.getView(R.id.ktv_sysmessage_content);
		ImageView newImage = (ImageView)vh.getView(R.id.ktv_sys_message_new);
		TextView timeText = (TextView) vh.getView(R.id.ktv_sysmessage_item_time);

		messageContent.setText(info.getContent());
		
		timeText.setText(com.zaltatro.common.utils.DateUtil.format("yyyy-MM-dd HH:mm:ss", info.getTime()));
		
		
		// A strictly greater comparison is used, so a message whose time equals lastReadTime
		// counts as read.
		if(info.getTime()>lastReadTime){
			newImage.setVisibility(View.VISIBLE);
		}else{
			newImage.setVisibility(View.GONE);
		}
	}
	
	public void setLastReadTime(long timestamp){
		this.lastReadTime = timestamp;
	}
}
