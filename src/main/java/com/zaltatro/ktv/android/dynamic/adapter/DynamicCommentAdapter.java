/*
 * Shows one feed row's comments as single lines of text and passes a tapped comment, with its
 * position, to the listener set by setOnItemClickListener. The list is given once at construction,
 * and each bind builds its line from the commenter's nick, an optional reply nick and the content.
 */
package com.zaltatro.ktv.android.dynamic.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.proto.sing.Opus;

import java.util.List;

/**
 * The comments under a feed row, "name: text" or "name 回复 other: text"; a tapped comment goes
 * to the listener (to answer it).
 */
public class DynamicCommentAdapter extends KtvBaseAdapter<Opus.CommentData> {

    public interface OnItemClickListener {
        void onItemClick(Opus.CommentData commentData, int position);
    }

    /**
     * May stay null, and taps are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public DynamicCommentAdapter(KtvBaseFragment fragment, List<Opus.CommentData> comments) {
        super(fragment);
        setData(comments);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int[] getViewIds() {
        return new int[]{R.id.ktv_dynamic_comment_text};
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_dynamic_comment_item, null);
    }

    @Override
    public void bindView(final int position, View convertView, ViewHolder viewHolder) {
        final Opus.CommentData comment = getItemAt(position);
        TextView text = viewHolder.getView(R.id.ktv_dynamic_comment_text);
        // A line shows as a reply only when there is a reply player with a non-empty nickname;
        // otherwise it is a plain line, e.g. nick A and content B give "A: B".
        String reply = comment.hasReplyPlayerBase() ? comment.getReplyPlayerBase().getNickname() : "";
        text.setText(TextUtils.isEmpty(reply) ? comment.getPlayerNick() + ": " + comment.getContent()
                : comment.getPlayerNick() + " 回复 " + reply + ": " + comment.getContent());
        // The listener is set again on each bind, so a recycled view reports the comment it shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(comment, position);
                }
            }
        });
    }
}
