/*
 * Sits between the feed list's adapter and the page. setListAdapter routes row buttons and comment
 * taps into onRowAction and showCommentInput. Playback requests go out through
 * DynamicPlayListener, while the playing flag and row index stay here for the rows to read through
 * DynamicDelegate. Comment, praise and more-comments requests answer later, so each success looks
 * up its row again by position and opus id before replacing the item with a rebuilt copy.
 * setListAdapter must be called before any method that notifies the adapter.
 */
package com.zaltatro.ktv.android.dynamic.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.dialog.CommentInputDialog;
import com.zaltatro.ktv.android.common.dialog.CommentInputFragment;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.KtvPlayerInfoEntity;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.dynamic.ForwardOpusFragment;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.android.protocol.opus.CommentProtocol;
import com.zaltatro.ktv.android.protocol.opus.OpusCommentListProtocol;
import com.zaltatro.ktv.android.protocol.opus.PraiseOpusProtocol;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Scommon;

import java.util.List;

/**
 * Plays the opus of a feed list's rows and does the rows' actions: play or stop, open the opus,
 * comment (or answer a comment), forward, praise, and show more or fewer comments. It keeps which
 * row plays; the page's play listener does the playing.
 */
public class DynamicPlayerAdapter implements DynamicDelegate {

    /**
     * Implemented by the page that owns the player. onPlay gets the row and its opus; onStop gets
     * no row, since only one playing position is kept.
     */
    public interface DynamicPlayListener {
        void onPlay(int position, Opus.OpusBaseInfo opusBaseInfo);

        void onStop();
    }

    /** Comments fetched per tap on "more". */
    private static final int MORE_COMMENTS = 10;

    /** Playback goes on when the page leaves. */
    public boolean keepPlaying = false;
    /** The page leaves for the opus's own page: the pause on leaving is skipped once. */
    public boolean suppressPause = false;

    private final KtvBaseFragment fragment;
    private KtvPullToRefreshListView listView;
    private FriendDynamicAdapter listAdapter;
    private DynamicPlayListener playListener;
    private boolean playing = false;
    /**
     * Holds -1 until a row is chosen and after resetPlayState. A stop keeps it, so resumeByHeadset
     * can restart the same row.
     */
    private int playingPosition = -1;
    /**
     * Holds the open input dialog so that sendComment can dismiss it once the text passes the
     * empty check.
     */
    private CommentInputFragment commentDialog;

