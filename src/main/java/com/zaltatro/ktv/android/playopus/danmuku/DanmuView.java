/*
 * Floats comment rows across a FrameLayout in step with playback. loadDanmu fetches the opus's
 * comments through OpusCommentListProtocol into items, sorted by air time. A tick runnable on the
 * main looper, started by resume and stopped by pause, reads the play position every 300 ms and
 * flies each item whose air time fell since the previous tick. fly inflates a row, places it at a
 * random height between the paddings, slides it from the right edge to past the left edge over 6 s
 * and then removes it; addItem flies an item at once, outside the timeline.
 */
package com.zaltatro.ktv.android.playopus.danmuku;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.android.protocol.opus.OpusCommentListProtocol;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.proto.sing.Opus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The comments of an opus flying over its player ("danmu"): each loaded comment crosses the view
 * from right to left when playback reaches its air time; a new comment or praise of the user
 * crosses at once. The rows lie between the top and bottom paddings (title bar and lyrics).
 */
public class DanmuView extends FrameLayout {

    /**
     * Poll interval for the play position, in ms.
     */
    private static final long TICK = 300;
    /**
     * Time a row takes to cross the view, in ms.
     */
    private static final long FLY_TIME = 6000;

    private final ImageLoader imageLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final List<DanmuItem> items = new ArrayList<DanmuItem>();
    /**
     * Heights kept clear at top and bottom; rows are placed only between them.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;
    /**
     * Player whose comments get the first background; it must be set before loadDanmu's answer
     * arrives to take effect.
     */
    private int ownerId = 0;
    /**
     * Play position at the previous tick; items with air time in (lastPosition, position] fly on
     * the next tick.
     */
    private long lastPosition = 0;
    private boolean running = false;
    /**
     * Bumped by each loadDanmu; an answer whose seq differs belongs to an older load and is
     * dropped.
     */
    private int loadSeq = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long position = PlayerFacade.getPlayPositionMs();
            // A backward jump empties this tick's window: going from 50000 to 10000 flies nothing
            // now, and items after 10000 fly as playback reaches them.
            if (position < lastPosition) {
                lastPosition = position;
            }
            // Each item flies once per pass of the position over its air time: with last 1200 and
            // now 1500, an item at 1500 flies and one at 1200 does not, since it flew on the
            // earlier tick.
            for (DanmuItem item : items) {
                if (item.getAirTime() > lastPosition && item.getAirTime() <= position) {
                    fly(item);
                }
            }
            lastPosition = position;
            handler.postDelayed(this, TICK);
        }
    };

    public DanmuView(PlayOpusFragment fragment, ImageLoader imageLoader) {
        super(fragment.getActivity());
        this.imageLoader = imageLoader;
    }

    /** Loads the comments of the opus, to be shown at their air times. */
    public void loadDanmu(long opusId) {
        final int seq = ++loadSeq;
        // Old items and the window are reset at once, before the answer arrives, so nothing from
        // the previous load flies meanwhile.
        items.clear();
        lastPosition = 0;
        new OpusCommentListProtocol(getContext()).request(opusId, 100, 0, 0, 0,
                new OpusCommentListProtocol.Callback() {
                    @Override
                    public void onSuccess(List<Opus.CommentData> comments) {
                        if (seq != loadSeq) {
                            return;
                        }
                        for (Opus.CommentData c : comments) {
                            DanmuItem item = new DanmuItem();
                            // The owner's comments get background 1; everyone else's get
                            // background 2.
                            item.setBackgroundResId(c.getPlayerId() == ownerId ? R.drawable.ktv_danmu_item_bg_1
                                    : R.drawable.ktv_danmu_item_bg_2);
                            item.setHeadImg(c.getPlayerHeadimg());
                            item.setPlayerId(c.getPlayerId());
                            item.setContent(c.getContent());
                            item.setNickname(c.getPlayerNick());
                            if (c.hasReplyPlayerBase()) {
                                item.setReplyNick(c.getReplyPlayerBase().getNickname());
                            }
                            item.setAirTime(c.getAirTime());
                            items.add(item);
                        }
                        // Sorting keeps items that fall due in the same tick flying in air-time
                        // order: due items at 900 and 800 fly 800 first.
                        Collections.sort(items, new Comparator<DanmuItem>() {
                            @Override
                            public int compare(DanmuItem a, DanmuItem b) {
                                return a.getAirTime() - b.getAirTime();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg, ErrorType type) {
                    }
                });
    }

    public void setPaddingTop(int top) {
        paddingTop = top;
    }

    public void setPaddingBottom(int bottom) {
        paddingBottom = bottom;
    }

    public void setOpusOwerId(int playerId) {
        ownerId = playerId;
    }

    /** Shows the item at once. */
    public void addItem(DanmuItem item) {
        fly(item);
    }

    /**
     * The guard stops a second resume from starting a second tick loop.
     */
    public void resume() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Playback started again from the beginning: the comments come again. */
    public void restart() {
        // Resets the window to 0 so every item flies again as playback advances, and removes rows
        // still in flight.
        lastPosition = 0;
        removeAllViews();
    }

    /**
     * Stops ticking and drops the loaded items and rows; a later loadDanmu and resume are needed
     * to show comments again.
     */
    public void release() {
        pause();
        items.clear();
        removeAllViews();
    }

    private void fly(DanmuItem item) {
        final View row = LayoutInflater.from(getContext()).inflate(R.layout.ktv_danmu_item, this, false);
        row.setBackgroundResource(item.getBackgroundResId());
        ImageView head = (ImageView) row.findViewById(R.id.ktv_danmu_head_img);
        imageLoader.displayImage(UrlUtil.toMediumThumb(item.getHeadImg()), head, R.drawable.ktv_circular_head_size_62);
        TextView text = (TextView) row.findViewById(R.id.ktv_danmu_content);
        String who = TextUtils.isEmpty(item.getReplyNick()) ? item.getNickname()
                : item.getNickname() + " 回复 " + item.getReplyNick();
        text.setText(who + ": " + item.getContent());
        // Measured unconstrained to get the row's natural size before layout; the top margin and
        // travel distance use it.
        row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Vertical range for the row's top: height 800, paddings 100 and 200 and a 60-high row
        // give room 440 and a top margin from 100 to 539.
        int room = getHeight() - paddingTop - paddingBottom - row.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Room of 0 or less (view too short, or not laid out yet) pins the row at paddingTop.
        params.topMargin = paddingTop + (room > 0 ? random.nextInt(room) : 0);
        addView(row, params);
        // Starts just past the right edge and ends when the row's right edge passes the left edge;
        // the width is at least 1 for a view not yet laid out.
        TranslateAnimation move = new TranslateAnimation(Math.max(getWidth(), 1), -row.getMeasuredWidth(), 0, 0);
        move.setDuration(FLY_TIME);
        move.setInterpolator(new LinearInterpolator());
        // Fill-after holds the row at its offscreen end point until it is removed.
        move.setFillAfter(true);
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted, so it runs after the animation end callback has returned
                // rather than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(row);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        row.startAnimation(move);
    }
}
