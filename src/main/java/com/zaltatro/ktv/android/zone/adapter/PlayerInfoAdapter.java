/*
 * Shows one user's profile details as a list with a single row, which exists only after setDetail
 * has supplied a non-null detail. getView inflates the layout and wires the contact request button
 * once, then rebinds every field on each call. bindDetails shows each field's row and separator
 * only when the detail holds that field, and counts the shown fields into filledCount. When no
 * field is shown it switches to an empty-state panel whose button differs between host and guest.
 * Guest requests go through login and then sendInfoRequest, which reports the result with a toast
 * and a statistics event.
 */
package com.zaltatro.ktv.android.zone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import android.widget.BaseAdapter;
import com.zaltatro.ktv.android.common.user.KtvPlayerInfoEntity;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.message2.SendMessageRequest;
import com.zaltatro.ktv.android.message2.SendMessageRequest.SendMessageCallback;
import com.zaltatro.ktv.android.zone.activity.EditInformationFragment;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment.ZoneRole;
import com.zaltatro.ktv.android.zone.utils.ZoneInfoUtils;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Player;

public class PlayerInfoAdapter extends BaseAdapter {
	
	private Context context;
	private Player.SPlayerInfoDetail detail;
	/**
	 * Starts as GUEST, so until setZoneType is called every role check takes the guest branch.
	 */
	private ZoneRole zoneType = ZoneRole.GUEST;
	private KtvBaseFragment fragment;
	private KtvPlayerInfoEntity playerInfo;
	
	//填写了多少条信息数据
	private int filledCount = 0;
	
	public PlayerInfoAdapter(Context context, KtvBaseFragment fragment) {
		this.fragment = fragment;
		this.context = context;
	}
	
	public void setDetail(Player.SPlayerInfoDetail detail){
		this.detail = detail;
	}
	
	public void setPlayerInfo(KtvPlayerInfoEntity ktvPlayerInfo) {
		this.playerInfo = ktvPlayerInfo;
	}
	
	/**
	 * filledCount is reset to zero at the start of each bindDetails, so this returns the count
	 * from the most recent bind, and 0 if no row has been bound yet.
	 */
	public int getFilledCount() {
		return filledCount;
	}
	
	public Player.SPlayerInfoDetail getDetail() {
		return detail;
	}

	@Override
	public int getCount() {
		// Returns either 0 or 1. Returning 0 while detail is null keeps getView, and therefore
		// bindDetails, from running without data.
		return this.detail == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setZoneType(ZoneRole zoneType) {
		this.zoneType = zoneType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayerInfoViewHolder holder = null;
		// A recycled view with no tag is inflated again rather than cast, so the holder is never
		// null below.
		if(convertView == null || convertView.getTag() == null){
			holder = new PlayerInfoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ktv_zone_info_detail_layout, null);
			// bindViews fills the holder it is passed; here the new holder passes itself.
			holder.bindViews(holder, convertView);
			// The request button listener is attached only when the view is inflated. It reads
			// zoneType when clicked, so a later setZoneType still applies to it.
			bindRequestButton(holder, convertView);
			convertView.setTag(holder);
			convertView.setVisibility(View.VISIBLE);
		}else{
			holder = (PlayerInfoViewHolder) convertView.getTag();
		}
		// Runs on every call, new or recycled view alike, so the fields always reflect the current
		// detail and zoneType.
		bindDetails(holder);
		return convertView;
	}
	
