/*
 * Binds StarInfo items to rows of a star list with avatar, badge, follow button, nickname, auth
 * text and last sung song. Which badge may appear depends on the static
 * StarSquareFragment.currentTab, read at bind time, so a tab change only shows after rows are
 * rebound. Each bind installs a fresh click listener on the follow button that records a
 * statistics event and forwards the tap, with the row's friend id, follow state and position, to
 * the OnFocusClickListener set through setOnFocusClickListener.
 */
package com.zaltatro.ktv.android.friend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.friend.activity.StarSquareFragment;
import com.zaltatro.ktv.statistics.KtvStatistics;

public class StarSquareAdapter extends ViewHolderAdapter<StarInfo> {

    private ImageLoader imageLoader;
    /**
     * Optional; taps on the follow button still log statistics when it is null.
     */
    private OnFocusClickListener clickListener;
    /**
     * Read once from GlobalUser when the adapter is built; a different logged-in user needs a new
     * adapter to hide the right follow button.
     */
    private int currentUserId;
    public StarSquareAdapter(Context context, ImageLoader mImageLoader) {
        super(context);
        this.imageLoader = mImageLoader;
        currentUserId = GlobalUser.getKtvUserId();
    }

    @Override
    public int[] getViewIds() {
        return new int[]{R.id.ktv_star_img, R.id.ktv_star_vip,R.id.ktv_zhubo_vip,
                R.id.ktv_star_focus, R.id.ktv_star_name,
                R.id.ktv_star_authInfo,R.id.ktv_star_song};
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_star_square_item, null);
    }

    @Override
    public void bindView(final int position, View convertView, ViewHolder viewHolder) {
        final StarInfo starfriend = getItemAt(position);
        NetworkImageView starImg = (NetworkImageView) viewHolder.getView(R.id.ktv_star_img);
        ImageView starVip = (ImageView) viewHolder.getView(R.id.ktv_star_vip);
        ImageView zhuboVip = (ImageView) viewHolder.getView(R.id.ktv_zhubo_vip);
        final TextView startFocus = (TextView) viewHolder.getView(R.id.ktv_star_focus);
        TextView starName = (TextView) viewHolder.getView(R.id.ktv_star_name);
        TextView starAuth = (TextView)viewHolder.getView(R.id.ktv_star_authInfo);
        TextView starSong = (TextView)viewHolder.getView(R.id.ktv_star_song);
        // Placeholder and round settings are reapplied on each bind before the URL is set.
        starImg.setDefaultImageResId(R.drawable.ktv_circular_head_size_96);
        starImg.setErrorImageResId(R.drawable.ktv_circular_head_size_96);
        starImg.setImageRound(true);
        String headImg = starfriend.getHeadImg();
        headImg = UrlUtil.toImageUrl(headImg);
        starImg.setImageUrl(headImg, imageLoader);
        
        // On the all tab a star badge wins over the fx badge; the single-type tabs show only their
        // own badge, and any other tab value hides both.
        if(StarSquareFragment.currentTab == StarSquareFragment.TAB_ALL){
	        if (starfriend.getIsStar() == 1) {
	            starVip.setVisibility(View.VISIBLE);
	            zhuboVip.setVisibility(View.GONE);
	        } else if(starfriend.getIsFx() == 1){
	        	starVip.setVisibility(View.GONE);
	            zhuboVip.setVisibility(View.VISIBLE);
	        } else {
	            starVip.setVisibility(View.GONE);
	            zhuboVip.setVisibility(View.GONE);
	        }
        } else if(StarSquareFragment.currentTab == StarSquareFragment.TAB_SING_STAR){
        	if (starfriend.getIsStar() == 1) {
	            starVip.setVisibility(View.VISIBLE);
	            zhuboVip.setVisibility(View.GONE);
	        } else {
	            starVip.setVisibility(View.GONE);
	            zhuboVip.setVisibility(View.GONE);
	        }
        } else if(StarSquareFragment.currentTab == StarSquareFragment.TAB_FX_STAR){
            if(starfriend.getIsFx() == 1){
	        	starVip.setVisibility(View.GONE);
	            zhuboVip.setVisibility(View.VISIBLE);
	        } else {
	            starVip.setVisibility(View.GONE);
	            zhuboVip.setVisibility(View.GONE);
	        }
        } else {
        	starVip.setVisibility(View.GONE);
            zhuboVip.setVisibility(View.GONE);
        }
        
        // The user's own row gets no follow button.
        if(currentUserId == starfriend.getPlayerId()){
        	startFocus.setVisibility(View.GONE);
        } else {
        	startFocus.setVisibility(View.VISIBLE);
	        // A value other than 0, 1 or 2 leaves the button's text and colours as the recycled
	        // row last had them.
	        if (starfriend.getIsFocus() == 0) {
	            startFocus.setText(R.string.ktv_find_friend_star_square_add_focus);
	            startFocus.setTextColor(context.getResources().getColor(R.color.ktv_star_square_list_add_focus));
	            startFocus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ktv_star_square_focus), null, null, null);
	            startFocus.setBackgroundResource(R.drawable.ktv_star_square_focus_bg);
	        } else if (starfriend.getIsFocus() == 1){
	            startFocus.setText(R.string.ktv_find_friend_star_square_have_focus);
	            startFocus.setTextColor(context.getResources().getColor(R.color.ktv_star_square_list_have_focus));
	            startFocus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ktv_star_square_have_focus),null,null,null);
	            startFocus.setBackgroundResource(R.drawable.ktv_star_square_have_focus_bg);
	        } else if(starfriend.getIsFocus() == 2){
	        	startFocus.setText(R.string.ktv_find_friend_star_square_mutual_focus);
	            startFocus.setTextColor(context.getResources().getColor(R.color.ktv_star_square_list_mutual_focus));
	            startFocus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ktv_star_square_mutual_focus),null,null,null);
	            startFocus.setBackgroundResource(R.drawable.ktv_star_square_mutual_focus_bg);
	        }
        }
        
        starName.setText(starfriend.getNickname());
        if (starfriend.getSex() == 0) {
            starName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ktv_female_icon), null);
        } else {
            starName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ktv_male_icon), null);
        }
        // Empty or null auth text hides the line so recycled rows do not show another user's text.
        if (!TextUtils.isEmpty(starfriend.getAuthExplain())) {
            starAuth.setText(starfriend.getAuthExplain());
            starAuth.setVisibility(View.VISIBLE);
        } else {
            starAuth.setVisibility(View.GONE);
        }
        // The song line is prefixed with a fixed label and hidden when there is no song name.
        if (!TextUtils.isEmpty(starfriend.getOpusName())) {
            starSong.setText("最近唱过:"+starfriend.getOpusName());
            starSong.setVisibility(View.VISIBLE);
        } else {
            starSong.setVisibility(View.GONE);
        }
        // 已关注或互相关注记为 1，其余记为 0
        int currentFocus = starfriend.getIsFocus();
        int newFocus;
        // For example isFocus 2 yields 1, while 0 or any unknown value yields 0.
        if(currentFocus == 1 || currentFocus == 2){
        	newFocus = 1;
        }else{
        	newFocus = 0;
        }
        // Values are copied into finals so the anonymous listener can capture them for this row.
        final int p = position;
		final int friendId = starfriend.getPlayerId();
		final int focusType = newFocus;
		int isStar = starfriend.getIsStar();
		int isFx = starfriend.getIsFx();
		final int isStarTap = isStar;
		final int isFxTap = isFx;
        // A new listener replaces the old one on each bind, so a recycled button always reports
        // the item it now shows.
        startFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Follow events are only logged when the user is not yet followed; a star is
            	// checked before fx, so a user flagged as both logs only the star event.
            	if(isStarTap == 1){
    				if(focusType == 0){
    					KtvStatistics.onEvent(context, "ktv_star_follow");
    				}
    			}else if(isFxTap == 1){
    				if(focusType == 0){
    					KtvStatistics.onEvent(context, "ktv_anchor_follow");
    				}
    			}
            	if(clickListener != null){
            		clickListener.onFocusClick((TextView)v, friendId, focusType, p);
            	}
            }
        });
    }
    
    /**
     * Replaces any earlier listener; passing null stops forwarding taps.
     */
    public void setOnFocusClickListener(OnFocusClickListener clickListener){
    	this.clickListener = clickListener;
    }
    
    public interface OnFocusClickListener{
    	/**
    	 * isFocus here carries the collapsed value, 1 for following or mutual and 0 otherwise, so
    	 * it cannot tell the two apart, and position is the adapter index of the tapped row.
    	 */
    	void onFocusClick(TextView v,int friendId,int isFocus,int position);
    }

}
