/*
 * Reuses the parent information-editing fragment but with its own layout, a completion title, a
 * close icon in the title menu and a "next" button. Pressing next passes only when the current
 * user's sex field is 0 or 1. On a pass it stores a per-player true flag in KtvDataStore and
 * closes the page. Otherwise it shows a toast and the page stays open, and swipe-back is disabled
 * so this button or the close icon is the way out.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.framework.service.KtvDataStore;

/**
 * 完善个人信息
 */
public class CompleteInformationFragment extends EditInformationFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ktv_complete_information_activity, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, so the title and menu icon set here are applied after
		// anything the parent sets.
		initCompleteTitle();
		bindNextButton(view);
	}
	
	
	private void bindNextButton(View view){
		view.findViewById(R.id.complete_information_next).setOnClickListener(this);
	}

	private void initCompleteTitle() {
	        getTitleDelegate().setTitle(getResources().getString(R.string.ktv_complete_information_title));
			// The cast requires the title delegate's menu view to be an ImageView, or it throws
			// ClassCastException.
			ImageView rightButton   = (ImageView) getTitleDelegate().getMenuView();
			rightButton.setImageResource(R.drawable.ktv_close_btn);
	}
	
	/**
	 * 不允许滑动返回
	 */
	public boolean canSlide() {
	    return false;
	}
	
	@Override
	public void onClick(View v) {
		// The parent handles its own clicks first; this class only reacts to the next button.
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.complete_information_next) {
			onNextClicked();
		} 
	}

	private void onNextClicked() {
		if (isInfoComplete()) {
			// The key carries the player id so each account keeps its own flag, e.g. playerId 42
			// gives "completeData42".
			KtvDataStore.putBoolean("completeData" + GlobalUser.getCurrentUser().playerId,true);
			finish();
		} else {
			ToastUtils.show(mActivity, getResources().getString(R.string.ktv_complete_information_not_complete));
		}
	}
	
	/**
	 * Only a sex of 0 or 1 counts as complete; any other value keeps the page open with a
	 * toast.
	 */
	private boolean isInfoComplete() {
		return GlobalUser.getCurrentUser().sex == 0 || GlobalUser.getCurrentUser().sex == 1;
	}
	
	

}
