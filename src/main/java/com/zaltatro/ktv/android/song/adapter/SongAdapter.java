package com.zaltatro.ktv.android.song.adapter;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.proto.sing.song.Songs;

/**
 * The songs of the app's own library (search results, hot songs, a theme's or a singer's songs).
 */
public class SongAdapter extends AbsSongAdapter<Songs.Song> {

    public SongAdapter(KtvBaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected Songs.Song toSong(Songs.Song item) {
        return item;
    }
}
