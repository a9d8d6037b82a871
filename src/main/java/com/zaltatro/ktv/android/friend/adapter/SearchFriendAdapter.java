/*
 * Binds StarInfo items to search-result rows: a round avatar loaded through the given ImageLoader,
 * at most one of two badges, and the nickname with a sex icon. createView inflates the row layout,
 * getViewIds lists the child views that bindView later fetches from the ViewHolder, and bindView
 * fills them for the item at the given position.
 */
package com.zaltatro.ktv.android.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;

/**
 * 搜索好友适配器
 *
 */
public class SearchFriendAdapter extends ViewHolderAdapter<StarInfo> {

    /**
     * Supplied by the caller and handed to every avatar's setImageUrl.
     */
    private ImageLoader imageLoader;

    public SearchFriendAdapter(Context context,ImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    /**
     * Lists the four child views that bindView fetches through the ViewHolder.
     */
    @Override
    public int[] getViewIds() {
        return new int[]{R.id.ktv_star_img,R.id.ktv_star_vip,R.id.ktv_zhubo_vip,R.id.ktv_star_name};
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_search_friend_item,null);
    }

    @Override
    public void bindView(int position, View convertView, ViewHolder viewHolder) {
        StarInfo starfriend = getItemAt(position);
        NetworkImageView starImg = (NetworkImageView)viewHolder.getView(R.id.ktv_star_img);
        ImageView starVip = (ImageView)viewHolder.getView(R.id.ktv_star_vip);
        ImageView zhuboVip = (ImageView) viewHolder.getView(R.id.ktv_zhubo_vip);
        TextView starName = (TextView)viewHolder.getView(R.id.ktv_star_name);
        // Default and error images are set on every bind, so a missing or failed head image shows
        // the round placeholder.
        starImg.setDefaultImageResId(R.drawable.ktv_circular_head_size_96);
        starImg.setErrorImageResId(R.drawable.ktv_circular_head_size_96);
        starImg.setImageRound(true);
        String headImg = starfriend.getHeadImg();
        headImg = UrlUtil.toImageUrl(headImg);
        starImg.setImageUrl(headImg,imageLoader);
        // The star check runs first, so a user who is both star and fx shows only the star badge;
        // every branch sets both badges because recycled rows keep the visibility left by the
        // previous item.
        if(FlagUtils.isStar(starfriend.getIsStar())){
            starVip.setVisibility(View.VISIBLE);
            zhuboVip.setVisibility(View.GONE);
        } else if(FlagUtils.isFxShown(starfriend.getIsFx(), starfriend.getShowFxIcon().getNumber())){
        	starVip.setVisibility(View.GONE);
        	zhuboVip.setVisibility(View.VISIBLE);
        } else {
            starVip.setVisibility(View.GONE);
            zhuboVip.setVisibility(View.GONE);
        }
        starName.setText(starfriend.getNickname());
        // Only 0 gets the female icon; since an int field defaults to 0, a StarInfo whose sex was
        // never set also shows as female.
        if(starfriend.getSex() == 0){
            starName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ktv_female_icon), null);
        } else {
            starName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ktv_male_icon), null);
        }

    }
}
