/*
 * Adapts nearby opus entries to list cards: bindView picks the info text from showType, then
 * bindCard fills the shared card layout and sets the tap handlers. ReferralAdapter reuses
 * CARD_IDS, the layout and bindCard, so any change to the card has to keep both adapters working.
 */
package com.zaltatro.ktv.android.recommend.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Rank;

/**
 * The cards of a nearby opus tab: the singer's picture, the opus name, the singer, and how far
 * away (show type 0) or how long ago (show type 1, the newest tab). A tap on the picture opens
 * the opus, on the singer's name the singer.
 */
public class LbsOpusAdapter extends ViewHolderAdapter<Rank.LBSOpus> {

    private final ImageLoader imageLoader;
    private final int showType;
    /**
     * Read at each bindView, so setting it after cards are bound only reaches cards bound later.
     */
    private OpusCallback opusCallback;

    public LbsOpusAdapter(Context context, ImageLoader imageLoader, int showType) {
        super(context);
        this.imageLoader = imageLoader;
        this.showType = showType;
    }

    public void setOpusCallback(OpusCallback callback) {
        opusCallback = callback;
    }

    @Override
    public int[] getViewIds() {
        return CARD_IDS;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout parameters of the layout's root are not
        // applied.
        return inflater.inflate(R.layout.ktv_lbs_opus_item, null);
    }

    @Override
    public void bindView(int position, View convertView, ViewHolder viewHolder) {
        Rank.LBSOpus opus = getItemAt(position);
        String info;
        if (showType == 1) {
            info = TimeFormatter.formatDate(opus.getBaseInfo().getCreateTime());
        } else if (opus.hasDistance() && opus.getDistance() >= 0) {
            // Distances below 1000 are shown in metres, e.g. 850 gives "850m"; from 1000 up the
            // value is divided by 1000 and given the suffix "km".
            info = opus.getDistance() < 1000 ? opus.getDistance() + "m" : opus.getDistance() / 1000 + "km";
        } else {
            // A missing or negative distance leaves the info line empty.
            info = "";
        }
        bindCard(viewHolder, opus.getBaseInfo(), info, imageLoader, opusCallback);
    }

    /**
     * The ids that getViewIds hands to the view holder, here and in ReferralAdapter; bindCard
     * looks up all four.
     */
    static final int[] CARD_IDS = {R.id.ktv_lbs_opus_img, R.id.ktv_lbs_opus_name, R.id.ktv_lbs_opus_nickname,
            R.id.ktv_lbs_opus_info};

    /** Binds an opus card (also the recommended ones of ReferralAdapter). */
    static void bindCard(ViewHolder viewHolder, final Opus.OpusBaseInfo opus, String info, ImageLoader imageLoader,
                         final OpusCallback callback) {
        ImageView image = viewHolder.getView(R.id.ktv_lbs_opus_img);
        imageLoader.displayImage(UrlUtil.toLargeThumb(opus.getPlayer().getHeadImg()), image, R.drawable.ktv_circular_head_size_148);
        ((TextView) viewHolder.getView(R.id.ktv_lbs_opus_name)).setText(opus.getOpusName());
        TextView nickname = viewHolder.getView(R.id.ktv_lbs_opus_nickname);
        nickname.setText(opus.getPlayer().getNickname());
        ((TextView) viewHolder.getView(R.id.ktv_lbs_opus_info)).setText(info);
        // Listeners are set on every bind, so a recycled card reports the opus and player it now
        // shows; the callback is captured at bind time and checked for null at tap time.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOpusClick(opus.getOpusId(), opus.getOpusName());
                }
            }
        });
        nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPlayerClick(opus.getPlayer().getPlayerId());
                }
            }
        });
    }
}
