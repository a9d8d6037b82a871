package com.zaltatro.ktv.android.song.adapter;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.protocol.search.entity.SearchSongItem;
import com.zaltatro.proto.sing.song.Songs;

/**
 * The songs found in the web library. They have no song id here; the accompaniment is fetched
 * by hash.
 */
public class SongListAdapter extends AbsSongAdapter<SearchSongItem> {

    public SongListAdapter(KtvBaseFragment fragment) {
        super(fragment);
    }

    /**
     * Told SearchSongProtocol.searchState after each answer. Rows only come from answers with state
     * 1 (the web library answered), so the rows shown need no change.
     */
    public void setSearchState(int searchState) {
    }

    @Override
    protected Songs.Song toSong(SearchSongItem item) {
        return Songs.Song.newBuilder().setHashKey(item.hash).setSongName(item.songName)
                .setSingerName(item.singerName).setPlayTime(item.duration).build();
    }
}
