package com.zaltatro.ktv.android.protocol.search.entity;

/**
 * 网络歌库的一首歌（歌曲搜索 JSON 的 data.info 的一项）
 */
public class SearchSongItem {

    public String hash;

    public String songName;

    public String singerName;

    /** 时长，毫秒 */
    public int duration;
}
