package com.zaltatro.ktv.android.dynamic.adapter;

/**
 * What a feed row needs to know of the feed's playback: whether something plays, and which row.
 */
public interface DynamicDelegate {

    boolean isPlaying();

    int getPlayingPosition();
}