	private void bindDetails(PlayerInfoViewHolder holder) {
		// Becomes true as soon as any field is shown, and decides below between the detail layout
		// and the no-data panel.
		boolean isShowDetail = false;
		filledCount = 0;
		//年龄
		if(detail.hasAge()){
			isShowDetail = true;
			holder.ageLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_1).setVisibility(View.VISIBLE);
			// Concatenating the age with an empty string turns it into text. Passing the int
			// directly would make setText treat it as a resource id.
			holder.ageText.setText(detail.getAge() + "");
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_1).setVisibility(View.GONE);
			holder.ageLayout.setVisibility(View.GONE);
		}
		//职业
		if(detail.hasOccupation()){
			isShowDetail = true;
			holder.careerLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_6).setVisibility(View.VISIBLE);
			holder.careerText.setText(detail.getOccupation());
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_6).setVisibility(View.GONE);
			holder.careerLayout.setVisibility(View.GONE);
		}
		//单位
		if (detail.hasCompany()) {
			isShowDetail = true;
			holder.companyLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_7).setVisibility(View.VISIBLE);
			holder.companyText.setText(detail.getCompany());
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_7).setVisibility(View.GONE);
			holder.companyLayout.setVisibility(View.GONE);
		}
		//星座
		if (detail.hasConstellation() && !StringUtil.isEmpty(ZoneInfoUtils.getConstellationName(detail.getConstellation(), ""))) {
			isShowDetail = true;
			holder.constellationLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_3).setVisibility(View.VISIBLE);
			holder.constellationText.setText(ZoneInfoUtils.getConstellationName(detail.getConstellation(), getString2(R.string.ktv_edit_information_not_edit)));
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_3).setVisibility(View.GONE);
			holder.constellationLayout.setVisibility(View.GONE);
		}
		//联系方式
		if (detail.hasContact() && !FlagUtils.isFxShown(playerInfo.isFx, playerInfo.showFxIcon)
				&& !FlagUtils.isStar(playerInfo.isStar)) {
			isShowDetail = true;
			// When the contact state's number is 1, everyone sees the contact and the request
			// button is hidden; only the host sees a notice. For any other state, the host still
			// sees the contact with a different notice, while a guest sees a placeholder and the
			// request button.
			if(detail.getContactState().getNumber() == 1){
				holder.contactText.setText(detail.getContact());
				holder.requestButton.setVisibility(View.GONE);
				if(zoneType == ZoneRole.HOST){
					holder.contactNoticeText.setText(context.getResources().getString(R.string.ktv_zone_information_default_contact_host_show_msg));
				} else {
					//游客不需要提示信息了
					holder.contactNoticeText.setText("");
				}
			}else{
				if(zoneType == ZoneRole.HOST){
					holder.contactText.setText(detail.getContact());
					holder.requestButton.setVisibility(View.GONE);
					holder.contactNoticeText.setText(
							context.getResources().getString(R.string.ktv_zone_information_default_contact_host_hide_msg));
				}else{
					holder.contactText.setText("保密");
					holder.requestButton.setVisibility(View.VISIBLE);
					holder.contactNoticeText.setText(
							context.getResources().getString(R.string.ktv_zone_information_default_contact_guest_hide_msg));
				}
			}
			holder.contactLayout.setVisibility(View.VISIBLE);
			holder.contactNoticeText.setVisibility(View.VISIBLE);
			filledCount ++;
		} else {
			holder.contactLayout.setVisibility(View.GONE);
			holder.contactNoticeText.setVisibility(View.GONE);
			// This branch also hides zone_line_1, the separator the age block set earlier. Contact
			// is bound after age, so here that line ends up gone no matter what the age block did.
			holder.detailLayout.findViewById(R.id.zone_line_1).setVisibility(View.GONE);
		}
		//兴趣爱好
		if(detail.hasHobby()){
			isShowDetail = true;
			holder.hobbyLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_9).setVisibility(View.VISIBLE);
			holder.hobbyText.setText(detail.getHobby());
			filledCount ++;
		} else {
			holder.detailLayout.findViewById(R.id.zone_line_9).setVisibility(View.GONE);
			holder.hobbyLayout.setVisibility(View.GONE);
		}
		//家乡
		if(detail.hasCityId() && !StringUtil.isEmpty(ZoneInfoUtils.getCityName(context, detail.getCityId(), ""))) {
			isShowDetail = true;
			holder.hometownText.setText(ZoneInfoUtils.getCityName(context, detail.getCityId(), ""));
			holder.hometownLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_4).setVisibility(View.VISIBLE);
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_4).setVisibility(View.GONE);
			holder.hometownLayout.setVisibility(View.GONE);
		}
		//婚姻状态
		if(detail.hasMaritalStatus() && 
				!detail.getMaritalStatus().equals(Player.MaritalStatus.SECRET)){
			isShowDetail = true;
			holder.marriageText.setText(ZoneInfoUtils.getMaritalStatusName(detail
					.getMaritalStatus().getNumber(),
					getString2(R.string.ktv_edit_information_not_edit)));
			holder.marriageLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_5).setVisibility(View.VISIBLE);
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_5).setVisibility(View.GONE);
			holder.marriageLayout.setVisibility(View.GONE);
		}
		//常去的地方
		if (detail.hasOftenAppear()) {
			isShowDetail = true;
			holder.oftenGoText.setText(detail.getOftenAppear());
			holder.oftenGoLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_10).setVisibility(View.VISIBLE);
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_10).setVisibility(View.GONE);
			holder.oftenGoLayout.setVisibility(View.GONE);
		}
		//学校
		if(detail.hasSchool()){
			isShowDetail = true;
			holder.schoolText.setText(detail.getSchool());
			holder.schoolLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_8).setVisibility(View.VISIBLE);
			filledCount ++;
		}else{
			holder.detailLayout.findViewById(R.id.zone_line_8).setVisibility(View.GONE);
			holder.schoolLayout.setVisibility(View.GONE);
		}
		//个性签名
		if (detail.hasDescr()) {
			isShowDetail = true;
			holder.signText.setText(detail.getDescr());
			holder.signLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.findViewById(R.id.zone_line_11).setVisibility(View.VISIBLE);
			filledCount ++;
		} else {
			holder.detailLayout.findViewById(R.id.zone_line_11).setVisibility(View.GONE);
			holder.signLayout.setVisibility(View.GONE);
		}
		if(isShowDetail){
			holder.noDataLayout.setVisibility(View.GONE);
			holder.detailLayout.setVisibility(View.VISIBLE);
		} else {
			holder.detailLayout.setVisibility(View.GONE);
			holder.noDataLayout.setVisibility(View.VISIBLE);
			// For the host, the empty-state button opens EditInformationFragment.
			if(zoneType == ZoneRole.HOST){
				Drawable drawable = context.getResources().getDrawable(R.drawable.ktv_zone_empty_notice_icon); 
				// setCompoundDrawables draws using the drawable's own bounds, so the bounds are
				// set to the drawable's minimum size; without this the icon would have no size.
				drawable. setBounds(0, 0, drawable. getMinimumWidth(), drawable. getMinimumHeight());
				holder.noDataButton.setText(context.getResources().getString(R.string.ktv_zone_info_host_no_data_btn));
				holder.noDataText.setCompoundDrawables(null, drawable, null, null);
				holder.noDataText.setText(context.getResources().getString(R.string.ktv_zone_info_host_no_data));
				// A new listener is set on each bind and replaces the previous one, so the button
				// matches the latest zoneType branch.
				holder.noDataButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.startFragment(EditInformationFragment.class, null);
					}
				});
			} else {
				Drawable drawable = context.getResources().getDrawable(R.drawable.ktv_list_no_date_drawable); 
				drawable. setBounds(0, 0, drawable. getMinimumWidth(), drawable. getMinimumHeight());
				holder.noDataButton.setText(context.getResources().getString(R.string.ktv_zone_info_guest_no_data_btn));
				holder.noDataText.setText(context.getResources().getString(R.string.ktv_zone_info_guest_no_data));
				holder.noDataText.setCompoundDrawables(null, drawable, null, null);
				holder.noDataButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action is handed to LoginHelper.runAfterLogin, and zoneType is
						// checked again when it runs, so the request is sent only while the role
						// is still GUEST.
						LoginHelper.runAfterLogin(context, new Runnable() {
							@Override
							public void run() {
								if(zoneType == ZoneRole.GUEST){
									// Type 11 is matched to the ktv_request_information event in
									// sendInfoRequest.
									sendInfoRequest(11);
								}
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Sends a message of the given type to playerInfo.playerId. Each callback shows one toast and
	 * logs one event whose value is "1" on success and "0" on failure.
	 */
	private void sendInfoRequest(int mesType){
		SendMessageRequest sendRequest = new SendMessageRequest(context);
		sendRequest.sendMessage(playerInfo.playerId, mesType, new SendMessageCallback() {
			@Override
			public void onSuccess(Boolean message) {
				// A success toast appears only when the result is true and sex is 0 or 1, each
				// with its own string; a false result, or any other sex value such as 2, shows the
				// error toast instead.
				if (message && playerInfo.sex == 0) {
					ToastUtils.show(context, R.string.ktv_zone_send_request_info_message_mu_success);
				} else if (message && playerInfo.sex == 1) {
					ToastUtils.show(context, R.string.ktv_zone_send_request_info_message_gong_success);
				} else {
					ToastUtils.show(context, R.string.ktv_zone_send_request_info_message_error);
				}
				// Types 8, 9 and 11 each map to their own event name. Any other type logs nothing.
				// Only 9 and 11 are sent from this class.
				if (mesType == 8) {
					KtvStatistics.onEvent(context, "ktv_request_truth", "1");
				} else if (mesType == 9) {
					//联系方式 
					KtvStatistics.onEvent(context, "ktv_request_contacts", "1");
				} else if (mesType == 11) {
					//个人信息 
					KtvStatistics.onEvent(context, "ktv_request_information", "1");
				}
			}
			@Override
			public void onFailure(String message, ErrorType type) {
				// Shows the server's message when it is non-empty, and the default error string
				// otherwise.
				if(StringUtil.isEmpty(message)){
					ToastUtils.show(context, R.string.ktv_zone_send_request_info_message_error);
				}else{
					ToastUtils.show(context, message);
				}
				if (mesType == 8) {
					KtvStatistics.onEvent(context, "ktv_request_truth", "0");
				} else if (mesType == 9) {
					//联系方式 
					KtvStatistics.onEvent(context, "ktv_request_contacts", "0");
				} else if (mesType == 11) {
					//个人信息 
					KtvStatistics.onEvent(context, "ktv_request_information", "0");
				}
			}
		});
	}
	
	/**
	 * Shorthand for reading a string resource through the context.
	 */
	private String getString2(int StringResources){
		return context.getResources().getString(StringResources);
	}
	
	private void bindRequestButton(PlayerInfoViewHolder holder, View view) {
		// Attached once per inflated view. The button is visible only in the guest branch for a
		// contact whose state number is not 1, and a click sends a type 9 request after login.
		holder.requestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 索要联系方式
				LoginHelper.runAfterLogin(context, new Runnable() {
					@Override
					public void run() {
						if(zoneType == ZoneRole.GUEST){
							sendInfoRequest(9);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Holds the lookups for one inflated info row, so bindDetails can rebind without searching the
	 * view tree again, except for the separator lines, which it still finds by id on each bind.
	 */
	class PlayerInfoViewHolder{
		
		//个人信息
		View detailLayout;
		
		//没有数据展示
		View noDataLayout;
		TextView noDataText;
		Button noDataButton;
		
		//联系方式
		View contactLayout;
		TextView contactText, contactNoticeText;
		
		//年龄
		View ageLayout;
		TextView ageText;
		
		//星座
		View constellationLayout;
		TextView constellationText;
		
		//婚姻状况
		View marriageLayout;
		TextView marriageText;
		
		//家乡
		View hometownLayout;
		TextView hometownText;
		
		//常去的地方
		View oftenGoLayout;
		TextView oftenGoText;
		
		//职业
		View careerLayout;
		TextView careerText;
		
		//公司
		View companyLayout;
		TextView companyText;
		
		//毕业院校
		View schoolLayout;
		TextView schoolText;
		
		//兴趣爱好
		View hobbyLayout;
		TextView hobbyText;
		
		//个人签名
		View signLayout;
		TextView signText;
		
		//索要联系方式的button
		Button requestButton;
		
		/**
		 * Fills the holder passed as an argument rather than this one. All lookups search the
		 * inflated view, so every id must exist in ktv_zone_info_detail_layout or the matching
		 * field stays null.
		 */
		void bindViews(PlayerInfoViewHolder holder, View view){
			holder.detailLayout = view.findViewById(R.id.ktv_zone_info_detail_layout);
			holder.noDataLayout = view.findViewById(R.id.ktv_zone_no_data_layout);
			holder.noDataText = (TextView) view.findViewById(R.id.ktv_zone_no_data_text);
			holder.noDataButton = (Button) view.findViewById(R.id.ktv_zone_no_data_button);
			
			holder.contactLayout = view.findViewById(R.id.ktv_edit_information_contact_layout);
			holder.contactText = (TextView) view.findViewById(R.id.ktv_edit_information_contact_text);
			holder.contactNoticeText = (TextView) view.findViewById(R.id.ktv_zone_info_contact_notice);
			
			holder.ageLayout = view.findViewById(R.id.ktv_edit_information_age_layout);
			holder.ageText = (TextView) view.findViewById(R.id.ktv_edit_information_age_text);
			
			holder.constellationLayout = view.findViewById(R.id.ktv_edit_information_constellation_layout);
			holder.constellationText = (TextView) view.findViewById(R.id.ktv_edit_information_constellation_text);
			
			holder.hometownLayout = view.findViewById(R.id.ktv_edit_information_hometown_layout);
			holder.hometownText = (TextView) view.findViewById(R.id.ktv_edit_information_hometown_text);
			
			holder.marriageLayout = view.findViewById(R.id.ktv_edit_information_marriage_layout);
			holder.marriageText = (TextView) view.findViewById(R.id.ktv_edit_information_marriage_text);
			
			holder.careerLayout = view.findViewById(R.id.ktv_edit_information_carrer_layout);
			holder.careerText = (TextView) view.findViewById(R.id.ktv_edit_information_carrer_text);
			
			holder.companyLayout = view.findViewById(R.id.ktv_edit_information_company_layout);
			holder.companyText = (TextView) view.findViewById(R.id.ktv_edit_information_company_text);
			
			holder.schoolLayout = view.findViewById(R.id.ktv_edit_information_school_layout);
			holder.schoolText = (TextView) view.findViewById(R.id.ktv_edit_information_school_text);
			
			holder.hobbyLayout = view.findViewById(R.id.ktv_edit_information_favour_layout);
			holder.hobbyText = (TextView) view.findViewById(R.id.ktv_edit_information_favour_text);
			
			holder.oftenGoLayout = view.findViewById(R.id.ktv_edit_information_offten_go_layout);
			holder.oftenGoText = (TextView) view.findViewById(R.id.ktv_edit_information_offten_go_text);
			
			holder.signLayout = view.findViewById(R.id.ktv_edit_information_sign_layout);
			holder.signText = (TextView) view.findViewById(R.id.ktv_edit_information_sign_text);
		
			holder.requestButton = (Button) view.findViewById(R.id.ktv_zone_request_btn);
		}
	}
}
