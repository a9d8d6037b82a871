/*
 * A share dialog that shows channel items in a ViewPager and sends the attached ShareContent
 * through ShareEntry when one is picked. The forward flag picks the item group, withKg when false
 * and all when true, the latter also wiring the page indicator. After a success from either the WX
 * callback or the ShareListener it also triggers a request that records the forward for the opus.
 * setShareModel must be called before a channel item is chosen, because those branches read
 * shareModel. onShareComplete runs the chosen item and then dismisses the dialog.
 */
package com.zaltatro.ktv.android.share.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.share.channel.CancelMessage;
import com.zaltatro.common.share.channel.CompleteMessage;
import com.zaltatro.common.share.channel.ErrorMessage;
import com.zaltatro.common.share.channel.ShareListener;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.dialog.BaseCommentDialog;
import com.zaltatro.ktv.android.common.emotion.CirclePageIndicator;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.forward.ForwardOpusProtocol;
import com.zaltatro.ktv.android.share.ShareContent;
import com.zaltatro.ktv.android.share.entry.KTVWXEventHandler;
import com.zaltatro.ktv.android.share.entry.ShareEntry;
import com.zaltatro.ktv.statistics.KtvStatistics;

public class ShareDialog extends BaseCommentDialog implements View.OnClickListener, ShareItemGrid.ItemClickListener {
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private shareViewPageAdapter pagerAdapter;
	private Context context;
	private ItemSelectListener itemListener;
	private ShareContent shareModel;
	private ShareEntry shareEntry;
	/**
	 * Fixed at construction; it decides the item group and whether successful shares are reported
	 * through forwardOpusCount.
	 */
	private final boolean forward;

	public interface ItemSelectListener {
		public void onSelect(int flag);
	}

	/**
	 * Passed to ShareEntry for both WX items; cancel is silent, failure toasts, and success toasts
	 * and, in forward mode, reports the forward.
	 */
	private KTVWXEventHandler.WXEventCallback wxCallback = new KTVWXEventHandler.WXEventCallback() {

		@Override
		public void onSuccess() {
			ToastUtils.show(
					context,
					R.string.ktv_share_success);
			if (forward) {
				forwardOpusCount();
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onAuthDenied() {
			ToastUtils.show(context,
					R.string.ktv_share_fail);
		}
	};

	/**
	 * Used by the QQ, QZone and image channels; it treats CompleteMessage as success and
	 * ErrorMessage as failure, with the same toasts and forward report as wxCallback.
	 */
	private ShareListener shareListener = new ShareListener() {

		@Override
		public void onCancel(CancelMessage cancleMsg) {

		}

		@Override
		public void onComplete(CompleteMessage completeMsg) {
			ToastUtils.show(
					context,
					R.string.ktv_share_success);
			if (forward) {
				forwardOpusCount();
			}
		}

		@Override
		public void onError(ErrorMessage errorMsg) {
			ToastUtils.show(context,
					R.string.ktv_share_fail);
		}
	};

	public ShareDialog(Activity context, boolean forward, ItemSelectListener pCallBack) {
		super(context);
		this.context = context;
		itemListener = pCallBack;
		shareEntry = new ShareEntry(this.hostActivity);
		this.forward = forward;
		viewPager = (ViewPager) findViewById(R.id.share_viewpager);
		indicator = (CirclePageIndicator) findViewById(R.id.share_indicator);

		indicator.setFillColor(SkinUtils.getThemeColor());

		if (!forward) {
			pagerAdapter = new shareViewPageAdapter(this.context,
					ShareItemGroup.withKg, this);
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter = new shareViewPageAdapter(this.context,
					ShareItemGroup.all, this);
			viewPager.setAdapter(pagerAdapter);
			indicator.setViewPager(viewPager);
		}
		bindCloseButton();
	}

	/**
	 * sm must not be null. The opus's share link is derived from the opus id and written into the
	 * model itself.
	 */
	public void setShareModel(ShareContent sm) {
		sm.setUrl(UrlUtil.buildShareUrl(sm.getOpusId()));
		this.shareModel = sm;
	}

	private void bindCloseButton() {
		findViewById(R.id.close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_btn) {
			this.dismiss();
		}
	}

	/**
	 * Item ids map to actions: 2 chat and 3 timeline through shareWebpage, 6 image share, 4 QQ, 5
	 * QZone, 1 goes to itemListener, 7 copies the share URL, and any other id does nothing. Items
	 * 2 to 6 log a statistics event before sharing.
	 */
	public void onItemSelected(int itemId) {
		if (itemId == 2) {
		    KtvStatistics.onEvent(context, "ktv_share_weixin");
			shareEntry.shareWebpage(false, shareModel, wxCallback);
		} else if (itemId == 3) {
		    KtvStatistics.onEvent(context, "ktv_share_friend");
			shareEntry.shareWebpage(true, shareModel, wxCallback);
		} else if (itemId == 6) {
		    KtvStatistics.onEvent(context, "ktv_share_sina");
			shareEntry.shareImage(shareModel, shareListener);
		} else if (itemId == 4) {
		    KtvStatistics.onEvent(context, "ktv_share_qq");
			shareEntry
					.shareViaQq(shareModel, shareListener);
		} else if (itemId == 5) {
		    KtvStatistics.onEvent(context, "ktv_share_qqzone");
			shareEntry.shareViaKg(shareModel, shareListener);
		} else if (itemId == 1) {
			if (itemListener != null) {
				itemListener.onSelect(itemId);
			}
		}else if(itemId == 7){
			// Copies only when a model is set and its share URL is non-empty; otherwise it just
			// logs.
			if (shareModel != null && !TextUtils.isEmpty(shareModel.getShareUrl())) {
				ClipboardManager cbm = (ClipboardManager) hostActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(shareModel.getShareUrl());
				ToastUtils.show(hostActivity, "复制链接成功");
				LogUtils.debug("share item copy click url is:"+shareModel.getShareUrl());
				KtvStatistics.onEvent(hostActivity,"ktv_copy_url");
			}else{
				LogUtils.debug("share item copy click url is empty");
			}
		}
	}

	@Override
	protected boolean isAnimationEnabled() {
		return false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ktv_share_dialog, null);
	}

	@Override
	public void onShareComplete(ShareItem result) {
		// Runs the chosen item, then dismisses in every case, including item 1 and unknown ids.
		onItemSelected(result.getId());
		// 关闭弹框
		dismiss();
	}
	
	/**
	 * Reports the forward using the opus id and share key; the result is only logged, and nothing
	 * is sent when no model was set.
	 */
	private void forwardOpusCount(){
		LogUtils.debug("forwardOpusCount");
		if (shareModel != null) {
			ForwardOpusProtocol fp = new ForwardOpusProtocol(hostActivity);
			fp.request(shareModel.getOpusId(), shareModel.getShareKey(), new ForwardOpusProtocol.Callback() {
				
				@Override
				public void onSuccess(Boolean object) {
					LogUtils.debug("forwardOpusCount success");
				}
				
				@Override
				public void onFailure(String erroInfo, ErrorType errorType) {
					LogUtils.debug("forwardOpusCount fail:"+erroInfo);
				}
			});
		}
	}
}
