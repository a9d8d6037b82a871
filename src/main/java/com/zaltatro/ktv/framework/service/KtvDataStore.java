/*
 * Static facade that sends key-value settings, song entries and recording entries to
 * KtvServiceUtil, and builds two composite forms on top of plain string storage. A string set is
 * stored as one string in which each member is followed by SEPARATOR, and it is read back by
 * splitting. A recent-first list is kept through the list calls, with duplicates removed and an
 * optional size cap. Every other method passes its arguments straight through and returns
 * KtvServiceUtil's result unchanged.
 */
package com.zaltatro.ktv.framework.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KtvDataStore {
    /**
     * Joins set members on write and splits them on read, where String.split treats it as a
     * pattern. A member that itself contains this character comes back as several members.
     */
    public static String SEPARATOR = "#";

    /**
     * Returns null, not an empty set, when the key is missing or stored as empty, so callers must
     * check for null. Example: the stored value "a#b#" splits to ["a","b"], because split drops
     * the trailing empty piece, giving {a, b}; repeated pieces collapse into one in the HashSet.
     */
    public static Set<String> getStringSet(String key) {
        Set<String> set = null;

        String value = KtvServiceUtil.getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            String[] strs = value.split(SEPARATOR);
            if (strs != null && strs.length != 0) {
                set = new HashSet<>();
                for (int i = 0; i < strs.length; i++) {
                    set.add(strs[i]);
                }
            }
        }

        return set;
    }

    /**
     * Writes each member followed by SEPARATOR, so {a, b} becomes "a#b#" in HashSet iteration
     * order. A null or empty set writes nothing and leaves the old stored value in place, so
     * clearValue is the way to empty a key.
     */
    private static void putStringSet(String key, Set<String> value) {
        StringBuffer sb = new StringBuffer();
        if (!CollectionUtils.isEmpty(value)) {
            for (String str : value) {
                sb.append(str);
                sb.append(SEPARATOR);
            }
            KtvServiceUtil.putString(key, sb.toString());
        }
    }

    /**
     * Reads the stored set, adds the value and writes the whole set back. A null or empty value is
     * not stored, but the current set, or a new empty one, is still returned.
     */
    public static Set<String> addStringToSet(String key, String value) {
        Set<String> set = getStringSet(key);
        if (CollectionUtils.isEmpty(set)) {
            set = new HashSet<>();
        }
        if (!TextUtils.isEmpty(value)) {
            if (set.contains(value)) {
                set.remove(value);
            }
            set.add(value);
            putStringSet(key, set);
        }

        return set;
    }

    /**
     * Keeps a most-recent-first list: the value is removed if present, inserted at index 0, and
     * the list is cut to maxSize when maxSize is positive; zero or a negative number means no cap.
     * Example: stored [b, a, c], value a and maxSize 2 give [a, b, c], then [a, b], which is
     * persisted and returned. An empty value changes nothing.
     */
    public static List<String> addStringToList(String key, String value, int maxSize) {
        List<String> list = getStringList(key);
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(value)) {
            if (list.contains(value)) {
                list.remove(value);
            }
            list.add(0, value);
            if (maxSize > 0 && list.size() > maxSize) {
                // subList is a view backed by the longer list, so it is copied into a new
                // ArrayList before being stored and returned.
                list = new ArrayList<>(list.subList(0, maxSize));
            }
            putStringList(key, list);
        }

        return list;
    }

    /**
     * Stores an empty string, which getStringSet then reads back as null.
     */
    public static void clearValue(String key) {
        KtvServiceUtil.putString(key, "");
    }

    public static int getInt(String key, int def) {
        return KtvServiceUtil.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        KtvServiceUtil.putInt(key, value);
    }

    public static long getLong(String key, long def) {
        return KtvServiceUtil.getLong(key, def);
    }

    public static void putLong(String key, long value) {
        KtvServiceUtil.putLong(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return KtvServiceUtil.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        KtvServiceUtil.putBoolean(key, value);
    }

    public static boolean putStringList(String key, List<String> value) {
        return KtvServiceUtil.putStringList(key, value);
    }

    public static List getStringList(String name) {
        return KtvServiceUtil.getStringList(name);
    }

    public static List<SongInfo> getAllSongs() {
        return KtvServiceUtil.getSongList();
    }

    public static SongInfo getSongById(int id) {
        return KtvServiceUtil.getSongInfo(id);
    }

    public static int addSong(SongInfo song) {
        return KtvServiceUtil.addSong(song);
    }

    public static int deleteSong(int id) {
        return KtvServiceUtil.removeSong(id);
    }

    public static boolean saveRecord(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshenMove, int acctone, SongInfo song) {
        return KtvServiceUtil.saveRecord(userId, recordFilePath, songTime, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshenMove, acctone, song);
    }

    public static boolean saveRecordSimple(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshenMove, SongInfo song) {
        return KtvServiceUtil.saveRecordSimple(userId, recordFilePath, songTime, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshenMove, song);
    }

    public static boolean deleteRecordFile(String recordFilePath) {
        return KtvServiceUtil.deleteRecordFile(recordFilePath);
    }

    public static LocalSongInfo findLocalSong(Context context, String path) {
        return KtvServiceUtil.loadLocalSongInfo(context, path);
    }

    public static boolean updateOpusHash(int id, String opusHash) {
        return KtvServiceUtil.updateOpusHash(id, opusHash);
    }

    public static boolean updateOpusId(int id, long opusId) {
        return KtvServiceUtil.updateOpusId(id, opusId);
    }

    public static boolean updateShareDescrip(int id, String description) {
        return KtvServiceUtil.updateShareDescription(id, description);
    }

    public static boolean updateOpusState(int id, int newState) {
        return KtvServiceUtil.updateState(id, newState);
    }

    public static boolean deleteOpusCache(long opusId) {
        return KtvServiceUtil.deleteOpus(opusId);
    }
}
