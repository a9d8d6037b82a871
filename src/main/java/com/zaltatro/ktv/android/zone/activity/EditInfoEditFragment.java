/*
 * Edits one profile text field whose title, warning, hint, starting text, min/max length and
 * target row id all arrive in the fragment arguments. While typing, input is cut to maxLength and
 * a remaining-character count is shown. On save the text is length-checked, then sent through the
 * DetailInfoUpdater call chosen by the row id. Update callbacks post message 3 or 4 to
 * UpdateHandler: 3 shows a success toast and posts 0 after 500 ms, which broadcasts a change
 * intent, calls the onUpdateDone hook and closes. The soft keyboard is shown on resume and hidden
 * on pause, hide, finish and screen-state changes.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.api.profile.DetailInfoUpdater;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

/**
 *  编辑个人信息,填写编辑个人信息Fragment
 */
public class EditInfoEditFragment extends KtvBaseTitleFragment implements View.OnClickListener {
	
	/**
	 * Created in initViews, so it is null until onViewCreated has run; resume and the update
	 * callbacks both rely on it.
	 */
	public UpdateHandler updateHandler;
	private TextView warningText;
	private EditText editInfo;
	private Button saveButton ;
	private int maxLength;
	private int minLength;
	private String title;
	private String warning;
	private String hint;
	private String defaultValue;
	/**
	 * Holds the layout id of the profile row being edited and picks the update call in submitInfo.
	 */
	private int infoId;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: initViews reads both the bound views and the loaded arguments.
		bindViews(view);
		loadArguments();
		initViews();
		bindClickListener();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.ktv_edit_info_edit_fragment, null);
	}
	
	private void bindClickListener(){
		saveButton.setOnClickListener(this);
	}

	private void bindViews(View view) {
		warningText = (TextView) view.findViewById(R.id.warningText);
		editInfo = (EditText) view.findViewById(R.id.edit_info);
		saveButton = (Button) view.findViewById(R.id.save);
	}
	
	private void loadArguments() {
		// The fragment must be created with an arguments Bundle, since it is read without a null
		// check; missing int keys read as 0.
		Bundle arguments= getArguments();
		title  = arguments.getString("title");
		warning = arguments.getString("warning");
		hint = arguments.getString("hint");
		defaultValue = arguments.getString("defaultValue");
		infoId = arguments.getInt("id");
		minLength = arguments.getInt("minInput");
		maxLength = arguments.getInt("maxInput");
	}
	
	private void initViews() {
		initTitleBar();
	    getTitleDelegate().setTitle(title);
	    getTitleDelegate().setMenuVisible(false);
	        
		// Edittext
		if(warning != null && !warning.equals("")){
			warningText.setText(warning);
		}
		editInfo.setHint(hint);
		editInfo.setText(defaultValue);
		// A no-argument Handler binds to the looper of the creating thread, so messages posted
		// from update callbacks are handled on that thread.
		updateHandler = new UpdateHandler();
		// 剩余的字数提示
		if (warningText != null && (warning == null || warning.equals(""))) {
			// defaultValue is dereferenced here, so it must be non-null when no warning is given;
			// e.g. maxLength 20 and "abc" shows "17字".
			warningText.setText(String.valueOf(maxLength - defaultValue.length()) + "字");
		}
		// 输入栏最大字符限制
		editInfo.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
	
					Editable edt = editInfo.getText();
					int len = edt.length();
					// Over-long input, such as a paste, is cut to the first maxLength characters
					// and the cursor is clamped to the new end. For example, with max 10 and 14
					// characters and the cursor at 14, the text becomes 10 characters with the
					// cursor at 10. setText re-enters this listener, but that pass sees exactly
					// maxLength and does not cut again.
					if (len > maxLength) {
						int selEndIndex = Selection.getSelectionEnd(edt);
						String str = edt.toString();
						// 截取新字符串
						String newStr = str.substring(0, maxLength);
						editInfo.setText(newStr);
						edt = editInfo.getText();
						int newLen = edt.length();
						if (selEndIndex > newLen) {
							selEndIndex = edt.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(edt, selEndIndex);
					}
					// 剩余的字数提示
					if (warningText != null) {
						// This is not gated on warning, so the first edit replaces any warning
						// text with the count.
						warningText.setText(String.valueOf(maxLength - edt.length()) + "字");
					}
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				}
	
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	}
	
	@Override
	protected void onFragmentHidden() {
        super.onFragmentHidden();
		InputMethodUtils.hideSoftInput(getActivity(), editInfo);
	}
	
	@Override
	public void onScreenStateChanged(int screenState) {
	    super.onScreenStateChanged(screenState);
	    // 关闭键盘
	    InputMethodUtils.hideSoftInput(getActivity(), editInfo);
	}
	
	@Override
	public void finish() {
        super.finish();
        InputMethodUtils.hideSoftInput(getActivity(), editInfo);
    }
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		editInfo.requestFocus();
		// Focus is taken at once, while showing the keyboard waits 100 ms on the handler.
		updateHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodUtils.showSoftInput(getActivity(), editInfo);
				}
			}, 100);
	}
	
	@Override
	public void onFragmentPause() {
		// 界面隐藏时隐藏键盘
		InputMethodUtils.hideSoftInput(getActivity(), editInfo);
		// The keyboard is hidden before the base pause logic runs.
		super.onFragmentPause();
	}
	
    /**
     * Both bounds are inclusive: with min 2 and max 10, lengths 2 to 10 pass and anything else
     * shows the matching toast and blocks the submit.
     */
    private boolean validateLength(String text){
        final int length = text.length();
        if(length < minLength){
        	String minString = String.format(getResources().getString(R.string.ktv_edit_information_min_warning), minLength);
        	Toast.makeText(mActivity, minString, Toast.LENGTH_LONG).show();
            return false;
        }else if(length > maxLength){
        	String maxString = String.format(getResources().getString(R.string.ktv_edit_information_max_warning), maxLength);
        	Toast.makeText(mActivity, maxString, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.save) {
			submitInfo();
		} 
	}

	/**
	 * 提交保存
	 */
	private void submitInfo() {
		// The request object is built before validation, but nothing is sent if the check fails.
		DetailInfoUpdater request = new DetailInfoUpdater(mActivity);
		String updateValue = editInfo.getText().toString();
		if (!validateLength(updateValue)) {
			return;
		} 
		// For the age row the text is validated, but no request is sent and no message is posted,
		// so the page stays open.
		if (infoId == R.id.ktv_edit_information_age_layout) {
			// 年龄不提交
		} else if (infoId == R.id.ktv_edit_information_company_layout) {
			// Every branch below uses the same callback shape, posting 3 on success and 4 on
			// failure to the handler rather than touching the UI directly.
			request.updateCompany(updateValue,new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}
					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		} else if (infoId == R.id.ktv_edit_information_contact_layout) {
			request.updateContact(updateValue,new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}
					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		} else if (infoId == R.id.ktv_edit_information_favour_layout) {
			request.updateHobby(updateValue, new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}

					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		} else if (infoId == R.id.ktv_edit_information_offten_go_layout) {
			request.updateOftenAppear(updateValue, new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}

					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		} else if (infoId == R.id.ktv_edit_information_school_layout) {
			request.updateSchool(updateValue, new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}

					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		} else if (infoId == R.id.ktv_edit_information_sign_layout) {
			request.updateDescr(updateValue, new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}

					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		} else if (infoId == R.id.ktv_edit_information_carrer_layout) {
			request.updateOccupation(updateValue, new DetailInfoUpdater.DetailInfoCallback() {
					@Override
					public void onSuccess(Boolean t) {
						updateHandler.sendEmptyMessage(3);
					}

					@Override
					public void onFailure(String msg, ErrorType t) {
						updateHandler.sendEmptyMessage(4);
					}
				});
		}
	}
	
	/**
	 * Message codes: 0 closes after a save, 1 shows an "unchanged value" toast, 3 is success and 4
	 * is failure; this class itself only posts 0, 3 and 4.
	 */
	protected class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Broadcast so other screens can pick up the changed profile details.
					mActivity.sendBroadcast(new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
					onUpdateDone();
					InputMethodUtils.hideSoftInput(mActivity, editInfo);
					finish();
					break;
				case 1:
					// 输入数据与原始数据相同
					Toast.makeText(mActivity, "修改" + title + "失败,输入的" + title + "与现有相同！",Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 修改成功
					Toast.makeText(mActivity, "修改" + title + "成功", Toast.LENGTH_SHORT).show();
					//延时0.5秒发消息
					updateHandler.sendEmptyMessageDelayed(0, 500);
					break;
				case 4:
					//当前网络没有连接
					if(!DeviceUtils.isNetworkAvailable(mActivity)){
						Toast.makeText(mActivity, "修改失败，似乎没有网络哦", Toast.LENGTH_LONG).show();
					} else {
						// 修改失败
						Toast.makeText(mActivity, "修改" + title + "失败", Toast.LENGTH_SHORT).show();
						onUpdateDone();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 修改结束后的回调
	 */
	public void onUpdateDone() {
	}
}
