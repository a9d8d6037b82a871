/*
 * Lets the user edit the text for one share target and sends it through ShareManager. initViews
 * reads the arguments to build a default text from the song name and to pick the title by
 * share_item_id. doShare takes the typed or default text, disables the send button and hides the
 * keyboard, then either submits the opus or, once opusShared is set, shares it directly. A
 * successful submit for item 0 or 1 moves to ShareFinishFragment, while items 2 to 6 set
 * opusShared so the next send goes straight to share. Back, by button or key, returns to
 * SongMainFragment on tab 2.
 */
package com.zaltatro.ktv.android.share.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.EditFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.share.ShareManager;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.common.utils.InputMethodUtils;

public class ShareEditFragment extends EditFragment {
    
    //分享文本
    private String shareText = "";
    private int shareItemId = 0;// 记录分享到哪一项
    private boolean opusShared = false;// 作品是否已经提交过
    /**
     * Created again on every send; the publish callback reads songInfo from this helper's bundle.
     */
    private ShareManager shareHelper;
    
    @Override
    protected void onPrepare() {
    }

    @Override
    protected void initViews(View rootView) {
        Bundle arguments = getArguments();
        
        // Reset each time so text from an earlier song does not remain when the new arguments
        // carry no songName.
        shareText = "";
        if (arguments != null && arguments.getString("songName") != null)
        {
            String songName = arguments.getString("songName");
            shareText = "来听听我唱的"+songName+"吧，求点赞，求评价，求关注，各种求啊~";
        }
        
        shareItemId = arguments.getInt("share_item_id");
        if(shareItemId == 2) {
            titleView.setText(R.string.ktv_share_weixin_edit_title);
        } else if(shareItemId == 3) {
            titleView.setText(R.string.ktv_share_weixin_friend_edit_title);
        } else if(shareItemId == 5) {
            titleView.setText(R.string.ktv_share_qqzone_edit_title);
        } else if(shareItemId == 4) {
            titleView.setText(R.string.ktv_share_qq_edit_title);
        } else if(shareItemId == 6) {
            titleView.setText(R.string.ktv_share_sina_weibo_edit_title);
        }else {
            titleView.setText(R.string.ktv_share_edit_title);
        }
        sendButton.setText(R.string.ktv_send);
        
        // The hint shows the same default text that doShare sends when the box is blank, so the
        // user sees what will go out.
        if (!shareText.equals("")) {
            editText.setHint(shareText);
        } else {
            editText.setHint(R.string.ktv_share_edit_hint);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Sending is enabled again on return, since doShare disables the button and only the
        // failure callback enables it.
        sendButton.setClickable(true);
    }

    @Override
    public void onClickView(int id) {
        if (id == R.id.ktv_share_btn) {
            doShare();
        } else if (id == R.id.ktv_share_title_back) {
            goBack();
        }
    }

    private void doShare() {
            
        // Blank or whitespace-only input falls back to shareText; any other input is sent
        // untrimmed.
        if (editText.getText() == null
                || editText.getText().toString().trim().length() == 0) {
            inputText = shareText;
        } else {
            inputText = editText.getText().toString();
        }
        final String text = inputText;
        
        // 将发送按钮设置为不可点击，防止重复点击
        sendButton.setClickable(false);

        InputMethodUtils.hideSoftInput(getActivity(), editText);

        shareHelper = new ShareManager(getActivity(),this,new ShareManager.ShareCallback() {

            @Override
            public void onPublished(long opusId) {
                // 设置作品信息、opusId和fileHash
                Bundle bundle = new Bundle();
                // The opus fields are added only when the arguments held songInfo; otherwise
                // ShareFinishFragment receives an empty bundle.
                if(shareHelper.getBundle().getParcelable("songInfo") != null) {
                    bundle.putParcelable("songInfo", shareHelper
                            .getBundle().getParcelable("songInfo"));
                    bundle.putLong("opusid", opusId);
                    bundle.putString("fileHash", getArguments().getString("fileHash"));
                }
                dismissProgressDialog();
                if (shareItemId == 1 || shareItemId == 0) {
                    replaceFragment(ShareFinishFragment.class, bundle);
                } else if (shareItemId == 2 
                        || shareItemId == 3
                        || shareItemId == 5
                        || shareItemId == 4
                        || shareItemId == 6) {
                    opusShared = true;
                }
            }
            @Override
            public void onPublishFailed() {
                sendButton.setClickable(true);
                dismissProgressDialog();
            }
        });
        // This must come before submitShare or share, because onPublished reads songInfo back from
        // this bundle.
        shareHelper.setBundle(getArguments());
        showProgressDialog("正在分享...");

        // The first send submits the opus; after a successful submit for items 2 to 6, later sends
        // call share with the opusid argument instead.
        if (!opusShared) {
            shareHelper.submitShare(text,shareItemId);
        } else {
            //分享
            shareHelper.share(mActivity,getArguments().getString("songName"),getArguments().getLong("opusid"),
                    true,shareItemId,null);
        }

    }
    
    private void goBack() {
        InputMethodUtils.hideSoftInput(mActivity, editText);
        Bundle b = new Bundle();
        b.putInt(KtvIntent.songMainTabKey, 2);
        replaceFragment(SongMainFragment.class, b);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = false;
        
        // Only the first back press is handled; repeats from a held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            isOK = true;
        } else {
            isOK = super.onKeyDown(keyCode, event);
        }
        return isOK;
    }
}
