/*
 * Adapts recommended opus entries to the same card layout as the nearby tabs and fills the info
 * line with the listen count through LbsOpusAdapter.bindCard.
 */
package com.zaltatro.ktv.android.recommend.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.proto.sing.Rank;

/**
 * The recommended opus cards shown when a nearby tab is empty, with their listen counts.
 */
public class ReferralAdapter extends ViewHolderAdapter<Rank.ReferralOpus> {

    private final ImageLoader imageLoader;
    private OpusCallback opusCallback;

    public ReferralAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    public void setOpusCallback(OpusCallback callback) {
        opusCallback = callback;
    }

    @Override
    public int[] getViewIds() {
        // Shares the card ids with LbsOpusAdapter because bindCard looks up exactly those views in
        // this layout.
        return LbsOpusAdapter.CARD_IDS;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_lbs_opus_item, null);
    }

    @Override
    public void bindView(int position, View convertView, ViewHolder viewHolder) {
        Rank.ReferralOpus opus = getItemAt(position);
        // The info text is the ktv_opus_play_count string formatted with the listen number; the
        // callback is the one set when the card is bound.
        LbsOpusAdapter.bindCard(viewHolder, opus.getBaseInfo(),
                context.getString(R.string.ktv_opus_play_count, opus.getListenNum()), imageLoader, opusCallback);
    }
}
