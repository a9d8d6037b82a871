/*
 * Binds friend feed events to list rows: bindView hands each non-null EventInfo to bindHolder,
 * which fills the header, opus block, comment list and praiser avatars. Every click is routed
 * either through PositionClickListener to the external OpusActionListener or through
 * UserClickListener to that user's zone page. State shared across rows is the set of opus ids with
 * expanded comments, which setData clears on each new list, plus a star event and praise/focus
 * info that change how row 0 is drawn. imageLoader must be set before any row is bound, and
 * delegate before any row whose opus status is 1 or more, because both are used without null
 * checks.
 */
package com.zaltatro.ktv.android.dynamic.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.widget.FocusButton;
import com.zaltatro.ktv.android.common.widget.NoScrollListView;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.friend.FocusApi;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Scommon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 友友动态
 */
public class FriendDynamicAdapter extends ViewHolderAdapter<Event.EventInfo> {
    /**
     * Supplies playback state; bindOpusInfo checks the play button only when delegate.isPlaying()
     * is true and the row position equals delegate.getPlayingPosition().
     */
    protected DynamicDelegate delegate;
    /**
     * Opus ids whose comment list has been expanded; bindComments hides the "more" link for these
     * ids, and setData empties the set so expansion never carries over to a new list.
     */
    private Set<Long> expandedOpusIds = new HashSet<Long>();
    protected ImageLoader imageLoader;
    protected KtvBaseFragment fragment;
    protected OpusActionListener opusActionListener;
    private DynamicCommentAdapter.OnItemClickListener commentListener;
    /**
     * When non-null, row 0 is drawn as a star row, but only if its opus id equals this event's
     * opus id; the focus button always targets this event's player.
     */
    private Event.StarEventInfo starEvent;
    /**
     * Overrides the star row's praise flag and focus status at bind time; toggleFocus also
     * replaces it after a successful focus request, so the next bind of row 0 shows the new
     * status.
     */
    private Opus.PraiseFocusInfo praiseFocus;

    public FriendDynamicAdapter(KtvBaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;

    }

    public void expandComments(long opusId) {
        expandedOpusIds.add(opusId);
    }

    public void collapseComments(long opusId) {
        expandedOpusIds.remove(opusId);
    }

    public void clearExpanded() {
        expandedOpusIds.clear();
    }


    public void setDelegate(DynamicDelegate dynamicDelegate) {
        this.delegate = dynamicDelegate;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader kgImageLoader) {
        this.imageLoader = kgImageLoader;
    }

    public void setOnOpusActionListener(OpusActionListener onClickListener) {
        this.opusActionListener = onClickListener;
    }

    @Override
    public void setData(List<Event.EventInfo> list) {
        // Cleared before the new list is handed to the superclass, so an opus id from the old list
        // cannot stay expanded in the new one.
        clearExpanded();
        super.setData(list);
    }

    @Override
    public int[] getViewIds() {
        // Ids of the row's child views that are looked up through the ViewHolder; every vh.getView
        // or holder.getView call in this class uses one of these ids, so a new lookup needs its id
        // added here.
        return new int[]{R.id.ktv_dynamic_song_name,
                R.id.ktv_dynamic_parent_user_name,
                R.id.ktv_dynamic_play_count,
                R.id.ktv_dynamic_parent_user_img,
                R.id.ktv_dynamic_play_btn,
                R.id.ktv_dynamic_opus_info,
                R.id.ktv_dynamic_play_layout,
                R.id.ktv_dynamic_head_img,
                R.id.ktv_dynamic_user_name,
                R.id.ktv_dynamic_create_time,
                R.id.ktv_dynamic_song_description,
                R.id.ktv_dynamic_btn_comment,
                R.id.ktv_dynamic_btn_relay,
                R.id.ktv_dynamic_praise_layout,
                R.id.ktv_dynamic_relay_explain,
                R.id.ktv_dynamic_comment_layout,
                R.id.ktv_opus_praise_parent_layout,
                R.id.ktv_dynamic_praise_layout_divide,
                R.id.ktv_dynamic_deleted_view,
                R.id.ktv_dynamic_star_tip_view,
                R.id.ktv_dynamic_star_focus_btn,
                R.id.ktv_auth_icon_fx,
                R.id.ktv_auth_icon_star};
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params come from the list when the row
        // is attached.
        return inflater.inflate(R.layout.ktv_friend_dynamic_item, null);
    }

    @Override
    public void bindView(int position, View convertView, ViewHolder vh) {
        Event.EventInfo eventInfo = getItemAt(position);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (eventInfo != null) {
            bindHolder(position, vh, eventInfo);
        }
    }