    public DynamicPlayerAdapter(KtvBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setListView(KtvPullToRefreshListView view) {
        listView = view;
    }

    public void setListAdapter(FriendDynamicAdapter adapter) {
        listAdapter = adapter;
        // Both row buttons and comment taps report a position, which the handlers below use as an
        // index into the adapter's items.
        adapter.setOnOpusActionListener(new FriendDynamicAdapter.OpusActionListener() {
            @Override
            public void onActionClick(int position, View v) {
                onRowAction(position, v);
            }
        });
        adapter.setCommentListener(new DynamicCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Opus.CommentData commentData, int position) {
                // A tapped comment opens the input as an answer to its author, carrying the
                // comment's id and the author's id and nick.
                showCommentInput(position, commentData.getCommentId(), commentData.getPlayerId(),
                        commentData.getPlayerNick());
            }
        });
    }

    public void setPlayListener(DynamicPlayListener listener) {
        playListener = listener;
    }

    /** The page is back in front: the rows show the player's state again. */
    public void refresh() {
        suppressPause = false;
        // If the player's status is anything but 3, the flag is cleared so rows stop showing a
        // play state that ended while the page was away. playingPosition is kept.
        if (playing && PlayerFacade.getPlayStatus() != 3) {
            playing = false;
        }
        listAdapter.notifyDataSetChanged();
    }

    public void pause() {
        PlayerFacade.pausePlay();
        playing = false;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * startPlay is given no opus, so position only sets which row shows as playing.
     */
    public void resume(int position) {
        PlayerFacade.startPlay();
        playing = true;
        playingPosition = position;
        listAdapter.notifyDataSetChanged();
    }

    public void resetPlayState() {
        playing = false;
        playingPosition = -1;
        listAdapter.notifyDataSetChanged();
    }

    /** The player started the row's opus. */
    public void markStarted(int position) {
        playing = true;
        playingPosition = position;
        listAdapter.notifyDataSetChanged();
    }

    public void notifyPrepared() {
        listAdapter.notifyDataSetChanged();
    }

    public void pauseByHeadset() {
        pause();
    }

    public void resumeByHeadset() {
        // Uses the last row that played, which is -1 after resetPlayState.
        resume(playingPosition);
    }

    private void onRowAction(int position, View v) {
        // Ignores a position past the end of the list, e.g. after a reload shortened it.
        if (position >= listAdapter.getCount()) {
            return;
        }
        Event.EventInfo info = listAdapter.getItemAt(position);
        int id = v.getId();
        if (id == R.id.ktv_dynamic_play_btn) {
            // Tapping the playing row stops it. Tapping any other row, or any row while nothing
            // plays, starts that row: with row 2 playing, a tap on row 5 moves the mark to 5 and
            // asks the listener to play row 5's opus. The flag changes before the listener is
            // called.
            if (playing && position == playingPosition) {
                playing = false;
                listAdapter.notifyDataSetChanged();
                if (playListener != null) {
                    playListener.onStop();
                }
            } else {
                playing = true;
                playingPosition = position;
                listAdapter.notifyDataSetChanged();
                if (playListener != null) {
                    playListener.onPlay(position, info.getOpusBaseInfo());
                }
            }
        } else if (id == R.id.ktv_dynamic_opus_info) {
            openOpus(info.getOpusBaseInfo());
        } else if (id == R.id.ktv_dynamic_btn_comment) {
            // Zero ids and an empty nick mean a plain comment: the hint stays the default and the
            // posted comment gets no reply player.
            showCommentInput(position, 0, 0, "");
        } else if (id == R.id.ktv_dynamic_btn_relay) {
            final Opus.OpusBaseInfo opus = info.getOpusBaseInfo();
            // Forwarding needs a logged-in user. The opus is serialized into the arguments that
            // ForwardOpusFragment parses back in onPrepare.
            LoginHelper.runAfterLogin(fragment.getActivity(), new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray(KtvIntent.songMainTabAltKey, opus.toByteArray());
                    fragment.startFragment(ForwardOpusFragment.class, bundle);
                }
            });
        } else if (id == R.id.ktv_dynamic_praise_layout) {
            praise(position);
        } else if (id == R.id.ktv_dynamic_comment_more) {
            loadMoreComments(position);
        } else if (id == R.id.ktv_dynamic_comment_packup) {
            List<Opus.CommentData> comments = info.getCommentListList();
            // Keeps the first five comments, or all of them if there are fewer: twelve become
            // five, three stay three. The adapter's collapse mark is set before replaceItem
            // redraws the list.
            Event.EventInfo shorter = info.toBuilder().clearCommentList()
                    .addAllCommentList(comments.subList(0, Math.min(5, comments.size()))).build();
            listAdapter.collapseComments(info.getOpusBaseInfo().getOpusId());
            replaceItem(position, shorter);
        }
    }

    /** A forward opens the opus it forwards. */
    private void openOpus(Opus.OpusBaseInfo opus) {
        // Makes the pause on leaving the page get skipped once; refresh clears it when the page
        // returns.
        suppressPause = true;
        Bundle bundle = new Bundle();
        // For type 2 the parent opus id is sent instead of the opus's own id.
        bundle.putLong("PLAY_OPUS_ID_KEY", opus.getType() == 2 ? opus.getOpusParentId() : opus.getOpusId());
        bundle.putString("PLAY_OPUS_NAME_KEY", opus.getOpusName());
        fragment.startFragment(PlayOpusFragment.class, bundle);
    }

    /** The row's item if it is still there and still of this opus (the list may have changed). */
    private Event.EventInfo itemOf(int position, long opusId) {
        // Checking the opus id as well as the bound keeps an answer from landing on a different
        // item that a reload put at this position.
        if (position < listAdapter.getCount()
                && listAdapter.getItemAt(position).getOpusBaseInfo().getOpusId() == opusId) {
            return listAdapter.getItemAt(position);
        }
        return null;
    }

    private void replaceItem(int position, Event.EventInfo info) {
        // Generated protobuf messages cannot be changed in place, so a rebuilt copy goes into the
        // adapter's list and the list is redrawn.
        listAdapter.getItems().set(position, info);
        listAdapter.notifyDataSetChanged();
    }

    private void showCommentInput(final int position, final long commentId, final int replyPlayerId,
                                  final String replyNick) {
        // The opus is taken now: the list may be reloaded while the comment is typed.
        final Opus.OpusBaseInfo opus = listAdapter.getItemAt(position).getOpusBaseInfo();
        // The dialog is built only after login succeeds, and is kept in commentDialog for
        // sendComment to dismiss.
        LoginHelper.runAfterLogin(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                commentDialog = CommentInputFragment.newInstance(fragment.getActivity(),
                        new CommentInputDialog.OnCommentSendListener() {
                            @Override
                            public void onSend(View v, String content) {
                                sendComment(position, opus, content, commentId, replyPlayerId, replyNick);
                            }
                        });
                if (!TextUtils.isEmpty(replyNick)) {
                    // An answer names the person being answered in the hint.
                    commentDialog.setHintText(fragment.getString(R.string.ktv_reply_commend_hint, replyNick));
                }
                commentDialog.show(fragment.getFragmentManager(), "dialog");
            }
        });
    }

    private void sendComment(final int position, final Opus.OpusBaseInfo opus, final String content, long commentId,
                             int replyPlayerId, final String replyNick) {
        // Empty or all-blank text shows a toast and returns before dismiss, so this code leaves
        // the dialog open.
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            ToastUtils.show(fragment.getActivity(), "什么都没写呢");
            return;
        }
        commentDialog.dismiss();
        new CommentProtocol(fragment.getActivity()).request(opus.getOpusId(), content, commentId,
                GlobalUser.getKtvUserId(), replyPlayerId, opus.getType() == 2 ? 1 : 2, 0,
                new CommentProtocol.Callback() {
                    @Override
                    public void onSuccess(Opus.SAddOpusComment object) {
                        KtvPlayerInfoEntity me = GlobalUser.getCurrentUser();
                        // The new comment is built here from the server's comment id, the current
                        // user, the sent text and the local clock, and is placed first in the
                        // row's list.
                        Opus.CommentData.Builder comment = Opus.CommentData.newBuilder()
                                .setCommentId(object.getCommentId())
                                .setPlayerId(me.playerId)
                                .setPlayerNick(me.nickname)
                                .setPlayerHeadimg(me.headImg)
                                .setContent(content)
                                .setTime(System.currentTimeMillis());
                        if (!TextUtils.isEmpty(replyNick)) {
                            // Only the nickname is set on the reply player, which is the only
                            // field DynamicCommentAdapter reads from it.
                            comment.setReplyPlayerBase(Scommon.PlayerBase.newBuilder().setNickname(replyNick));
                        }
                        // Null means the row moved or left while the request ran, and the comment
                        // is then not added locally.
                        Event.EventInfo info = itemOf(position, opus.getOpusId());
                        if (info != null) {
                            replaceItem(position, info.toBuilder().addCommentList(0, comment).build());
                        }
                    }

                    @Override
                    public void onFailure(String msg, ErrorType type) {
                        ToastUtils.show(fragment.getActivity(), "评论失败:" + msg);
                    }
                });
    }

    private void praise(final int position) {
        LoginHelper.runAfterLogin(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                // Read inside the login runnable, so it is the item at this position when login
                // completes, not when the button was tapped.
                final Opus.OpusBaseInfo opus = listAdapter.getItemAt(position).getOpusBaseInfo();
                // Opus types below 1 send nothing. Otherwise the request gets the type minus one,
                // e.g. type 2 goes out as 1.
                if (opus.getType() < 1) {
                    return;
                }
                new PraiseOpusProtocol(fragment.getActivity()).request(opus.getOpusId(), opus.getType() - 1, 0,
                        new PraiseOpusProtocol.Callback() {
                            @Override
                            public void onSuccess(Boolean praised) {
                                Event.EventInfo info = itemOf(position, opus.getOpusId());
                                // Only a true answer for a row that still holds this opus updates
                                // it: the praise flag is set, the count goes up by one, and the
                                // current user is placed first among the praisers. A false answer
                                // changes nothing.
                                if (praised && info != null) {
                                    KtvPlayerInfoEntity me = GlobalUser.getCurrentUser();
                                    replaceItem(position, info.toBuilder().setHasPraise(true)
                                            .setPraiseNum(info.getPraiseNum() + 1)
                                            .addPraisePlayer(0, Scommon.PlayerBase.newBuilder().setPlayerId(me.playerId)
                                                    .setNickname(me.nickname).setHeadImg(me.headImg))
                                            .build());
                                }
                            }

                            @Override
                            public void onFailure(String msg, ErrorType type) {
                                ToastUtils.show(fragment.getActivity(), "点赞失败：" + msg);
                            }
                        });
            }
        });
    }

    /** Fetches the next comments of the row's opus, older than the last one shown. */
    private void loadMoreComments(final int position) {
        Event.EventInfo info = listAdapter.getItemAt(position);
        final long opusId = info.getOpusBaseInfo().getOpusId();
        List<Opus.CommentData> shown = info.getCommentListList();
        // The last shown comment's id is the paging cursor, or 0 when no comments are shown.
        long lastId = shown.isEmpty() ? 0 : shown.get(shown.size() - 1).getCommentId();
        new OpusCommentListProtocol(fragment.getActivity()).request(opusId, MORE_COMMENTS, lastId, 0, 0,
                new OpusCommentListProtocol.Callback() {
                    @Override
                    public void onSuccess(List<Opus.CommentData> more) {
                        Event.EventInfo now = itemOf(position, opusId);
                        if (now == null) {
                            return;
                        }
                        // A page shorter than MORE_COMMENTS sets the adapter's expand mark for
                        // this opus, e.g. 7 of 10 sets it and a full 10 does not.
                        if (more.size() < MORE_COMMENTS) {
                            listAdapter.expandComments(opusId);
                        }
                        // The fetched comments are appended after the ones shown, in the order the
                        // server sent them.
                        replaceItem(position, now.toBuilder().addAllCommentList(more).build());
                    }

                    @Override
                    public void onFailure(String msg, ErrorType type) {
                        ToastUtils.show(fragment.getActivity(), "获取评论失败" + msg);
                    }
                });
    }
}
