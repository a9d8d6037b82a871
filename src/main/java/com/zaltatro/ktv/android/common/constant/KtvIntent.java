/*
 * Holds the string names used for Intent extras and flags, so that senders and receivers agree on
 * each key. The class extends Intent but adds only these static fields and no behaviour.
 */
package com.zaltatro.ktv.android.common.constant;

import android.content.Intent;

/**
 * The fields are public static and not final, so any code can reassign them; every sender and
 * receiver must see the same value for a key to match.
 */
public class KtvIntent extends Intent {

    public static String songInfoKey = "songInfo";
    public static String songKey = "song";
    public static String recordPathKey = "recordPath";
    public static String songMainTabKey = "songMainTab";
    public static String songMainTabAltKey = "songMainTabAlt";
    public static String clickHotKey = "clickHot";

    public static String messageMainTabKey = "messageMainTab";

    /**
     * These four values use snake_case, unlike the camelCase keys above. Readers must use the
     * exact stored string.
     */
    public static String systemMessageKey = "system_message";
    public static String myMessageKey = "my_message";
    public static String dynamicOpusKey = "dynamic_opus";
    public static String dynamicForwardKey = "dynamic_forward";

    public static String latestMyMessageTimeKey = "latestMyMessageTime";
    public static String latestSysMessageTimeKey = "latestSysMessageTime";
    public static String latestOpusTimeKey = "latestOpusTime";
    public static String latestForwardTimeKey = "latestForwardTime";

    /**
     * These flag strings are compared as exact text, spelling included, so both sides should refer
     * to the constants instead of retyping the literals.
     */
    public static String recordVolumeRateFlag = "FLAG_RECORD_VLOUME_RATE";
    public static String recordPlayVolumeRateFlag = "FLAG_RECORD_PLAY_VOLUME_RATE";
    public static String recordBanzouVolumeFlag = "FlAG_RECORD_BANZOU_VOLUME";
    public static String recordRenshenVolumeFlag = "FLAG_RECORD_RENSHEN_VOLUME";
    public static String recordRenshenMoveFlag = "FLAG_RECORD_RENSHEN_MOVE";
    public static String recordAudioEffectFlag = "FLAG_RECORD_AUDIOEFFECT";
    public static String recordAccompanyFlag = "FLAG_RECORD_ACCOMPANY";
    public static String recordAccompanyToneFlag = "FLAG_RECORD_ACCOMPANY_TONE";
    public static String localSongInfoFlag = "FLAG_LOCAL_SONG_INFO";
}
