/*
 * Adapts a list of personal messages (proto News.MyMessage) into list rows and turns taps inside a
 * row into callbacks or follow requests. bindMyMessageView fills each row and picks its label and
 * visible buttons from the message's action code. Taps on most child views go through
 * PositionClickListener to the registered OnItemChildClickListener. Follow taps instead call
 * FocusApi and write the new follow status back into dataList. Across rebinds the adapter keeps
 * three pieces of state: one expanded action bar (expandedPosition), a set of replied message
 * times, and a time threshold for the "new" marker.
 */
package com.zaltatro.ktv.android.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.location.ListScrollUtil;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.widget.DrawableCenterTextView;
import com.zaltatro.ktv.android.friend.FocusApi;
import com.zaltatro.ktv.android.message.activity.MyMessageFragment;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.News;
import com.zaltatro.proto.sing.Scommon;

import java.util.HashSet;
import java.util.Set;

/**
 * Row data comes from the ViewHolderAdapter base class, through getItem, getItemAt and dataList.
 */
public class MyMessageAdapter extends ViewHolderAdapter<News.MyMessage> {
	
	/**
	 * Receives row child taps. When it is null, PositionClickListener ignores every tap.
	 */
	private OnItemChildClickListener itemChildClickListener;
	
	/**
	 * Index of the single row whose action bar is open, or -1 when no row is open. Opening a row
	 * replaces the old index, so at most one bar is shown.
	 */
	private int expandedPosition=-1;
	
	private MyMessageFragment fragment;
	private ListView listView;
	/**
	 * Messages with a time strictly greater than this value get the "new" marker. It starts at 0,
	 * so every message with a positive time is marked until setNewMessageThreshold is called.
	 */
	private long newMessageThreshold;
	private ImageLoader imageLoader;
	/**
	 * Holds message times, as decimal strings, for messages already replied to. updateReplyButton
	 * matches on info.getTime(), so two messages with the same time share one replied state.
	 */
	private Set<String> replyMessageIds;
	
	public MyMessageAdapter(MyMessageFragment fragment, ListView listView){
		super(fragment.getActivity());
		this.fragment = fragment;
		this.listView = listView;
		
		// Starts from the set saved under the "replyMessageIds" key, or from an empty set when the
		// store returns null.
		replyMessageIds = KtvDataStore.getStringSet("replyMessageIds");
		if(replyMessageIds==null)
			replyMessageIds = new HashSet<String>();

	}
	
	/**
	 * Marks the message with this time as replied and rebinds all rows so its reply button shows
	 * the replied state. The value is only added to the adapter's set; this method does not write
	 * it back to KtvDataStore.
	 */
	public void addReplyMessageId(long messageTime){
		if(replyMessageIds==null)
			replyMessageIds = new HashSet<String>();
		replyMessageIds.add(String.valueOf(messageTime));	
		notifyDataSetChanged();
	}
	
	public void setImageLoader(ImageLoader kgImageLoader){
		this.imageLoader = kgImageLoader;
	}

	
	public void setItemChildClickListener(OnItemChildClickListener onClickListener){
		this.itemChildClickListener = onClickListener;
	}
	
	/**
	 * Opens the action bar at the given index, or pass -1 to close all bars. The
	 * notifyDataSetChanged call is needed because the expanded state is only applied during
	 * binding.
	 */
	public void setExpandedPosition(int expandLayoutPosition){
		this.expandedPosition = expandLayoutPosition;
		notifyDataSetChanged();
	}

	
	@Override
	public int[] getViewIds() {
		// Gives the child ids fetched with vh.getView during binding. The upload, edit-information
		// and send-theme bar buttons are not listed here; bindMyMessageView finds them with
		// findViewById on every bind.
		return new int[]{R.id.ktv_message_user_img,R.id.ktv_message_user_name,
				R.id.ktv_message_type_text,R.id.ktv_message_reply_btn,R.id.ktv_message_content,
				R.id.ktv_message_down,R.id.ktv_message_item_bar,R.id.ktv_message_opus,
				R.id.ktv_message_item_time,R.id.ktv_message_user_sex,
				R.id.message_item_bar_follow_btn,R.id.message_item_bar_zone_btn,
				R.id.message_item_bar_listen_btn, R.id.message_item_bar_delete_btn,
				R.id.ktv_message_new,R.id.ktv_message_follow_btn,
				R.id.message_item_bar_reply_btn,R.id.ktv_message_multi_action_btn};
	}


