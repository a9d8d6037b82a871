/*
 * Cycles the album photos of one player through an ImageSwitcher with cross-fades, driven by a
 * main-looper Handler. start fetches the album when the player differs from the last one, fills
 * photoUrls, reveals photoLayout and posts switchTask. A repeat start for the same player just
 * reposts the task over the kept URLs. switchTask loads the next URL through the ImageLoader and
 * reposts itself every SWITCH_DELAY ms while there is more than one photo, and stop clears running
 * and any pending post. ownerId and the captured requested id let a late album answer for a
 * replaced player be dropped.
 */
package com.zaltatro.ktv.android.playopus;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.android.api.profile.GetPlayerAlbumRequest;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.proto.sing.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos of the opus owner's album one after another, every 5 s, behind the player.
 * The album is fetched once per owner; the photo area shows only while the album has photos.
 */
public class PhotoSwitchController {

    /**
     * Milliseconds between photo changes; the task is reposted only when the album has two or more
     * photos.
     */
    private static final long SWITCH_DELAY = 5000;

    private final Activity activity;
    private final ImageLoader imageLoader;
    private final View photoLayout;
    private final ImageSwitcher switcher;
    /**
     * Bound to the main looper, so switchTask always runs on the UI thread that owns the switcher.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * URLs of the current owner's album, in album order; emptied whenever a different owner is
     * started.
     */
    private final List<String> photoUrls = new ArrayList<String>();
    /**
     * Player whose album is loaded or being loaded; 0 means none, so the next start with any valid
     * id fetches again.
     */
    private int ownerId = 0;
    /**
     * Count of photos shown so far, taken modulo the list size: with 3 photos it runs 0,1,2,3,
     * giving indexes 0,1,2,0.
     */
    private int next = 0;
    /**
     * Cleared by stop; the task and the image listener both check it, so no photo is set after
     * stopping.
     */
    private boolean running = false;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // An empty list (album still loading or without photos) ends the cycle; the album
            // callback posts the task again once URLs arrive.
            if (!running || photoUrls.isEmpty()) {
                return;
            }
            final String url = photoUrls.get(next % photoUrls.size());
            next++;
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A response may carry no bitmap, so only a real bitmap is shown, and none
                    // once stopped.
                    if (running && response.getBitmap() != null) {
                        switcher.setImageDrawable(new BitmapDrawable(activity.getResources(), response.getBitmap()));
                    }
                }

                // A failed load leaves the current photo in place; with several photos the next
                // tick tries the next URL.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // A single photo is set once and not reposted, so it is not faded in again every 5 s.
            if (photoUrls.size() > 1) {
                handler.postDelayed(this, SWITCH_DELAY);
            }
        }
    };

    public PhotoSwitchController(Activity activity, ImageLoader imageLoader, View photoLayout, ImageSwitcher switcher) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.photoLayout = photoLayout;
        this.switcher = switcher;
        // The factory builds the two ImageViews the switcher alternates between, each filling the
        // switcher and center-cropped.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView view = new ImageView(PhotoSwitchController.this.activity);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        });
        // These fades turn each setImageDrawable into a cross-fade between the two views.
        switcher.setInAnimation(activity, android.R.anim.fade_in);
        switcher.setOutAnimation(activity, android.R.anim.fade_out);
    }

    /** Starts showing the album of this player; ids below 1 (owner not known yet) are ignored. */
    public void start(int playerId) {
        if (playerId < 1) {
            return;
        }
        running = true;
        // Drops any pending tick first, so repeated start calls never leave two cycles running.
        handler.removeCallbacks(switchTask);
        // Same owner: reuse the loaded URLs and resume at the photo after the last one shown.
        if (playerId == ownerId) {
            handler.post(switchTask);
            return;
        }
        ownerId = playerId;
        // Captured so the callback can tell whether it still answers the latest request.
        final int requested = playerId;
        photoUrls.clear();
        next = 0;
        // Hidden until the new album proves non-empty, so the previous owner's photo is not shown
        // meanwhile.
        photoLayout.setVisibility(View.GONE);
        new GetPlayerAlbumRequest(activity).getPlayerAlbum(playerId, 0, 20,
                new GetPlayerAlbumRequest.GetPlayerAlbumCallback() {
                    @Override
                    public void onSuccess(Player.SGetPlayerAlbum album) {
                        // A later start for another player changed ownerId; this answer is stale
                        // and is dropped.
                        if (requested != ownerId) {
                            return;
                        }
                        for (Player.AlbumInfo info : album.getAlbumInfoList()) {
                            photoUrls.add(UrlUtil.toImageUrl(info.getUrl()));
                        }
                        if (!photoUrls.isEmpty()) {
                            photoLayout.setVisibility(View.VISIBLE);
                            // If the album arrives after stop, the URLs are kept and the cycle
                            // begins at the next start with this player.
                            if (running) {
                                handler.removeCallbacks(switchTask);
                                handler.post(switchTask);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, ErrorType type) {
                        if (requested == ownerId) {
                            // Resets ownerId so the next start with this player fetches again
                            // instead of cycling an empty list.
                            ownerId = 0;
                        }
                    }
                });
    }

    /**
     * Removes pending ticks but keeps photoUrls, next and ownerId for a later start with the same
     * player.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(switchTask);
    }
}
