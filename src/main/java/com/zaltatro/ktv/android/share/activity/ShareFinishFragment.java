/*
 * Shows the screen after a share has finished, with more share targets, a copy-link item and
 * navigation buttons. onViewCreated runs initViews, initData and bindClickListeners in that order:
 * the title needs titleText, and the grid adapter must exist before it is attached. The arguments,
 * which onNewBundle can replace, supply songInfo, opusid and share_item_id. Tapping a grid item
 * calls performShare, which copies a listen URL for item 7 and hands every other id to
 * ShareManager. Back and the finish button open the user's ZoneFragment, and the goto button opens
 * the song's detail page.
 */
package com.zaltatro.ktv.android.share.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.share.ShareManager;
import com.zaltatro.ktv.android.share.widget.ShareItem;
import com.zaltatro.ktv.android.share.widget.ShareItemAdapter;
import com.zaltatro.ktv.android.song.activity.SongDetailFragment;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.proto.sing.song.Songs;

/**
 * 分享完成的界面
 */
public class ShareFinishFragment extends KtvBaseTitleFragment implements ShareItemAdapter.OnItemClickListener{

    /**
     * Starts as getArguments() and is replaced by onNewBundle; performShare reads opusid from here
     * and passes the bundle to ShareManager.
     */
    private Bundle arguments;
    private SongInfo songInfo;
    private TextView titleText;
    private ShareItemAdapter shareAdapter;
    private ShareManager shareHelper;
    private GridView gridView;

    @Override
    public boolean hasMenu() {
        return false;
    }

    public boolean canSlide() {
        return false;
    }
	