	/**
	 * Binds a click to the row index that was current when the row was bound. Because views are
	 * recycled, each bind installs fresh instances.
	 */
	public class PositionClickListener implements View.OnClickListener{
		
		int position=0;
		
		public PositionClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(itemChildClickListener!=null){
				int vid = v.getId();
				// The delete, listen, zone and follow bar buttons clear the expanded index before
				// the callback. No rebind happens here, so the bar only disappears the next time
				// the row is bound. The reply button is not in this list and leaves the bar open.
				if(vid==R.id.message_item_bar_delete_btn||vid==R.id.message_item_bar_listen_btn||
						vid==R.id.message_item_bar_zone_btn||vid==R.id.message_item_bar_follow_btn){
					expandedPosition = -1;
				}
				itemChildClickListener.onItemChildClick(position, v);
			}
		}
	};


	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ktv_my_message_item, null);
	}


	@Override
	public void bindView(int position, View convertView, ViewHolder vh) {
		News.MyMessage info = (News.MyMessage) getItem(position);
		if(info!=null){
			bindMyMessageView(position,vh,info);
		}
	}

	/**
	 * Binding order matters. Per-message text and markers go first, then the follow and reply
	 * button states, then the action switch for visibility, then the listeners, and last the
	 * expanded or collapsed bar. Recycled rows keep old visibilities, so every branch must set
	 * each view it controls.
	 */
	public void bindMyMessageView(final int position,ViewHolder vh,News.MyMessage info){
		
		final int currentPosition = position;
		ImageView headView = (ImageView)vh.getView(R.id.ktv_message_user_img);
		TextView userName = (TextView)vh.getView(R.id.ktv_message_user_name);
		final TextView messageTypeText = (TextView)vh.getView(R.id.ktv_message_type_text);
		TextView content = (TextView)vh.getView(R.id.ktv_message_content);
		ImageView itemDown = (ImageView)vh.getView(R.id.ktv_message_down);
		TextView messageOpus = (TextView)vh.getView(R.id.ktv_message_opus);
		TextView timeText = (TextView)vh.getView(R.id.ktv_message_item_time);
		final LinearLayout itemBar = (LinearLayout)vh.getView(R.id.ktv_message_item_bar);
		final ImageView sexLogo = (ImageView)vh.getView(R.id.ktv_message_user_sex);
		final ImageView newImage = (ImageView)vh.getView(R.id.ktv_message_new);
		Button replyBtn = (Button)vh.getView(R.id.ktv_message_reply_btn);
		Button multiActionBtn = (Button)vh.getView(R.id.ktv_message_multi_action_btn);
		// Hidden by default; only action codes 8, 9 and 11 show it again.
		multiActionBtn.setVisibility(View.GONE);
		final DrawableCenterTextView followBtn = (DrawableCenterTextView)vh.getView(R.id.ktv_message_follow_btn);
		
		final Button barZone = (Button)itemBar.findViewById(R.id.message_item_bar_zone_btn);
		final Button barListen = (Button)itemBar.findViewById(R.id.message_item_bar_listen_btn);
		final Button barDelete = (Button)itemBar.findViewById(R.id.message_item_bar_delete_btn);
		final Button barReply = (Button)itemBar.findViewById(R.id.message_item_bar_reply_btn);
		Button barUpload = (Button)itemBar.findViewById(R.id.message_item_bar_upload_photo_btn);
		Button barEditInformation = (Button)itemBar.findViewById(R.id.message_item_bar_edit_information_btn);
		Button barSendTheme = (Button)itemBar.findViewById(R.id.message_item_bar_send_theme_btn);
		final Button barFollow = (Button)itemBar.findViewById(R.id.message_item_bar_follow_btn);
		
		// These raw focus values are overwritten with 0 or 1 by updateFollowButtons a few lines
		// below. For example, a focus value of 2 ends up as tag 1.
		barFollow.setTag(info.getIsFocus());
		followBtn.setTag(info.getIsFocus());
		
		barUpload.setVisibility(View.GONE);
		barEditInformation.setVisibility(View.GONE);
		barSendTheme.setVisibility(View.GONE);

		final Scommon.PlayerBase playerBase = info.getPlayerBase();
		
		// imageLoader has no null check here, so setImageLoader must be called before any row is
		// bound.
		imageLoader.setDefaultImage(R.drawable.ktv_navigation_user_defaultimg);
		imageLoader.displayImage(UrlUtil.toMediumThumb(playerBase.getHeadImg()),headView);
		userName.setText(playerBase.getNickname());
		messageOpus.setText(context.getString(R.string.ktv_message_item_opus_name,info.getOpusName()));
		com.zaltatro.ktv.android.zone.adapter.ZoneTextHelper.setText(fragment.getActivity(), content, info.getContent());
		timeText.setText(TimeFormatter.formatDate(info.getTime()));
		
		// A sex value of 0 gets the female icon; any other value, including unknown ones, gets the
		// male icon.
		if(playerBase.getSex()==0){
			sexLogo.setImageResource(R.drawable.ktv_female_icon);
		}else{
			sexLogo.setImageResource(R.drawable.ktv_male_icon);
		}
		
		// For example, with a threshold of 1000, a message at time 1500 shows the marker and one
		// at time 1000 does not.
		if(info.getTime()>newMessageThreshold){
			newImage.setVisibility(View.VISIBLE);
		}else{
			newImage.setVisibility(View.GONE);
		}
		
		updateFollowButtons(followBtn,barFollow,info);
		updateReplyButton(replyBtn,info);

		// Stored under ktv_tag_message_action so a click handler can read the action from the
		// button.
		multiActionBtn.setTag(R.id.ktv_tag_message_action,info.getAction());
		//the message action decides which texts and buttons are shown
		switch(info.getAction()){
			// Code 6 is a follow notice. It shows only the follow controls and hides the content,
			// opus line, listen button and reply buttons.
			case 6:
				messageTypeText.setText(R.string.ktv_message_pay_attention_to_you);
				content.setVisibility(View.GONE);
				messageOpus.setVisibility(View.GONE);
				barListen.setVisibility(View.GONE);
				barFollow.setVisibility(View.VISIBLE);
				replyBtn.setVisibility(View.GONE);
				followBtn.setVisibility(View.VISIBLE);
				barReply.setVisibility(View.GONE);
				break;
			// Codes 8, 9 and 11 hide the reply and follow controls and instead show the
			// multi-action button with a fixed label. Each also shows one matching bar button
			// (upload, send theme or edit information) that was hidden at the top of the method.
			// For code 9 the label depends on the sender's sex value, with 0 picking the first
			// string.
			case 8:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.GONE);
				barListen.setVisibility(View.GONE);
				barFollow.setVisibility(View.GONE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.GONE);
				replyBtn.setVisibility(View.GONE);
				multiActionBtn.setVisibility(View.VISIBLE);
				multiActionBtn.setText("上传照片");
				barUpload.setVisibility(View.VISIBLE);
				break;
			case 9:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.GONE);
				barListen.setVisibility(View.GONE);
				barFollow.setVisibility(View.GONE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.GONE);
				replyBtn.setVisibility(View.GONE);
				multiActionBtn.setVisibility(View.VISIBLE);
				multiActionBtn.setText((playerBase.getSex()==0)?"发给她":"发给他");
				barSendTheme.setVisibility(View.VISIBLE);
				break;
			// Code 10 shows the content text only, with no opus, listen, follow, reply or
			// multi-action controls.
			case 10:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.GONE);
				barListen.setVisibility(View.GONE);
				barFollow.setVisibility(View.GONE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.GONE);
				replyBtn.setVisibility(View.GONE);
				break;
			case 11:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.GONE);
				barListen.setVisibility(View.GONE);
				barFollow.setVisibility(View.GONE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.GONE);
				replyBtn.setVisibility(View.GONE);
				multiActionBtn.setVisibility(View.VISIBLE);
				multiActionBtn.setText("修改资料");
				barEditInformation.setVisibility(View.VISIBLE);
				break;
			// Codes 4, 5, 3, 1 and 2 all show the opus line, the listen button and both reply
			// buttons, and they differ only in the label. Codes 5 and 3 also hide the content
			// text.
			case 4:
				messageTypeText.setText(R.string.ktv_message_discuss_your_transmit);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.VISIBLE);
				barListen.setVisibility(View.VISIBLE);
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
			case 5:
				messageTypeText.setText(R.string.ktv_message_praise_your_transmit);
				content.setVisibility(View.GONE);
				messageOpus.setVisibility(View.VISIBLE);
				barListen.setVisibility(View.VISIBLE);
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
			case 3:
				messageTypeText.setText(R.string.ktv_message_praise);
				content.setVisibility(View.GONE);
				messageOpus.setVisibility(View.VISIBLE);
				barListen.setVisibility(View.VISIBLE);
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
			case 1:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.VISIBLE);
				barListen.setVisibility(View.VISIBLE);
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
			case 2:
				messageTypeText.setText(R.string.ktv_message_transmit);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.VISIBLE);
				barListen.setVisibility(View.VISIBLE);
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
			// Code 7 matches the reply layout but hides the opus line while still showing the
			// listen button.
			case 7:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				messageOpus.setVisibility(View.GONE);
				barListen.setVisibility(View.VISIBLE);
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
			// Unknown codes fall back to the reply layout. The opus line and listen button appear
			// only when the message has an opus id.
			default:
				messageTypeText.setText(R.string.ktv_message_say_to_you);
				content.setVisibility(View.VISIBLE);
				if(info.hasOpusId()){
					messageOpus.setVisibility(View.VISIBLE);
					barListen.setVisibility(View.VISIBLE);
				}else{
					messageOpus.setVisibility(View.GONE);
					barListen.setVisibility(View.GONE);
				}
				barFollow.setVisibility(View.GONE);
				replyBtn.setVisibility(View.VISIBLE);
				followBtn.setVisibility(View.GONE);
				barReply.setVisibility(View.VISIBLE);
				break;
		}

		// barFollow and followBtn are left out here on purpose, because they get their own
		// handlers below that start a follow request instead of calling the callback.
		headView.setOnClickListener(new PositionClickListener(position));
		userName.setOnClickListener(new PositionClickListener(position));
		messageOpus.setOnClickListener(new PositionClickListener(position));
		barZone.setOnClickListener(new PositionClickListener(position));
		barListen.setOnClickListener(new PositionClickListener(position));
		barDelete.setOnClickListener(new PositionClickListener(position));
		replyBtn.setOnClickListener(new PositionClickListener(position));
		barReply.setOnClickListener(new PositionClickListener(position));
		multiActionBtn.setOnClickListener(new PositionClickListener(position));
		barUpload.setOnClickListener(new PositionClickListener(position));
		barEditInformation.setOnClickListener(new PositionClickListener(position));
		barSendTheme.setOnClickListener(new PositionClickListener(position));
		
		// The Integer tag holds the current follow status (0 or 1), which followUser sends as the
		// request type. A missing or non-Integer tag means the click is ignored.
		followBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(tag==null||!(tag instanceof Integer)){
					return;
				}
				int focusId = ((Integer)tag).intValue();
				followUser(position,playerBase,focusId,barFollow,followBtn);
			}
		});
		
		barFollow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if(tag==null||!(tag instanceof Integer)){
					return;
				}
				int focusId = ((Integer)tag).intValue();
				followUser(position,playerBase,focusId,barFollow,followBtn);
			}
		});

		// Tapping the open row closes its bar directly, without a rebind. Tapping any other row
		// moves the expanded index, rebinds so the old row closes and this one opens, and then
		// scrolls the list to it.
		itemDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(expandedPosition==currentPosition){
					expandedPosition = -1;
					itemBar.setVisibility(View.GONE);
					itemDown.setImageResource(R.drawable.ktv_zone_opus_item_more_down_selector);
				}else {
					expandedPosition = currentPosition;
					notifyDataSetChanged();
					ListScrollUtil.scrollToPosition(fragment.getActivity(), listView, expandedPosition);
				}
			}
		});
		
		// Applies the stored expanded state on every bind, so a recycled view never keeps another
		// row's open bar.
		if(position==expandedPosition){
			itemBar.setVisibility(View.VISIBLE);
			itemDown.setImageResource(R.drawable.ktv_zone_opus_item_more_up_selector);
		}else{
			itemBar.setVisibility(View.GONE);		
			itemDown.setImageResource(R.drawable.ktv_zone_opus_item_more_down_selector);
		}

	}
	
	private void updateReplyButton(Button replyBtn, News.MyMessage info){
		
		// A message counts as replied when its time string is in replyMessageIds. In that case the
		// button becomes a disabled grey text label; otherwise it is restored to the enabled reply
		// style.
		if(replyMessageIds!=null&&replyMessageIds.contains(String.valueOf(info.getTime()))){
			//已回复
			replyBtn.setText("已回复");
			replyBtn.setEnabled(false);
			replyBtn.setBackgroundColor(Color.TRANSPARENT);
			replyBtn.setTextColor(Color.parseColor("#848484"));
			replyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			replyBtn.setText("回复");
			replyBtn.setEnabled(true);
			replyBtn.setBackgroundResource(R.drawable.ktv_message_reply_selector);
			replyBtn.setTextColor(context.getResources().getColorStateList(R.color.ktv_message_reply_text_selector));
			replyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ktv_message_reply_drawable_selector, 0, 0, 0);
		}
		
	}
	
	
	/**
	 * A focus value of 0 means not followed; any other value is shown as followed. The second
	 * parameter receives the bar follow button, and its label is updated to match.
	 */
	private void updateFollowButtons(DrawableCenterTextView followBtn, Button barReply, News.MyMessage info){
		
		int focusStatus = info.getIsFocus();
		if(focusStatus==0){
			//未关注
			showUnfollowState(followBtn);
			showFollowLabel(barReply);
		}else {
			//已关注
			showFollowedState(followBtn);
			showFollowedLabel(barReply);
		}		
	}
	
	private void showUnfollowState(DrawableCenterTextView followBtn){
		// The tag 0 becomes the request type when this button is clicked.
		followBtn.setTag(0);
		followBtn.setBackgroundResource(R.drawable.ktv_zone_follow_selector);
		followBtn.setText("加关注");
		followBtn.setTextColor(Color.WHITE);
		followBtn.setEnabled(true);
		followBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ktv_zone_follow_drawable_none, 0, 0, 0);
	}
	
	private void showFollowedState(DrawableCenterTextView followBtn){
		// The button is disabled here, so its click handler cannot fire from this state.
		followBtn.setTag(1);
		followBtn.setBackgroundColor(Color.TRANSPARENT);
		followBtn.setText("已关注");
		followBtn.setTextColor(Color.parseColor("#848484"));
		followBtn.setEnabled(false);
		followBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	/**
	 * Sets the bar button's tag to 1, so a click on it sends request type 1 through followUser.
	 */
	private void showFollowedLabel(Button followBtn){
		followBtn.setTag(1);
		followBtn.setText("已关注");
		followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ktv_message_followed, 0, 0);
	}
	
	/**
	 * Sets the bar button's tag to 0, so a click on it sends request type 0 through followUser.
	 */
	private void showFollowLabel(Button followBtn){
		followBtn.setTag(0);
		followBtn.setText("加关注");
		followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ktv_message_follow, 0, 0);
	}
	
	/**
	 * Set this before binding rows so that the "new" markers are computed against the intended
	 * time.
	 */
	public void setNewMessageThreshold(long time){
		this.newMessageThreshold = time;
	}
	
	
	
	/**
	 * The type parameter is the current follow status. Type 0 asks to follow and type 1 asks to
	 * unfollow. On success the row's stored status is flipped and the list is rebound; on failure
	 * a toast is shown and no state changes.
	 */
	private void followUser(final int position,final Scommon.PlayerBase friend,int type,final Button barFollow, final DrawableCenterTextView followBtn){
		final Context mActivity = fragment.getActivity();
		
		//防连续点击
		Object tag = barFollow.getTag(R.id.ktv_view_clickable_tag);
		// The clickable tag is 0 while a request is in flight, so repeated taps do nothing. Only
		// barFollow's tag is checked, but both buttons are set and cleared together.
		if(tag!=null&&tag instanceof Integer&&((Integer)tag).intValue()==0){
			return;
		}
		
		barFollow.setTag(R.id.ktv_view_clickable_tag,0);
		followBtn.setTag(R.id.ktv_view_clickable_tag,0);
		
		final int friendId = friend.getPlayerId();
		int isStar = friend.getIsStar();
		int isFx = friend.getIsFx();
		// Statistics events fire only for follow requests (type 0). The star flag takes priority
		// over the fx flag when both are 1.
		if(isStar==1&&type==0){
			KtvStatistics.onEvent(context, "ktv_star_follow");
		}else if(isFx==1&&type==0){
			KtvStatistics.onEvent(context, "ktv_anchor_follow");
		}
		LogUtils.debug("关注："+type);
		final int focusType = type;
		// The message object itself is captured, not its index, so the right row is found even if
		// the list shifts before the response arrives.
		final News.MyMessage message = getItemAt(position);
		FocusApi fp = new FocusApi(mActivity);
		fp.addFocusEvent("ktv_message_follow");
		fp.requestFocus(friendId, type, new FocusApi.FocusCallback() {
			
			@Override
			public void onSuccess(Friend.SFocus object) {
				barFollow.setTag(R.id.ktv_view_clickable_tag,1);
				followBtn.setTag(R.id.ktv_view_clickable_tag,1);
				
				if(object==null||object.getResult()!=0){
					ToastUtils.show(mActivity,"操作失败");
				}else {
					// An index of -1 means the message has left the list; the status update is
					// then skipped, but the list is still rebound.
					int index = dataList.indexOf(message);
					// An unfollow (type 1) that succeeds stores status 0, and a follow (type 0)
					// stores status 1. The toggle takes effect on the next bind through
					// updateFollowButtons.
					if(focusType==1){
						if(index>=0) updateFocusStatus(index,0);
						notifyDataSetChanged();
						ToastUtils.show(mActivity,"取消关注成功");
					}else{
						if(index>=0) updateFocusStatus(index,1);
						notifyDataSetChanged();
						ToastUtils.show(mActivity,"关注成功");

					}
				}
			}
			
			@Override
			public void onFailure(String msg, ErrorType t) {
				// The clickable tags are reset on both callbacks, so a failed request does not
				// leave the buttons locked. A non-empty server message is shown in place of the
				// default text.
				barFollow.setTag(R.id.ktv_view_clickable_tag,1);
				followBtn.setTag(R.id.ktv_view_clickable_tag,1);
				
				if(focusType==1){
					ToastUtils.show(mActivity,TextUtils.isEmpty(msg)?"取消关注失败":msg);
				}else {
					ToastUtils.show(mActivity,TextUtils.isEmpty(msg)?"关注失败":msg);
				}
			}
		});
		
	}
	
	/**
	 * Protobuf messages cannot be changed in place, so this builds a copy with the new focus value
	 * and replaces the item at that index in dataList.
	 */
	private void updateFocusStatus(int position,int status){
		News.MyMessage myMessage = getItemAt(position);
		News.MyMessage.Builder builder = myMessage.toBuilder();
		builder.setIsFocus(status);
		dataList.set(position, builder.build());
		
	}

	
	/**
	 * Implemented by the host to handle taps on row child views. The view argument lets it branch
	 * on v.getId().
	 */
	public interface OnItemChildClickListener{
		public void onItemChildClick(int position, View view);
	}

}
