/*
 * Shows the signed-in player's detailed profile on one screen and lets each row be edited in
 * place. Once the view exists, a detail request fills playerInfo and every row, using a fallback
 * string when a field is absent or blank. One onClick dispatches by view id: choice rows open
 * small dialogs, free-text rows open EditInfoEditFragment, birthday and hometown open pickers, and
 * the head row starts camera or gallery capture followed by a crop. Detail saves broadcast a
 * change action that this fragment's own receiver hears, which reloads and redraws the profile;
 * nickname, sex and head go through HeadImageCache instead.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.api.profile.DetailInfoUpdater;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoDetailRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.zone.adapter.BirthdayPickerDialog;
import com.zaltatro.ktv.android.zone.adapter.CityPickerDialog;
import com.zaltatro.ktv.android.zone.utils.HeadImageCache;
import com.zaltatro.ktv.android.zone.utils.ZoneImageCapture;
import com.zaltatro.ktv.android.zone.utils.ZoneInfoUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Scommon;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Also serves as the single click listener for every editable row and for the empty view's error
 * text, so every tap on this screen arrives in onClick.
 */
public class EditInformationFragment extends KtvBaseTitleFragment implements
		OnClickListener {

	private LinearLayout headLayout;
	private ImageView headImage;
	private LinearLayout nicknameLayout;
	private TextView nicknameText;
	private LinearLayout sexLayout;
	private TextView sexText;
	private LinearLayout ageLayout;
	private TextView ageText;
	private LinearLayout constellationLayout;
	private TextView constellationText;
	private LinearLayout hometownLayout;
	private TextView hometownText;
	private LinearLayout signLayout;
	private TextView signText;
	private LinearLayout marriageLayout;
	private TextView marriageText;
	private LinearLayout carrerLayout;
	private TextView occupationText;
	private LinearLayout companyLayout;
	private TextView companyText;
	private LinearLayout schoolLayout;
	private TextView schoolText;
	private LinearLayout hobbyLayout;
	private TextView hobbyText;
	private LinearLayout oftenAppearLayout;
	private TextView oftenAppearText;
	private LinearLayout contactLayout;
	private TextView contactText;
	private LinearLayout showDistLayout;
	private TextView showDistText;
	private LinearLayout contactStateLayout;
	private TextView contactStateText;
	private TextView showDistNoticeText;
	/**
	 * Non-null only between registerInfoReceiver and unregisterInfoReceiver; the unregister path
	 * checks it and clears it again.
	 */
	private InfoChangeReceiver infoChangeReceiver;
	/**
	 * Hidden whenever a load fails and made visible again only after a profile arrives, so the
	 * rows never show without data behind them.
	 */
	private View contentView;
	/**
	 * Loading and error overlay; tapping its error text reaches onClick and starts a fresh load.
	 */
	private EmptyLayout emptyView;

	/**
	 * Created in initImageLoader before any view is filled, because fillPlayerInfo loads the head
	 * image through it; cancelled and released in onDestroyView.
	 */
	private ImageLoader imageLoader;

	/**
	 * Last profile received from the server, replaced whole on each successful load. It stays null
	 * until the first load succeeds, and the rows that need current values (distance, marital
	 * status, contact state, hometown, birthday) ignore taps until then.
	 */
	private Player.SPlayerInfoDetail playerInfo;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root view's layout parameters from XML are not
		// resolved against the container.
		return inflater.inflate(
				R.layout.ktv_edit_information_activity, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: the loader must exist before a load result reaches loadHeadImage, and
		// views must be looked up before listeners are bound or setupTitleAndState hides rows.
		initImageLoader();
		initViews(view);
		bindClickListeners();
		setupTitleAndState(view);
		emptyView.showLoading();
		loadPlayerInfo();
		// Registered after the first load is requested, so detail-change broadcasts from later
		// saves trigger reloads for as long as the view lives.
		registerInfoReceiver();
	}

	/**
	 * Asks for the current player's detail record. It runs at start, on a retry tap, and on every
	 * detail-change broadcast; each call builds its own request, and whichever callback arrives
	 * last sets what is shown.
	 */
	private void loadPlayerInfo() {
		GetPlayerInfoDetailRequest request = new GetPlayerInfoDetailRequest(mActivity);
		request.getPlayerInfoDetail(GlobalUser.getCurrentUser().playerId,
				new GetPlayerInfoDetailRequest.GetPlayerInfoDetailCallback() {

					@Override
					public void onSuccess(Player.SPlayerInfoDetail playerDetail) {
						// Stored before the rows are filled, so the dialogs opened later start
						// from the same values the rows display.
						playerInfo = playerDetail;
						emptyView.hideAllView();
						contentView.setVisibility(View.VISIBLE);
						fillPlayerInfo(playerDetail);
					}

					@Override
					public void onFailure(String msg, ErrorType type) {
						// A failure hides the content but leaves playerInfo as it was, so a
						// previously loaded profile can still seed dialogs after a retry.
						showLoadError(msg, type);
					}
				});
	}

	/**
	 * Picks the message from the device's network state rather than from the server reply: a
	 * generic load-failure text when a network is available, a connection-broken text otherwise.
	 */
	private void showLoadError(String msg, ErrorType type) {
		contentView.setVisibility(View.GONE);
		emptyView.hideAllView();
		if(DeviceUtils.isNetworkAvailable(mActivity)) {
			emptyView.setErrorMessage(getResources().getString(
	    			R.string.ktv_zone_loading_data_fail));
		} else {
			emptyView.setErrorMessage(getResources().getString(
	    			R.string.ktv_zone_network_breaked));
		}
    	emptyView.showError();
	}
	
	@Override
	public void onDestroyView() {
		// Unregistering here stops broadcasts sent after destruction from calling loadPlayerInfo
		// against views that no longer exist.
		super.onDestroyView();
		unregisterInfoReceiver();
		releaseImageLoader();
	}

	/**
	 * Text fields need both their has-flag and a non-empty value, otherwise the row shows its
	 * default hint; for example an occupation that is present but empty still shows the default
	 * career text. Numeric and enum fields check only the has-flag and map through ZoneInfoUtils
	 * with a fallback. The nickname is always set directly.
	 */
	private void fillPlayerInfo(Player.SPlayerInfoDetail object) {
		setSexText(object.getSex());
		loadHeadImage(object.getHeadimg());
		Resources res = mActivity.getResources();
		nicknameText.setText(object.getNickname());
		if (object.hasAge()) {
			// Concatenating with an empty string turns the int into text, so an age of 25 becomes
			// "25".
			ageText.setText("" + object.getAge());
		} else {
			ageText.setText(res.getString(R.string.ktv_edit_information_not_edit));
		}
		if (object.hasOccupation()&&!StringUtil.isEmpty(object
				.getOccupation())) {
			occupationText.setText(object.getOccupation());
		} else {
			occupationText.setText(res.getString(R.string.ktv_edit_information_default_carrer));
		}
		if (object.hasCompany()&&!StringUtil.isEmpty(object.getCompany())) {
			companyText.setText(object.getCompany());
		} else {
			companyText.setText(res.getString(R.string.ktv_edit_information_default_company));
		}
		if (object.hasConstellation()) {
			// The constellation lookup gets a literal fallback, while the other lookups below get
			// resource strings.
			constellationText.setText(ZoneInfoUtils.getConstellationName(object.getConstellation(), "未设置"));
		} else {
			constellationText.setText(res.getString(R.string.ktv_edit_information_not_edit));
		}
		if (object.hasContact()&&!StringUtil.isEmpty(object.getContact())) {
			contactText.setText(object.getContact());
		} else {
			contactText.setText(res.getString(R.string.ktv_edit_information_default_contact));
		}
		if (object.hasHobby()&&!StringUtil.isEmpty(object.getHobby())) {
			hobbyText.setText(object.getHobby());
		} else {
			hobbyText.setText(res.getString(R.string.ktv_edit_information_default_favour));
		}
		if (object.hasCityId()) {
			// The city name comes from a lookup by id with the default-city text as fallback, so
			// an unknown id and a missing id read the same.
			hometownText.setText(ZoneInfoUtils.getCityName(mActivity, object.getCityId(), res.getString(R.string.ktv_edit_information_default_city)));
		} else {
			hometownText.setText(res.getString(R.string.ktv_edit_information_default_city));
		}
		if (object.hasMaritalStatus()) {
			// The marital status is passed as its enum number, the same number showMaritalDialog
			// uses to pick the checked option.
			marriageText.setText(ZoneInfoUtils.getMaritalStatusName(object.getMaritalStatus().getNumber(), res.getString(R.string.ktv_edit_information_not_edit)));
		} else {
			marriageText.setText(res.getString(R.string.ktv_edit_information_not_edit));
		}
		if (object.hasOftenAppear()&&!StringUtil.isEmpty(object.getOftenAppear())) {
			oftenAppearText.setText(object.getOftenAppear());
		} else {
			oftenAppearText.setText(res.getString(R.string.ktv_edit_information_default_offer_go));
		}
		if (object.hasSchool()&&!StringUtil.isEmpty(object.getSchool())) {
			schoolText.setText(object.getSchool());
		} else {
			schoolText.setText(res.getString(R.string.ktv_edit_information_default_school));
		}
		if (object.hasDescr()&&!StringUtil.isEmpty(object.getDescr())) {
			signText.setText(object.getDescr());
		} else {
			signText.setText(res.getString(R.string.ktv_edit_information_default_sign));
		}
		if (object.hasShowDist()) {
			// The distance and contact-state rows share one name lookup, both keyed on a
			// secret-type number.
			showDistText.setText(ZoneInfoUtils.getSecretTypeName(object.getShowDist().getNumber(),"未设置"));
		} else {
			showDistText.setText(res.getString(R.string.ktv_edit_information_not_edit));
		}
		if (object.hasContactState()) {
			contactStateText.setText(ZoneInfoUtils.getSecretTypeName(object.getContactState().getNumber(),"未设置"));
		} else {
			contactStateText.setText(res.getString(R.string.ktv_edit_information_not_edit));
		}
	}

	/**
	 * Star accounts, and accounts whose Fx icon is shown, lose the contact, contact-state and
	 * distance rows entirely; the rows keep their listeners but cannot be tapped while gone.
	 */
	private void setupTitleAndState(View view) {
		initTitleBar();
		getTitleDelegate().setTitle(
				getResources().getString(
						R.string.ktv_edit_information_title));
		getTitleDelegate().setMenuVisible(false);
		if (FlagUtils.isStar(GlobalUser.getCurrentUser().isStar)
				|| FlagUtils.isFxShown(GlobalUser.getCurrentUser().isFx,
						GlobalUser.getCurrentUser().showFxIcon)) {
			contactLayout.setVisibility(View.GONE);
			contactStateLayout.setVisibility(View.GONE);
			showDistLayout.setVisibility(View.GONE);
			showDistText.setVisibility(View.GONE);
			showDistNoticeText.setVisibility(View.GONE);
		}
		// Leaves the overlay in its loading state until the first request answers.
		emptyView.hideAllView();
		emptyView.showLoading();
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	/**
	 * The show-distance row gets its listener in initViews, and the age, constellation and
	 * hometown rows are bound here even though their dialogs need playerInfo.
	 */
	private void bindClickListeners() {
		headLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);

		ageLayout.setOnClickListener(this);
		constellationLayout.setOnClickListener(this);

		hometownLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		marriageLayout.setOnClickListener(this);

		carrerLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		hobbyLayout.setOnClickListener(this);

		oftenAppearLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		
		// The error view hands its clicks to onClick, where the empty-text ids trigger a reload.
		emptyView.setErrorViewClickListener(this);

		contactStateLayout.setOnClickListener(this);
	}

	/**
	 * Each editable field pairs a LinearLayout row with a TextView value; the casts fail at
	 * runtime if the layout XML changes these view types.
	 */
	private void initViews(View v) {
		emptyView = (EmptyLayout) v.findViewById(R.id.progress);
		contentView=v.findViewById(R.id.contentView);
		contactStateLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_contact_open_or_not_layout);
		contactStateText = (TextView) v
				.findViewById(R.id.ktv_edit_information_contact_open_or_not_text);
		headLayout = (LinearLayout) v
				.findViewById(R.id.edit_information_head_layout);
		headImage = (ImageView) v
				.findViewById(R.id.edit_information_head_image);
		nicknameLayout = (LinearLayout) v
				.findViewById(R.id.edit_information_nickname_layout);
		nicknameText = (TextView) v
				.findViewById(R.id.edit_information_nickname_text);
		sexLayout = (LinearLayout) v
				.findViewById(R.id.edit_information_sex_layout);
		sexText = (TextView) v
				.findViewById(R.id.edit_information_sex_text);
		ageLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_age_layout);
		ageText = (TextView) v
				.findViewById(R.id.ktv_edit_information_age_text);
		constellationLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_constellation_layout);
		constellationText = (TextView) v
				.findViewById(R.id.ktv_edit_information_constellation_text);
		hometownLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_hometown_layout);
		hometownText = (TextView) v
				.findViewById(R.id.ktv_edit_information_hometown_text);
		signLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_sign_layout);
		signText = (TextView) v
				.findViewById(R.id.ktv_edit_information_sign_text);
		marriageLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_marriage_layout);
		marriageText = (TextView) v
				.findViewById(R.id.ktv_edit_information_marriage_text);
		carrerLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_carrer_layout);
		occupationText = (TextView) v
				.findViewById(R.id.ktv_edit_information_carrer_text);
		companyLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_company_layout);
		companyText = (TextView) v
				.findViewById(R.id.ktv_edit_information_company_text);
		schoolLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_school_layout);
		schoolText = (TextView) v
				.findViewById(R.id.ktv_edit_information_school_text);
		hobbyLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_favour_layout);
		hobbyText = (TextView) v
				.findViewById(R.id.ktv_edit_information_favour_text);
		oftenAppearLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_offten_go_layout);
		oftenAppearText = (TextView) v
				.findViewById(R.id.ktv_edit_information_offten_go_text);
		contactLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_contact_layout);
		contactText = (TextView) v
				.findViewById(R.id.ktv_edit_information_contact_text);
		showDistLayout = (LinearLayout) v
				.findViewById(R.id.ktv_edit_information_show_distance_layout);
		showDistText = (TextView) v
				.findViewById(R.id.ktv_edit_information_show_distance_open_or_close);
		showDistLayout.setOnClickListener(this);
		showDistNoticeText = (TextView) v
				.findViewById(R.id.ktv_edit_information_show_distance_notice_text);
	}

	/**
	 * Dispatches purely by view id. Rows that edit detail fields read playerInfo and do nothing
	 * when it is null; nickname and sex read GlobalUser instead, so they work before any load
	 * succeeds.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Retry path from the error overlay: resets to loading and requests the profile again.
		if (id==R.id.ktv_empty_text
				||id==R.id.ktv_empty_error_text) {
			emptyView.hideAllView();
			emptyView.showLoading();
			loadPlayerInfo();
		} else if (id == R.id.edit_information_head_layout) {
			showHeadDialog();
		} else if (id == R.id.edit_information_nickname_layout) {
			// Prefilled from GlobalUser rather than playerInfo; nicknameRule decides whether OK
			// closes the dialog.
			showEditDialog(
					"修改昵称",
					GlobalUser.getCurrentUser().nickname,
					getResources()
							.getString(
									R.string.ktv_edit_nickname_char_range),
					nicknameRule);
		} else if (id == R.id.ktv_edit_information_show_distance_layout) {
			// Only rows whose dialog shows the current value check for a loaded profile.
			if (playerInfo != null) {
				showShowDistDialog(playerInfo.getShowDist().getNumber());
			}
		} else if (id == R.id.edit_information_sex_layout) {
			showSexDialog(GlobalUser.getCurrentUser().sex);
		} else if (id == R.id.ktv_edit_information_company_layout
				|| id == R.id.ktv_edit_information_contact_layout
				|| id == R.id.ktv_edit_information_favour_layout
				|| id == R.id.ktv_edit_information_offten_go_layout
				|| id == R.id.ktv_edit_information_school_layout
				|| id == R.id.ktv_edit_information_sign_layout
				|| id == R.id.ktv_edit_information_carrer_layout) {
			// The seven free-text rows all go to one editor fragment, told apart by the row id
			// passed along.
			startEditFragment(id);
		} else if (id == R.id.ktv_edit_information_marriage_layout) {
			if (playerInfo != null) {
				showMaritalDialog(playerInfo.getMaritalStatus().getNumber());
			}
		} else if (id == R.id.ktv_edit_information_contact_open_or_not_layout) {
			if (playerInfo != null) {
				showContactStateDialog(playerInfo.getContactState().getNumber());
			}
		} else if (id == R.id.ktv_edit_information_hometown_layout) {
			if (playerInfo != null) {
				final CityPickerDialog dialog = new CityPickerDialog(mActivity);
				dialog.setOnConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the selected city id reaches the update request; the dialog closes
						// after the save is sent, not after it finishes.
						saveCity(-1, dialog.getSelectedCityId());
						dialog.dismissPicker();
					}
				});
				// Preselects the stored city so the picker opens on the current value.
				dialog.setCityId(playerInfo.getCityId());
				dialog.showPicker();
			}
		} else if (id == R.id.ktv_edit_information_age_layout
				|| id == R.id.ktv_edit_information_constellation_layout) {
			if (playerInfo != null) {
				final BirthdayPickerDialog dialog = new BirthdayPickerDialog(mActivity);
				String birthday = playerInfo.getBirthday();
				// With no stored birthday the picker starts at a fixed date; the year-month-day
				// form without zero padding matches what setBirthday accepts here.
				if (birthday == null || birthday.isEmpty()) {
					dialog.setBirthday("1990-1-1");
				} else {
					dialog.setBirthday(birthday);
				}
				dialog.setOnConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Age, constellation and birthday are all read from the picker, but the
						// update request carries only the birthday and the constellation index.
						String age = dialog.getAge();
						String constellation = dialog.getConstellation();
						String birthday = dialog.getBirthday();
						saveBirthday(birthday, age, constellation, id);
						dialog.dismissPicker();
					}
				});
				dialog.showPicker();
			}
		}
	}

	/**
	 * A success broadcasts the detail-change action, which this fragment's receiver turns into a
	 * reload, so the row updates from the server's copy rather than from the picker.
	 */
	private void saveCity(int proId, int cityId) {
		DetailInfoUpdater request = new DetailInfoUpdater(mActivity);
		request.updateCityId(cityId, new DetailInfoUpdater.DetailInfoCallback() {
			
			@Override
			public void onSuccess(Boolean object) {
				mActivity.sendBroadcast(new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
			}
			
			@Override
			public void onFailure(String msg, ErrorType type) {
				showModifyError("修改家乡失败", type);
			}
		});
	}

	/**
	 * The constellation name is turned into an index by ZoneInfoUtils before sending; a success
	 * triggers the same broadcast-and-reload path as the other detail saves.
	 */
	protected void saveBirthday(String birthday, String age, String constellation, int id) {
		DetailInfoUpdater request1 = new DetailInfoUpdater(mActivity);
		int constellationInt=ZoneInfoUtils.getConstellationIndex(constellation);
		request1.updateBirthdayConstellation(birthday, constellationInt, new DetailInfoUpdater.DetailInfoCallback() {
			
			@Override
			public void onSuccess(Boolean object) {
				mActivity.sendBroadcast(new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
			}
			
			@Override
			public void onFailure(String msg, ErrorType type) {
				showModifyError("修改年龄和星座失败", type);
			}
		});
	}

	/**
	 * Bundles what the editor fragment needs for one text field. For the company row, defaultValue
	 * is the stored company (or "" with no profile), hint is the default company text and title is
	 * the company label; the 0 and 40 bounds match those of lengthRule.
	 */
	private void startEditFragment(int id) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("minInput", 0);
		bundle.putInt("maxInput", 40);
		bundle.putString("defaultValue", getCurrentValue(id));
		bundle.putString("hint", getDefaultValue(id));
		bundle.putString("title", getLabel(id));
		bundle.putString("warning", "");
		startFragment(EditInfoEditFragment.class, bundle);
	}

	/**
	 * Returns "" when no profile is loaded or the id is not one of the seven text rows; the ids
	 * are distinct, so at most one branch assigns.
	 */
	private String getCurrentValue(int id) {
		String ret = "";
		if (playerInfo != null) {
			if (id == R.id.ktv_edit_information_carrer_layout) {
				ret = playerInfo.getOccupation();
			}
			if (id == R.id.ktv_edit_information_company_layout) {
				ret = playerInfo.getCompany();
			}
			if (id == R.id.ktv_edit_information_contact_layout) {
				ret = playerInfo.getContact();
			}
			if (id == R.id.ktv_edit_information_favour_layout) {
				ret = playerInfo.getHobby();
			}
			if (id == R.id.ktv_edit_information_offten_go_layout) {
				ret = playerInfo.getOftenAppear();
			}
			if (id == R.id.ktv_edit_information_school_layout) {
				ret = playerInfo.getSchool();
			}
			if (id == R.id.ktv_edit_information_sign_layout) {
				ret = playerInfo.getDescr();
			}
		}
		return ret;
	}

	/**
	 * Returns "" for any id not listed; these are the same strings fillPlayerInfo shows when a
	 * field is blank.
	 */
	private String getDefaultValue(int id) {
		Resources res = mActivity.getResources();
		String ret = "";
		if (id == R.id.ktv_edit_information_carrer_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_carrer);
		}
		if (id == R.id.ktv_edit_information_company_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_company);
		}
		if (id == R.id.ktv_edit_information_constellation_layout) {
			ret = res.getString(R.string.ktv_edit_information_not_edit);
		}
		if (id == R.id.ktv_edit_information_contact_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_contact);
		}
		if (id == R.id.ktv_edit_information_favour_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_favour);
		}
		if (id == R.id.ktv_edit_information_offten_go_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_offer_go);
		}
		if (id == R.id.ktv_edit_information_school_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_school);
		}
		if (id == R.id.ktv_edit_information_sign_layout) {
			ret = res.getString(R.string.ktv_edit_information_default_sign);
		}
		return ret;
	}

	/**
	 * The stored head value is turned into a full image URL first; the default image from
	 * setHeadSize belongs to this loader.
	 */
	private void loadHeadImage(String logoUrl) {
		String url = UrlUtil.toImageUrl(logoUrl);
		imageLoader.displayImage(url, headImage);
	}

	/**
	 * Sex is coded as 0 female and 1 male, with anything else shown as unknown; showSexDialog and
	 * saveSex use the same coding.
	 */
	private void setSexText(int sex) {
		if (sex == 0) {
			sexText.setText(getResources().getString(R.string.ktv_edit_information_fmale));
		} else if (sex == 1) {
			sexText.setText(getResources().getString(R.string.ktv_edit_information_male));
		}else {
			sexText.setText(getResources().getString(R.string.ktv_edit_information_sex_unknow));
		}
	}

	/**
	 * An else-if chain, so exactly one label or "" is returned; the starting "" is only a base for
	 * the concatenation.
	 */
	private String getLabel(int id) {
		String headString = "";
		if (id == R.id.edit_information_nickname_layout) {
			String label = getResources().getString(R.string.ktv_edit_information_nickname);
			headString = headString + label;
		} else if (id == R.id.edit_information_sex_layout) {
			String label = getResources().getString(R.string.ktv_edit_information_sex);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_age_layout){
			String label = getResources().getString(R.string.ktv_edit_information_age);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_company_layout){
			String label = getResources().getString(R.string.ktv_edit_information_company);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_contact_layout){
			String label = getResources().getString(R.string.ktv_edit_information_contact);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_favour_layout){
			String label = getResources().getString(R.string.ktv_edit_information_favour);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_hometown_layout){
			String label = getResources().getString(R.string.ktv_edit_information_hometown);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_offten_go_layout){
			String label = getResources().getString(R.string.ktv_edit_information_offten_go);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_school_layout){
			String label = getResources().getString(R.string.ktv_edit_information_school);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_sign_layout){
			String label = getResources().getString(R.string.ktv_edit_information_sign);
			headString = headString + label;
		}else if(id == R.id.ktv_edit_information_carrer_layout){
			String label = getResources().getString(R.string.ktv_edit_information_carrer);
			headString = headString + label;
		}
		return headString;
	}

	private void initImageLoader() {
		// The second argument names this loader's cache.
		imageLoader = new ImageLoader(mActivity, "ktv_edit_information");
		setHeadSize();
	}

	private void setHeadSize() {
		imageLoader.setDefaultImage(
				R.drawable.ktv_circular_head_size_160);
	}

	private void releaseImageLoader() {
		// Pending loads are cancelled before release so none complete into a destroyed view.
		imageLoader.cancelAll();
		imageLoader.release();
	}

	/**
	 * The OK handler always calls saveNickname, so this dialog only suits the nickname. A value
	 * that fails the rule keeps the dialog open so the user can correct it; dismissal by any route
	 * restores the activity's hidden-keyboard mode.
	 */
	public void showEditDialog(String title, String defaultValue,
			String warningText, final InputRule rule) {
		final Dialog dialog = new Dialog(mActivity,
				R.style.ktv_opus_delete_dialog);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_edit_information_dialog_layout, null);
		final EditText editTextView = (EditText) view
				.findViewById(R.id.info_input);
		final TextView warningTextView = (TextView) view
				.findViewById(R.id.warning_text);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title);
		editTextView.setText(defaultValue);
		// Puts the caret after the prefilled text.
		editTextView.setSelection(editTextView.length());
		warningTextView.setText(warningText);
		Button okButton = (Button) view.findViewById(R.id.ok);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		// Runs once up front so a prefilled value already shows the warning line.
		updateWarning(editTextView, warningTextView, warningText);
		editTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateWarning(editTextView, warningTextView, warningText);
			}
		});
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String info = editTextView.getText().toString();
				// The rule shows its own toast on rejection, so nothing else is shown here.
				if (rule.validate(info)) {
					saveNickname(info);
					dialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				restoreInputMode();
			}
		});
		// Set on the dialog's window before show so the keyboard opens together with the dialog.
		setDialogInputMode(dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}

	// Maps each GB2312 byte to one char, so length() gives the GB2312 byte count
	private String convertEncoding(String text) {
		// On an unsupported charset the result stays "", so every length check sees 0. Example:
		// "ab" plus one Chinese character gives 1+1+2 = 4 bytes, hence length 4.
		String outputStr = "";
		try {
			outputStr = new String(text.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return outputStr;
	}

	/**
	 * Affects only the dialog's window; the activity window is reset separately in
	 * restoreInputMode.
	 */
	private void setDialogInputMode(Dialog dialog) {
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void restoreInputMode() {
		// Uses getActivity(), so this must run while the fragment is still attached.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Both bounds are exclusive: with 0 and 40 a value of 1 to 39 GB2312 bytes passes.
	 */
	private boolean checkLength(String info, int min, int max) {
		String gb2312Str = convertEncoding(info);
		return (gb2312Str.length() > min) && gb2312Str.length() < max;
	}

	/**
	 * The warning depends only on whether there is any text: empty clears text and icon, any input
	 * shows the warning string with its icon, valid or not. Bounds are set because
	 * setCompoundDrawables draws with the drawable's own bounds.
	 */
	private void updateWarning(EditText editText, TextView warningText,
			String warningStr) {
		if (editText.getText().toString().length() == 0) {
			warningText.setText("");
			warningText.setCompoundDrawables(null, null, null, null);
		} else {
			warningText.setText(warningStr);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ktv_edit_information_nickname_warn);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			warningText.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Tapping an option closes the dialog and then saves, with 1 for male and 0 for female; a sex
	 * other than 0 or 1 opens with no option checked.
	 */
	public void showSexDialog(int defaultSex) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_edit_information_sex_dialog_layout, null);
		final Dialog dialog = DialogHelper.showDialog(mActivity, view);
		TextView maleText = (TextView) view.findViewById(R.id.edit_information_male);
		TextView fmaleText = (TextView) view
				.findViewById(R.id.edit_information_fmale);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ktv_edit_information_checked);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (defaultSex == 0) {
			setSelectedOption(fmaleText, maleText, drawable);
		} else if (defaultSex == 1) {
			setSelectedOption(maleText, fmaleText, drawable);
		} else {
			// A null drawable takes the neutral branch of setSelectedOption, clearing both
			// options.
			setSelectedOption(fmaleText, maleText, null);
		}
		view.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		maleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveSex(1);
			}
		});
		fmaleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveSex(0);
			}
		});
	}

	/**
	 * With a drawable, the selected option gets the theme color and the tinted check mark and the
	 * other is reset; without one, both are reset to the plain grey text.
	 */
	private void setSelectedOption(TextView selectedText,
			TextView unSelectedText, Drawable drawable) {
		if (drawable != null) {
			selectedText
					.setTextColor(SkinUtils.getThemeColor());
			unSelectedText.setTextColor(Color.parseColor("#333333"));
			drawable.setColorFilter(SkinUtils.getIconColorFilter());
			selectedText.setCompoundDrawables(null, null, drawable, null);
			unSelectedText.setCompoundDrawables(null, null, null, null);
		} else {
			selectedText.setTextColor(Color.parseColor("#333333"));
			unSelectedText.setTextColor(Color.parseColor("#333333"));
			selectedText.setCompoundDrawables(null, null, null, null);
			unSelectedText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Loads a fresh check drawable for each selected option, so several options never share one
	 * drawable's bounds.
	 */
	private void setOptionChecked(TextView selectedText, boolean selected) {
		if (selected) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ktv_edit_information_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			selectedText
					.setTextColor(SkinUtils.getThemeColor());
			selectedText.setCompoundDrawables(null, null, drawable, null);
		} else {
			selectedText.setTextColor(Color.parseColor("#333333"));
			selectedText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Stored numbers map to options as 0 secret, 1 alone, 2 love, 3 marry; any other number opens
	 * with nothing checked. Each option closes the dialog and saves the matching MaritalStatus.
	 */
	public void showMaritalDialog(int defaultStatus) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_edit_information_marital_status_dialog_layout,
				null);
		final Dialog dialog = DialogHelper.showDialog(mActivity, view);
		TextView secretText = (TextView) view
				.findViewById(R.id.ktv_edit_information_marriage_secret);
		TextView aloneText = (TextView) view
				.findViewById(R.id.ktv_edit_information_marriage_alone);
		TextView loveText = (TextView) view
				.findViewById(R.id.ktv_edit_information_marriage_love);
		TextView marryText = (TextView) view.findViewById(R.id.ktv_edit_information_marriage_marry);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ktv_edit_information_checked);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (defaultStatus == 1) {
			setOptionChecked(aloneText, true);
			setOptionChecked(loveText, false);
			setOptionChecked(marryText, false);
			setOptionChecked(secretText, false);
		} else if (defaultStatus == 2) {
			setOptionChecked(aloneText, false);
			setOptionChecked(loveText, true);
			setOptionChecked(marryText, false);
			setOptionChecked(secretText, false);
		} else if (defaultStatus == 3) {
			setOptionChecked(aloneText, false);
			setOptionChecked(loveText, false);
			setOptionChecked(marryText, true);
			setOptionChecked(secretText, false);
		} else if (defaultStatus == 0) {
			setOptionChecked(secretText, true);
			setOptionChecked(aloneText, false);
			setOptionChecked(loveText, false);
			setOptionChecked(marryText, false);
		} else {
			setOptionChecked(secretText, false);
			setOptionChecked(aloneText, false);
			setOptionChecked(loveText, false);
			setOptionChecked(marryText, false);
		}
		view.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		secretText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveMaritalStatus(Player.MaritalStatus.SECRET);
			}
		});
		aloneText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveMaritalStatus(Player.MaritalStatus.SINGLE);
			}
		});
		loveText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveMaritalStatus(Player.MaritalStatus.INLOVE);
			}
		});
		marryText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveMaritalStatus(Player.MaritalStatus.MARRIED);
			}
		});
	}

	/**
	 * A stored 0 checks hide and a 1 checks show, any other value checks neither; hide saves
	 * PRIVATE and show saves PUBLIC.
	 */
	public void showContactStateDialog(int defaultStatus) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_edit_information_contact_display_dialog_layout,
				null);
		final Dialog dialog = DialogHelper.showDialog(mActivity, view);
		TextView show = (TextView) view
				.findViewById(R.id.ktv_edit_information_fanxing_icon_show);
		TextView hide = (TextView) view
				.findViewById(R.id.ktv_edit_information_fanxing_icon_hide);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ktv_edit_information_checked);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (defaultStatus == 0) {
			setOptionChecked(show, false);
			setOptionChecked(hide, true);
		} else if (defaultStatus == 1) {
			setOptionChecked(show, true);
			setOptionChecked(hide, false);
		}else{
			setOptionChecked(show, false);
			setOptionChecked(hide, false);
		}
		view.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		hide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveContactState(Scommon.SecretType.PRIVATE);
			}
		});
		show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveContactState(Scommon.SecretType.PUBLIC);
			}
		});
	}

	/**
	 * A success broadcasts the detail-change action and the receiver reloads, which refreshes the
	 * contact-state row.
	 */
	protected void saveContactState(Scommon.SecretType contactState) {
		DetailInfoUpdater request = new DetailInfoUpdater(mActivity);
		request.updateContactState(contactState, new DetailInfoUpdater.DetailInfoCallback() {
			
			@Override
			public void onSuccess(Boolean object) {
				mActivity.sendBroadcast(new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
			}
			
			@Override
			public void onFailure(String msg, ErrorType type) {
				showModifyError("修改联系方式保密失败", type);
			}
		});
	}

	/**
	 * Same layout and number mapping as the contact-state dialog: 0 checks hide, 1 checks show,
	 * hide saves PRIVATE and show saves PUBLIC.
	 */
	public void showShowDistDialog(int defaultStatus) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_edit_information_distance_display_dialog_layout,
				null);
		final Dialog dialog = DialogHelper.showDialog(mActivity, view);
		TextView show = (TextView) view
				.findViewById(R.id.ktv_edit_information_show_distance_show);
		TextView hide = (TextView) view
				.findViewById(R.id.ktv_edit_information_show_distance_hide);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ktv_edit_information_checked);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (defaultStatus == 0) {
			setOptionChecked(show, false);
			setOptionChecked(hide, true);
		} else if (defaultStatus == 1) {
			setOptionChecked(show, true);
			setOptionChecked(hide, false);
		}else{
			setOptionChecked(show, false);
			setOptionChecked(hide, false);
		}
		view.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		hide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveShowDist(Scommon.SecretType.PRIVATE);
			}
		});
		show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveShowDist(Scommon.SecretType.PUBLIC);
			}
		});
	}

	/**
	 * A success broadcasts the detail-change action, so the distance row is redrawn from the
	 * reloaded profile.
	 */
	protected void saveShowDist(Scommon.SecretType showDist) {
		DetailInfoUpdater request = new DetailInfoUpdater(mActivity);
		request.updateShowDist(showDist, new DetailInfoUpdater.DetailInfoCallback() {
			
			@Override
			public void onSuccess(Boolean object) {
				mActivity.sendBroadcast(new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
			}
			
			@Override
			public void onFailure(String msg, ErrorType type) {
				showModifyError("修改是否显示距离失败", type);
			}
		});
	}

	/**
	 * A success broadcasts the detail-change action, so the marital row is redrawn from the
	 * reloaded profile.
	 */
	protected void saveMaritalStatus(Player.MaritalStatus maritalStatus) {
		DetailInfoUpdater request = new DetailInfoUpdater(mActivity);
		request.updateMaritalStatus(maritalStatus, new DetailInfoUpdater.DetailInfoCallback() {
			
			@Override
			public void onSuccess(Boolean object) {
				mActivity.sendBroadcast(new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
			}
			
			@Override
			public void onFailure(String msg, ErrorType type) {
				showModifyError("修改情感状态失败", type);
			}
		});
	}

	/**
	 * When the device is offline the fixed no-network text replaces the caller's message;
	 * otherwise the caller's message is shown.
	 */
	private void showModifyError(String msg, ErrorType type) {
		if (!DeviceUtils.isNetworkAvailable(mActivity)) {
			Toast.makeText(mActivity, "修改失败，似乎没有网络哦", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both choices pass this fragment to ZoneImageCapture so the result comes back to this
	 * fragment's onActivityResult, where it is cropped and then uploaded.
	 */
	public void showHeadDialog() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_edit_information_head_dialog_layout, null);
		final Dialog dialog = DialogHelper.showDialog(mActivity, view);
		TextView cameraText = (TextView) view
				.findViewById(R.id.upload_head_select_camera);
		TextView picText = (TextView) view
				.findViewById(R.id.upload_head_select_pic);
		view.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		cameraText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ZoneImageCapture.takePhoto(EditInformationFragment.this, true);
			}
		});
		picText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ZoneImageCapture.pickImage(EditInformationFragment.this, true);
			}
		});
	}

	/**
	 * validate returns true to accept the text; implementations show their own toast when
	 * rejecting.
	 */
	private interface InputRule {

		boolean validate(String info);

	}

	/**
	 * isNicknameValid accepts 3 to 15 GB2312 bytes; on rejection the message is picked in order:
	 * empty, over 15, under 3. For example "ab" is 2 bytes and too short, while eight Chinese
	 * characters are 16 bytes and too long. A value in range made only of spaces is rejected by
	 * the trim check.
	 */
	private InputRule nicknameRule = new InputRule() {

		@Override
		public boolean validate(String info) {
			if (!isNicknameValid(info)) {
				if (StringUtil.isEmpty(info)) {
					ToastUtils
							.show(mActivity,
									R.string.ktv_edit_nickname_not_empty);
				} else if (convertEncoding(info).length() > 15) {
					ToastUtils
							.show(mActivity,
									R.string.ktv_edit_nickname_char_range_more);
				} else if (convertEncoding(info).length() < 3) {
					ToastUtils
							.show(mActivity,
									R.string.ktv_edit_nickname_char_range_less);
				}
				return false;
			} else {
				if(info.trim().length() == 0) {
					ToastUtils
					.show(mActivity,
							R.string.ktv_edit_nickname_can_not_all_space);
					return false;
				}
				return true;
			}
		}
	};

	/**
	 * Exclusive bounds 2 and 16, so 3 to 15 GB2312 bytes are valid; convertEncoding runs once per
	 * comparison.
	 */
	private boolean isNicknameValid(String nickName) {
		if (convertEncoding(nickName).length() > 2
				&& convertEncoding(nickName).length() < 16) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts 1 to 39 GB2312 bytes through checkLength.
	 */
	private InputRule lengthRule = new InputRule() {

		@Override
		public boolean validate(String info) {
			return checkLength(info, 0, 40);
		}
	};

	/**
	 * Non-OK results are ignored, so a cancelled capture or crop changes nothing. Code 11 is
	 * handled as a gallery pick, 12 as a camera capture, and 13 is the crop request that both
	 * start, whose result is uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 11:
				handlePickResult(data);
				break;
			case 12:
				handleCameraResult();
				break;
			case 13:
				uploadHead(getBitmapFromIntent(data));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns null for a missing intent or a failed decode. An action other than "inline-data" is
	 * parsed as a content URI and decoded through MediaStore, with a toast on any exception;
	 * "inline-data" means the bitmap sits in the extras under "data".
	 */
	private Bitmap getBitmapFromIntent(Intent data) {
		Bitmap toUploadBitmap = null;
		if (data==null) {
			return null;
		}
		String action = data.getAction();
		if (TextUtils.isEmpty(action)
				|| !"inline-data".equals(action)) {

			toUploadBitmap = null;
			try {
				toUploadBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(),
						Uri.parse(action));

			} catch (Exception e) {
				ToastUtils.show(mActivity, "头像获取失败");
			}
		} else {
			Bundle bundle = data.getExtras();
			toUploadBitmap = (Bitmap) bundle.get("data");
		}
		return toUploadBitmap;
	}

	private void handleCameraResult() {
		// Crops only when a capture was flagged and its file exists; the flag is cleared after the
		// crop starts, so a repeated result does not crop the same photo twice.
		if (ZoneImageCapture.hasCapture && FileUtil.exists(ZoneImageCapture.capturePath)) {
			Intent intent = ZoneImageCapture.createCropIntent(mActivity);
			intent.setData(Uri.fromFile(new File(ZoneImageCapture.capturePath)));
			startActivityForResult(intent, 13);
			ZoneImageCapture.hasCapture = false;
		}
	}

	private void handlePickResult(Intent data) {
		// The picked image's URI becomes the crop input; a null result starts no crop.
		if (data != null) {
			Intent chooseExit = ZoneImageCapture.createCropIntent(mActivity);
			chooseExit.setData(data.getData());
			startActivityForResult(chooseExit, 13);
		}
	}

	private void uploadHead(Bitmap headBitmap) {
		// A null bitmap from a failed decode is skipped; init is called before every use of the
		// shared cache.
		if (headBitmap != null) {
			HeadImageCache.getInstance().init(mActivity);
			HeadImageCache.getInstance().uploadHeadImage(headBitmap);
		}
	}

	/**
	 * The base-info update takes nickname and sex together, so the current nickname is sent along
	 * unchanged.
	 */
	public void saveSex(int sex) {
		HeadImageCache.getInstance().init(mActivity);
		HeadImageCache.getInstance().updateBaseInfo(GlobalUser.getCurrentUser().nickname, sex);
	}

	/**
	 * The current sex from GlobalUser is sent along so only the nickname changes.
	 */
	public void saveNickname(String nickName) {
		HeadImageCache.getInstance().init(mActivity);
		HeadImageCache.getInstance().updateBaseInfo(nickName, GlobalUser.getCurrentUser().sex);
	}

	/**
	 * Listens for detail changes sent by this fragment's own saves and for base-info changes.
	 */
	private void registerInfoReceiver() {
		infoChangeReceiver = new InfoChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.ktv.action.my_detail_info_change");
		intentFilter.addAction("com.zaltatro.ktv.action.player_base_info_changed");
		registerBroadcastReceiver(infoChangeReceiver, intentFilter);
	}

	/**
	 * Clearing the field makes a second call a no-op.
	 */
	private void unregisterInfoReceiver() {
		if (infoChangeReceiver != null) {
			unregisterBroadcastReceiver(infoChangeReceiver);
			infoChangeReceiver = null;
		}
	}

	/**
	 * 当个人信息变化后，该接收器接收广播
	 */
	private class InfoChangeReceiver extends BroadcastReceiver {

		/**
		 * A detail change reloads the profile. A base-info change is re-sent as a detail change,
		 * which comes back to this same receiver and any other listener for that action, so the
		 * reload here happens on that second delivery.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.ktv.action.my_detail_info_change".equals(action)) {
				loadPlayerInfo();
			} else if ("com.zaltatro.ktv.action.player_base_info_changed"
					.equals(action)) {
				mActivity.sendBroadcast(
						new Intent("com.zaltatro.ktv.action.my_detail_info_change"));
			}
		}
	}
	
}
