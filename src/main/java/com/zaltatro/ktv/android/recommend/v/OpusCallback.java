package com.zaltatro.ktv.android.recommend.v;

/**
 * Taps on an opus card: its player, or the opus itself.
 */
public interface OpusCallback {

    void onPlayerClick(long playerId);

    void onOpusClick(long opusId, String opusName);
}