    public void bindHolder(final int position, ViewHolder vh, Event.EventInfo info) {
        View fxIcon = (View) vh.getView(R.id.ktv_auth_icon_fx);
        View starIcon = (View) vh.getView(R.id.ktv_auth_icon_star);

        View starTipView = (View) vh.getView(R.id.ktv_dynamic_star_tip_view);

        ImageView headView = (ImageView) vh.getView(R.id.ktv_dynamic_head_img);
        TextView userName = (TextView) vh.getView(R.id.ktv_dynamic_user_name);
        TextView createTime = (TextView) vh.getView(R.id.ktv_dynamic_create_time);
        TextView songDescription = (TextView) vh.getView(R.id.ktv_dynamic_song_description);
        TextView relayOpus = (TextView) vh.getView(R.id.ktv_dynamic_relay_explain);


        RelativeLayout comment = (RelativeLayout) vh.getView(R.id.ktv_dynamic_comment_layout);

        TextView btnComment = (TextView) vh.getView(R.id.ktv_dynamic_btn_comment);
        TextView btnRelay = (TextView) vh.getView(R.id.ktv_dynamic_btn_relay);
        RelativeLayout btnPraise = (RelativeLayout) vh.getView(R.id.ktv_dynamic_praise_layout);

        LinearLayout praiseLayout = (LinearLayout) vh.getView(R.id.ktv_opus_praise_parent_layout);
        FocusButton focusBtn = (FocusButton) vh.getView(R.id.ktv_dynamic_star_focus_btn);


        Opus.OpusBaseInfo baseInfo = info.getOpusBaseInfo();
        // Because rows are recycled, both branches set the visibility of the relay button and the
        // explanation text; dropping either assignment would leak one row's state into another.
        if (baseInfo.getType() == 2) {
            btnRelay.setVisibility(View.GONE);
            relayOpus.setVisibility(View.VISIBLE);
            relayOpus.setText("转发了一个作品");

        } else {
            btnRelay.setVisibility(View.VISIBLE);
            relayOpus.setVisibility(View.GONE);
        }
        // 首条为明星动态时显示认证说明和关注按钮
        if (position == 0 && starEvent != null && info.getOpusBaseInfo().getOpusId() == starEvent.getOpusBaseInfo().getOpusId()) {
            relayOpus.setVisibility(View.VISIBLE);
            relayOpus.setText(info.getEventPlayer().getAuthExplain());
            starTipView.setVisibility(View.VISIBLE);
            focusBtn.setVisibility(View.VISIBLE);
            createTime.setVisibility(View.GONE);
            if (praiseFocus != null) {
                // info is replaced by a rebuilt copy carrying praiseFocus's praise flag, so the
                // later bind calls and updatePraiseButton see the overridden value; baseInfo was
                // read before this and still refers to the original copy.
                Event.EventInfo.Builder opusBuilder = info.toBuilder();
                opusBuilder.setHasPraise(praiseFocus.getHasPraise());
                info = opusBuilder.build();
                focusBtn.setFocusStatus(praiseFocus.getIsFocus());
            }
        } else {
            starTipView.setVisibility(View.GONE);
            focusBtn.setVisibility(View.GONE);
            createTime.setVisibility(View.VISIBLE);
        }

        // Order matters only in that all three calls use the possibly rebuilt info; each sets the
        // visibility of its own views.
        bindOpusInfo(position, vh, info);
        bindComments(position, info, comment);
        bindPraiseList(info, praiseLayout, vh);

        Scommon.PlayerBase player = info.getEventPlayer();
        imageLoader.displayImage(UrlUtil.toMediumThumb(player.getHeadImg()),
                headView, R.drawable.ktv_circular_head_size_62);
        userName.setText(player.getNickname());
        createTime.setText(TimeFormatter.formatDate(baseInfo.getCreateTime()));
        com.zaltatro.ktv.android.zone.adapter.ZoneTextHelper.setText(context, songDescription, baseInfo.getDescr());
        // The star icon takes priority; the other icon is shown only for non-star players whose
        // flags pass FlagUtils.isFxShown, and otherwise both are hidden.
        if (FlagUtils.isStar(player.getIsStar())) {
            starIcon.setVisibility(View.VISIBLE);
            fxIcon.setVisibility(View.GONE);
        } else if (FlagUtils.isFxShown(player.getIsFx(), player.getShowFxIcon().getNumber())) {
            fxIcon.setVisibility(View.VISIBLE);
            starIcon.setVisibility(View.GONE);
        } else {
            starIcon.setVisibility(View.GONE);
            fxIcon.setVisibility(View.GONE);
        }

        updatePraiseButton(info, btnPraise);

        // Head image and name both open the same zone page for the event's player.
        headView.setOnClickListener(new UserClickListener(info.getEventPlayer().getPlayerId()));
        userName.setOnClickListener(new UserClickListener(info.getEventPlayer().getPlayerId()));
        // Relay, comment and praise buttons all report the same position; the OpusActionListener
        // tells them apart by the view passed to it.
        btnRelay.setOnClickListener(new PositionClickListener(position));
        btnComment.setOnClickListener(new PositionClickListener(position));

        btnPraise.setOnClickListener(new PositionClickListener(position));
        focusBtn.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses starEvent's player rather than this row's player; the button is visible
                // only on the star row, so the two refer to the same event.
                toggleFocus(starEvent.getEventPlayer(), (FocusButton) view);
            }
        });
    }

    /**
     * A praised opus disables the praise layout, so it can be tapped only while getHasPraise() is
     * false; icon, label and text color switch together.
     */
    private void updatePraiseButton(Event.EventInfo info, RelativeLayout praiseLayout) {
        ImageView iv = (ImageView) praiseLayout.findViewById(R.id.ktv_dynamic_praise_iv);
        TextView tv = (TextView) praiseLayout.findViewById(R.id.ktv_dynamic_praise_tv);
        if (info.getHasPraise()) {
            praiseLayout.setEnabled(false);
            iv.setImageResource(R.drawable.ktv_dynamic_praised);
            tv.setText(R.string.ktv_dynamic_praised);
            tv.setTextColor(Color.parseColor("#ff95a5"));
        } else {
            praiseLayout.setEnabled(true);
            iv.setImageResource(R.drawable.ktv_dynamic_no_praise);
            tv.setText(R.string.ktv_dynamic_praise);
            tv.setTextColor(Color.parseColor("#686868"));
        }
    }

    /**
     * Captures a player id at bind time and opens that player's zone page on click.
     */
    public class UserClickListener implements View.OnClickListener {
        private int userId;

        public UserClickListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {
            openZone(userId);
        }
    }

    /**
     * A status below 1 replaces the opus block and play layout with the deleted view and its
     * message; a status of 1 or more shows the opus and re-enables the play button.
     */
    private void bindOpusInfo(final int position, ViewHolder holder, Event.EventInfo info) {
        Opus.OpusBaseInfo opusBaseInfo = info.getOpusBaseInfo();
        View opusInfo = (View) holder.getView(R.id.ktv_dynamic_opus_info);
        View playLayout = (View) holder.getView(R.id.ktv_dynamic_play_layout);
        View deletedView = (View) holder.getView(R.id.ktv_dynamic_deleted_view);

        int status = opusBaseInfo.getStatus();
        if (status < 1) {
            opusInfo.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            deletedView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) deletedView.findViewById(R.id.delete_message);
            // Statuses -1 and 0 have their own messages; any other status below 1 gives an empty
            // message.
            textView.setText(getStatusMessage(status));
        } else {
            deletedView.setVisibility(View.GONE);
            opusInfo.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            TextView opusName = (TextView) holder.getView(R.id.ktv_dynamic_song_name);
            TextView singerName = (TextView) holder.getView(R.id.ktv_dynamic_parent_user_name);

            CheckBox btnPlay = (CheckBox) holder.getView(R.id.ktv_dynamic_play_btn);
            btnPlay.setEnabled(true);
            ImageView opusUserImg = (ImageView) holder.getView(R.id.ktv_dynamic_parent_user_img);
            TextView playCount = (TextView) holder.getView(R.id.ktv_dynamic_play_count);

            opusInfo.setOnClickListener(new PositionClickListener(position));

            opusName.setText(opusBaseInfo.getOpusName());
            singerName.setText(opusBaseInfo.getPlayer().getNickname());
            playCount.setText(context.getString(R.string.ktv_opus_play_count, info.getListenNum()));
            // Set on every bind so a recycled row does not keep a stale checked state; only the
            // row at the delegate's playing position is checked, and only while playback is
            // active.
            btnPlay.setChecked(delegate.isPlaying() && position == delegate.getPlayingPosition());
            imageLoader.displayImage(UrlUtil.toMediumThumb(opusBaseInfo.getPlayer().getHeadImg()),
                    opusUserImg, R.drawable.ktv_dynamic_play_btn_bg);
            btnPlay.setOnClickListener(new PositionClickListener(position));
        }
    }

    /**
     * Maps -1 and 0 to fixed messages and every other value to an empty string.
     */
    private String getStatusMessage(int status) {
        if (status == -1) {
            return "作品违规，被送进小黑屋出不来啦";
        } else if (status == 0) {
            return "作品被主人狠心的删除啦";
        }
        return "";
    }

    /**
     * Receives every opus-level tap in a row; the view argument identifies which control was
     * tapped.
     */
    public interface OpusActionListener {
        void onActionClick(int position, View v);
    }

    /**
     * Holds the row position captured at bind time; taps are dropped silently while no
     * OpusActionListener is set.
     */
    public class PositionClickListener implements View.OnClickListener {
        private int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (opusActionListener != null) {
                opusActionListener.onActionClick(position, view);
            }
        }
    }

    /**
     * Shows at most 5 praiser avatars taken from the praise player list, then a count label when
     * getPraiseNum() exceeds 5. For example, 8 praise players and a praise number of 12 give 5
     * avatars plus a label built from 12.
     */
    private void bindPraiseList(Event.EventInfo info, LinearLayout praiseParentLayout, ViewHolder holder) {
        View divide = (View) holder.getView(R.id.ktv_dynamic_praise_layout_divide);
        int praisePlayerCount = info.getPraisePlayerCount();
        if (praisePlayerCount == 0) {
            praiseParentLayout.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
        } else {
            praiseParentLayout.setVisibility(View.VISIBLE);
            divide.setVisibility(View.VISIBLE);
            // Recycled rows already hold avatars from an earlier bind, so they are removed before
            // adding new ones.
            praiseParentLayout.removeAllViews();
            int praiseCount = Math.min(5, praisePlayerCount);
            for (int i = 0; i < praiseCount; i++) {
                Scommon.PlayerBase playerBase = info.getPraisePlayerList().get(i);
                addPraiseAvatar(praiseParentLayout, playerBase);
            }

            if (info.getPraiseNum() > 5) {
                TextView textView = new TextView(context);
                textView.setText(context.getString(R.string.ktv_dynamic_praise_count, info.getPraiseNum()));
                textView.setPadding(14, 4, 4, 4);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                praiseParentLayout.addView(textView, textParams);
            }

        }
    }

    /**
     * Each avatar uses dimension resources for its size and margin, and tapping it opens that
     * praiser's zone page.
     */
    private void addPraiseAvatar(LinearLayout praiseParentLayout, Scommon.PlayerBase playerBase) {
        View praiseUser = LayoutInflater.from(context).inflate(R.layout.ktv_friend_dynamic_praise_item, null);
        ImageView userAvatar = (ImageView) praiseUser.findViewById(R.id.ktv_opus_praise_user_img);
        imageLoader.displayImage(UrlUtil.toMediumThumb(playerBase.getHeadImg()),
                userAvatar, R.drawable.ktv_circular_head_size_62);

        praiseUser.setOnClickListener(new UserClickListener(playerBase.getPlayerId()));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) fragment.getResources().
                getDimension(R.dimen.ktv_dynamic_image_width), (int) fragment.getResources().
                getDimension(R.dimen.ktv_dynamic_image_height));
        int margin = (int) (fragment.getResources().getDimension(R.dimen.ktv_dynamic_image_margin));
        param.setMargins(margin, margin, margin, margin);
        praiseParentLayout.addView(praiseUser, param);
    }

    /**
     * Passes the player id under "zone_player_id" and sets "flag_new_instance" to true before
     * starting ZoneFragment through the hosting fragment.
     */
    private void openZone(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("zone_player_id", userId);
        bundle.putBoolean("flag_new_instance", true);
        fragment.startFragment(ZoneFragment.class, bundle);
    }

    /**
     * The footer appears only when there are at least 5 comments. "Pack up" shows above 5, and
     * "more" shows when (count - 5) is a multiple of 10, but never for an expanded opus.
     */
    private void bindComments(final int parentPosition, Event.EventInfo info, RelativeLayout commentView) {
        int commentCount = info.getCommentListCount();
        if (commentCount == 0) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            final View footView = commentView.findViewById(R.id.ktv_dynamic_comment_foot_view);
            final View footViewDivider = commentView.findViewById(R.id.ktv_comment_foot_view_divider);

            int footViewVisibility = commentCount >= 5 ? View.VISIBLE : View.GONE;
            footView.setVisibility(footViewVisibility);
            footViewDivider.setVisibility(footViewVisibility);

            View more = footView.findViewById(R.id.ktv_dynamic_comment_more);
            View backup = footView.findViewById(R.id.ktv_dynamic_comment_packup);
            backup.setVisibility(commentCount > 5 ? View.VISIBLE : View.GONE);
            // For example, 5 comments show "more" only, 15 show both links, and 12 show only "pack
            // up" because 7 % 10 is not 0. Fewer than 5 hide the whole footer whatever this
            // computes.
            more.setVisibility((commentCount - 5) % 10 == 0 ? View.VISIBLE : View.GONE);
            if (expandedOpusIds.contains(info.getOpusBaseInfo().getOpusId())) {
                more.setVisibility(View.GONE);
            }
            View divider = footView.findViewById(R.id.ktv_comment_btn_divider);
            // Decided by the visibility values set just above.
            if (more.getVisibility() == View.VISIBLE && backup.getVisibility() == View.VISIBLE) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            // Both footer links report the parent row position, so the listener distinguishes them
            // by view.
            more.setOnClickListener(new PositionClickListener(parentPosition));
            backup.setOnClickListener(new PositionClickListener(parentPosition));

            NoScrollListView commentList = (NoScrollListView) commentView.findViewById(R.id.ktv_dynamic_comment_content_layout);
            // A new adapter is created on every bind, so the comment list always reflects this
            // row's comments.
            DynamicCommentAdapter adapter = new DynamicCommentAdapter(fragment, info.getCommentListList());
            commentList.setAdapter(adapter);
            adapter.setOnItemClickListener(new DynamicCommentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Opus.CommentData commentData, int position) {
                    if (commentListener != null) {
                        // Reports the parent row position instead of the comment's own position,
                        // so the receiver learns which feed item was tapped.
                        commentListener.onItemClick(commentData, parentPosition);
                    }
                }
            });
        }
    }

    public void setCommentListener(DynamicCommentAdapter.OnItemClickListener onItemClickListener) {
        this.commentListener = onItemClickListener;
    }


    /**
     * 关注或取消关注该用户
     */
    private void toggleFocus(final Scommon.PlayerBase friend, final FocusButton view) {
        final int friendId = friend.getPlayerId();
        final int isStar = friend.getIsStar();
        final int isFx = friend.getIsFx();

        // 0 when there is no focus info or its isFocus is 0, and 1 otherwise; this value is sent
        // as the request type and picks which toast text is shown.
        final int currentType = praiseFocus == null ? 0 : praiseFocus.getIsFocus() == 0 ? 0 : 1;
        // The button stays unclickable until either callback runs, which stops a second request
        // while one is pending.
        view.setClickable(false);
        FocusApi fp = new FocusApi(context);

        // A follow event is recorded only when currently not following, with the star check taking
        // priority over the other flag; the ZoneFragment event is added regardless of direction.
        if (isStar == 1 && currentType == 0) {
            fp.addFocusEvent("ktv_star_follow");
        } else if (isFx == 1 && currentType == 0) {
            fp.addFocusEvent("ktv_anchor_follow");
        }

        final int finalType = currentType;

        if (fragment instanceof ZoneFragment) {
            fp.addFocusEvent("ktv_space_follow");
        }

        fp.requestFocus(friendId, currentType, new FocusApi.FocusCallback() {
            @Override
            public void onSuccess(Friend.SFocus sFocus) {
                view.setClickable(true);
                // A non-null response with result 0 counts as success; anything else falls to the
                // failure toast without changing the button or praiseFocus.
                if (sFocus != null && sFocus.getResult() == 0) {
                    if (finalType == 1) {
                        ToastUtils.show(context, "取消关注成功");
                    } else {
                        ToastUtils.show(context, "关注成功");
                    }

                    // The server's isFocus, not the requested direction, drives both the button
                    // and praiseFocus; praiseFocus is built fresh when absent so later binds of
                    // the star row pick it up.
                    view.setFocusStatus(sFocus.getIsFocus());
                    if (praiseFocus == null) {
                        praiseFocus = Opus.PraiseFocusInfo.newBuilder().setIsFocus(sFocus.getIsFocus()).build();
                    } else {
                        praiseFocus = praiseFocus.toBuilder().setIsFocus(sFocus.getIsFocus()).build();
                    }
                } else {
                    if (finalType == 1) {
                        ToastUtils.show(context, "取消关注失败");
                    } else {
                        ToastUtils.show(context, "关注失败");
                    }
                }

            }

            @Override
            public void onFailure(String msg, ErrorType errorType) {
                view.setClickable(true);
                if (finalType == 1) {
                    // A non-empty server message replaces the default failure text.
                    ToastUtils.show(context, TextUtils.isEmpty(msg) ? "取消关注失败" : msg);
                } else {
                    ToastUtils.show(context, TextUtils.isEmpty(msg) ? "关注失败" : msg);
                }
            }
        });
    }
}
