/*
 * Backs a list with either the comments or the praises of one opus, chosen by tabType. Both lists
 * and their loaded and failed flags are kept side by side, so switching tabs loses nothing. The
 * owner sets the flags and hands rows in through the set and add methods. getCount, getItem,
 * getItemViewType and getView all consult showsTip: a loaded but empty tab becomes a single tip
 * row of view type 1, and anything else gives one type-0 row per entry. Tapping a row's head image
 * reports that row's player id to the PlayerClickListener.
 */
package com.zaltatro.ktv.android.playopus.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Scommon;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under the opus player: its comments or its praises, by the tab shown. A loaded tab
 * with nothing in it shows one tip row (no comments yet, or loading failed), whose item is null.
 */
public class CommentPraiseAdapter extends BaseAdapter {

    /**
     * Receives the player id behind a tapped head image: a comment's writer or a praise's giver.
     */
    public interface PlayerClickListener {
        void onPlayerClick(int playerId);
    }

    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * May be null or set late; the click handler reads it at click time.
     */
    private PlayerClickListener playerClickListener;
    private PlayOpusFragment.TabType tabType = PlayOpusFragment.TabType.COMMENT;
    private List<Opus.CommentData> comments = new ArrayList<Opus.CommentData>();
    private List<Opus.PraiseInfo> praises = new ArrayList<Opus.PraiseInfo>();
    /**
     * The loaded flags gate the tip row, so before loading ends a tab shows zero rows rather than
     * the tip; the failed flags only choose the tip text.
     */
    private boolean commentLoaded = false;
    private boolean commentLoadFailed = false;
    private boolean praiseLoaded = false;
    private boolean praiseLoadFailed = false;

    public CommentPraiseAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public void setPlayerClickListener(PlayerClickListener listener) {
        playerClickListener = listener;
    }

    /** Forgets both lists, as for another opus. */
    public void clear() {
        comments.clear();
        praises.clear();
        commentLoaded = false;
        commentLoadFailed = false;
        praiseLoaded = false;
        praiseLoadFailed = false;
        notifyDataSetChanged();
    }

    public void setTabType(PlayOpusFragment.TabType type) {
        tabType = type;
        notifyDataSetChanged();
    }

    public boolean isCommentLoaded() {
        return commentLoaded;
    }

    /**
     * Only sets the flag, with no notify; the refresh comes from a later setComments or
     * notifyDataSetChanged.
     */
    public void setCommentLoaded(boolean loaded) {
        commentLoaded = loaded;
    }

    public void setCommentLoadFailed(boolean failed) {
        commentLoadFailed = failed;
    }

    public boolean isPraiseLoaded() {
        return praiseLoaded;
    }

    public void setPraiseLoaded(boolean loaded) {
        praiseLoaded = loaded;
    }

    public void setPraiseLoadFailed(boolean failed) {
        praiseLoadFailed = failed;
    }

    /**
     * Returns the adapter's own list; a caller's changes show after the next notifyDataSetChanged.
     */
    public List<Opus.CommentData> getComments() {
        return comments;
    }

    public List<Opus.PraiseInfo> getPraises() {
        return praises;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter, and
     * addComments can append without touching it.
     */
    public void setComments(List<Opus.CommentData> list) {
        comments = new ArrayList<Opus.CommentData>(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page in place after the rows already shown.
     */
    public void addComments(List<Opus.CommentData> list) {
        comments.addAll(list);
        notifyDataSetChanged();
    }

    public void setPraises(List<Opus.PraiseInfo> list) {
        praises = new ArrayList<Opus.PraiseInfo>(list);
        notifyDataSetChanged();
    }

    public void addPraises(List<Opus.PraiseInfo> list) {
        praises.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The list for the current tab: the praise tab shows praises, and any other tab type shows the
     * comments.
     */
    private List<?> shown() {
        return tabType == PlayOpusFragment.TabType.PRAISE ? praises : comments;
    }

    /**
     * True only after the tab's load ended with an empty list; for example, praiseLoaded true with
     * zero praises gives one tip row.
     */
    private boolean showsTip() {
        boolean loaded = tabType == PlayOpusFragment.TabType.PRAISE ? praiseLoaded : commentLoaded;
        return loaded && shown().isEmpty();
    }

    @Override
    public int getCount() {
        // One tip row, otherwise one row per entry of the current tab.
        return showsTip() ? 1 : shown().size();
    }

    @Override
    public Object getItem(int position) {
        return showsTip() ? null : shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled tip rows and entry rows from being handed to each other as
        // convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same type at any given moment, because a tip row is always the
        // only row.
        return showsTip() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showsTip()) {
            // Here convertView can only be a tip row, because the view types keep the two kinds
            // apart.
            TextView tip = (TextView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.ktv_playopus_list_tip, parent, false));
            // failed selects the load-failure text; otherwise the empty-tab text of the current
            // tab is shown.
            boolean failed = tabType == PlayOpusFragment.TabType.PRAISE ? praiseLoadFailed : commentLoadFailed;
            if (failed) {
                tip.setText("数据加载失败");
            } else {
                tip.setText(tabType == PlayOpusFragment.TabType.PRAISE ? "还没有人赞过，快来赞一下吧" : "还没有评论，快来抢沙发吧");
            }
            return tip;
        }
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.ktv_playopus_comment_item, parent, false);
        NetworkImageView head = (NetworkImageView) row.findViewById(R.id.ktv_comment_head_img);
        TextView nickname = (TextView) row.findViewById(R.id.ktv_comment_nickname);
        TextView content = (TextView) row.findViewById(R.id.ktv_comment_content);
        TextView time = (TextView) row.findViewById(R.id.ktv_comment_time);
        // Final so the click listener below captures this row's player id.
        final int playerId;
        String headImg;
        if (tabType == PlayOpusFragment.TabType.PRAISE) {
            Opus.PraiseInfo praise = praises.get(position);
            Scommon.PlayerBase player = praise.getPlayerBase();
            playerId = player.getPlayerId();
            headImg = player.getHeadImg();
            nickname.setText(player.getNickname());
            content.setText("赞了这个作品");
            // A praise time of 0 or less leaves the time blank instead of formatting it.
            time.setText(praise.getPraiseTime() > 0 ? TimeFormatter.formatDate(praise.getPraiseTime()) : "");
        } else {
            Opus.CommentData comment = comments.get(position);
            playerId = comment.getPlayerId();
            headImg = comment.getPlayerHeadimg();
            nickname.setText(comment.getPlayerNick());
            // A reply with a non-empty nickname prefixes the content as a reply to that player.
            String reply = comment.hasReplyPlayerBase() ? comment.getReplyPlayerBase().getNickname() : "";
            content.setText(TextUtils.isEmpty(reply) ? comment.getContent() : "回复 " + reply + ": " + comment.getContent());
            time.setText(TimeFormatter.formatDate(comment.getTime()));
        }
        // Round head with the same drawable for placeholder, default and error; setImageUrl runs
        // only when a head URL exists.
        head.setImageRound(true);
        head.setImageResource(R.drawable.ktv_circular_head_size_96);
        head.setDefaultImageResId(R.drawable.ktv_circular_head_size_96);
        head.setErrorImageResId(R.drawable.ktv_circular_head_size_96);
        if (!TextUtils.isEmpty(headImg)) {
            head.setImageUrl(UrlUtil.toMediumThumb(headImg), imageLoader);
        }
        // A new listener on each bind, so a recycled row reports its current player.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerClickListener != null) {
                    playerClickListener.onPlayerClick(playerId);
                }
            }
        });
        return row;
    }
}
