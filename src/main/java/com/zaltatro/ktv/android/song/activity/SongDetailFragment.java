/*
 * Shows one song, passed as protobuf bytes in the arguments built by createArguments, and links to
 * the singer's song list and to singing. onViewCreated parses the song, fills the song name,
 * singer name and singer image, and sets the click handlers. A song that won't parse closes the
 * page. The image loader made here is cancelled and released in onDestroyView.
 */
package com.zaltatro.ktv.android.song.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.singer.activity.SingerSongListFragment;
import com.zaltatro.ktv.framework.common.entity.SingerLocal;
import com.zaltatro.proto.sing.song.Songs;

/**
 * A song: its name, its singer (a tap opens the singer's songs) and the button that sings it.
 */
public class SongDetailFragment extends KtvBaseTitleFragment {

    private Songs.Song song;
    private ImageLoader imageLoader;

    /** The arguments of the page of this song. */
    public static Bundle createArguments(Songs.Song song) {
        Bundle args = new Bundle();
        // The song travels as its serialized bytes, which onViewCreated parses back with
        // Songs.Song.parseFrom.
        args.putByteArray(KtvIntent.songKey, song.toByteArray());
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_song_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        try {
            song = Songs.Song.parseFrom(getArguments().getByteArray(KtvIntent.songKey));
        } catch (InvalidProtocolBufferException e) {
            // Without a song nothing below can be shown, so the page closes and the fields stay
            // unset.
            finish();
            return;
        }
        getTitleDelegate().setTitle(song.getSongName());
        ((TextView) view.findViewById(R.id.ktv_song_detail_song_name)).setText(song.getSongName());
        TextView singerName = (TextView) view.findViewById(R.id.ktv_song_detail_singer_name);
        singerName.setText(song.getSingerName());
        // One loader per view, under its own name; it is released when the view is destroyed.
        imageLoader = new ImageLoader(mActivity, "ktv_song_detail");
        imageLoader.displayImage(UrlUtil.toSingerImageUrl(song.getSingerImg()),
                (ImageView) view.findViewById(R.id.ktv_song_detail_singer_img));
        singerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SingerSongListFragment reads a SingerLocal under "SINGER_KEY". Only the id, name
                // and image are known from the song, and the id is what that page filters the
                // singer's songs by.
                SingerLocal singer = new SingerLocal();
                singer.singerId = song.getSingerId();
                singer.singerName = song.getSingerName();
                singer.singerImg = song.getSingerImg();
                Bundle bundle = new Bundle();
                bundle.putParcelable("SINGER_KEY", singer);
                startFragment(SingerSongListFragment.class, bundle);
            }
        });
        view.findViewById(R.id.ktv_song_detail_sing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSing(SongDetailFragment.this, song);
            }
        });
        getTitleDelegate().getMenuView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // imageLoader is null when the song failed to parse, since it is only created after
        // parsing.
        if (imageLoader != null) {
            imageLoader.cancelAll();
            imageLoader.release();
        }
    }
}