	@Override
	public void onNewBundle(Bundle data) {
		super.onNewBundle(data);
		// titleText is null until initViews runs, so a bundle that arrives before then leaves the
		// fields and the title unchanged.
		if (titleText != null && data != null) {
		    arguments = data;
		    songInfo = (SongInfo) data.getParcelable("songInfo");
		    int shareItemId = data.getInt("share_item_id");
		    setTitleByItem(shareItemId);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.ktv_share_finish_layout, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    initViews(view);
        initData();
        bindClickListeners(view);
	}
    
    /**
     * The title is set right after titleText is found, because setTitleByItem dereferences it.
     */
    private void initViews(View rootView) {
        titleText = (TextView) rootView
                .findViewById(R.id.ktv_ktv_title_text);
        int shareItemId = getArguments().getInt("share_item_id");
        setTitleByItem(shareItemId);
    }

    /**
     * Ids 2, 3, 4, 5 and 6 each select their own title string; any other id, including 0, 1 and 7,
     * gets the generic edit title.
     */
    private void setTitleByItem(int share_item_id) {
        if(share_item_id == 2) {
            titleText.setText(R.string.ktv_share_weixin_edit_title);
        } else if(share_item_id == 3) {
            titleText.setText(R.string.ktv_share_weixin_friend_edit_title);
        } else if(share_item_id == 5) {
            titleText.setText(R.string.ktv_share_qqzone_edit_title);
        } else if(share_item_id == 4) {
            titleText.setText(R.string.ktv_share_qq_edit_title);
        } else if(share_item_id == 6) {
            titleText.setText(R.string.ktv_share_sina_weibo_edit_title);
        }else {
            titleText.setText(R.string.ktv_share_edit_title);
        }
    }

    private void initData() {
        arguments = getArguments();
        songInfo = (SongInfo) arguments.getParcelable("songInfo");
        // loadItems fills the adapter before bindClickListeners attaches it to the grid.
        shareAdapter = new ShareItemAdapter(mActivity);
        shareAdapter.setOnItemClickListener(this);
        shareAdapter.loadItems();
        // The publish callbacks do nothing here, because this screen only calls share and never
        // submitShare.
        initShareHelper();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ktv_share_title_back
                    || v.getId() == R.id.ktv_share_finish_btn) {
                goToZone();
            } else if (v.getId() == R.id.ktv_share_goto_btn && songInfo != null) {
            	// A song id above 1000000000 shows a toast saying the accompaniment comes from the
            	// network and has no single-song ranking, instead of opening the detail page.
            	if(songInfo.getSongId() > 1000000000){
            		ToastUtils.show(mActivity,"网络来源的伴奏，暂无单曲排行");
            	} else {
            		replaceFragment(SongDetailFragment.class,
                            SongDetailFragment.createArguments(toSongProto(songInfo)));
            	}
            }
        }
    };

    private void initShareHelper() {
        shareHelper = new ShareManager(getActivity(),this,new ShareManager.ShareCallback() {
            @Override
            public void onPublished(long opusId) {

            }

            @Override
            public void onPublishFailed() {
            }
        });
    }

    private void goToZone() {
        Bundle b = new Bundle();
        // Opens the zone of the logged-in user, whose id comes from GlobalUser.
        b.putInt("zone_player_id", GlobalUser.getKtvUserId());
        b.putBoolean("flag_new_instance", true);
        b.putBoolean("replace_open_fragment", true);
        replaceFragment(ZoneFragment.class, b);
    }

    private void bindClickListeners(View rootView) {
        rootView.findViewById(R.id.ktv_share_title_back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ktv_share_finish_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ktv_share_goto_btn).setOnClickListener(clickListener);
        gridView = (GridView) rootView.findViewById(R.id.girdview);
        gridView.setAdapter(shareAdapter);
    }

    private void performShare(int shareItemId) {
        // Item 7 copies a link instead of sharing: opusid 42 gives baseUrl +
        // "/web/cdn/opus/listen?opusId=42", which is put on the clipboard, then a toast, a log
        // line and a statistics event follow.
        if (shareItemId == 7) {
            if (arguments != null) {
            	String shareUrl = KtvPaths.baseUrl + "/web/cdn/opus/listen?opusId=" + arguments.getLong("opusid");
            	ClipboardManager cbm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            	cbm.setText(shareUrl);
                ToastUtils.show(mActivity,"复制链接成功");
                LogUtils.info("share item copy click url is:" + shareUrl);
                //复制链接的统计
                KtvStatistics.onEvent(mActivity, "ktv_copy_url");
            } else {
            	 LogUtils.info("share item copy click url is empty");
            }
        } else {
            // Every other id goes to ShareManager with the current bundle; a null songInfo shares
            // an empty song name.
            shareHelper.setBundle(arguments);
            shareHelper.share(mActivity, songInfo != null ? songInfo.getSongName() : "", arguments.getLong("opusid"),true, shareItemId, null);
        }
        
    }

    /**
     * Copies SongInfo into the Songs.Song proto that SongDetailFragment.createArguments takes; the
     * string fields are set only when non-null because protobuf builders reject null strings.
     */
    private Songs.Song toSongProto(SongInfo songInfo) {
        Songs.Song.Builder builder = Songs.Song.newBuilder();
        builder.setSongId(songInfo.getSongId());
        builder.setSongName(songInfo.getSongName());
        builder.setSingerId(songInfo.getSingerId());
        if (songInfo.getSingerName() != null) {
            builder.setSingerName(songInfo.getSingerName());
        }
        if(songInfo.getSingerImg() != null){
            builder.setSingerImg(songInfo.getSingerImg());
        }
        builder.setPlayTime(songInfo.getPlayTime());
        if (songInfo.getHashKey() != null) {
            builder.setHashKey(songInfo.getHashKey());
        }
        builder.setIsAccompany(songInfo.getIsAccompany());
        builder.setIsFavorite(songInfo.getIsFavorite());
        builder.setHasScore(songInfo.getHasScore());
        builder.setHasOriginal(songInfo.getHasOriginal());
        return builder.build();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = false;
        // Only the first back press is handled, and it goes to the zone just like the back button;
        // other keys and repeats go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goToZone();
            isOK = true;
        } else {
            isOK = super.onKeyDown(keyCode, event);
        }
        return isOK;
    }

	@Override
	public void onItemClick(ShareItem item) {
		// ShareItemAdapter reports grid clicks here, and the item's id selects the target.
		performShare(item.getId());
	}
}
