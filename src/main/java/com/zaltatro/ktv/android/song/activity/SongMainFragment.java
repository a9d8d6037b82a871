/*
 * Hosts the songs page's three tabs, chosen by index from the tab buttons or the songMainTabKey
 * argument. showTab marks the tab button, shows its page and reloads it, and onFragmentResume
 * reloads it again. Only tabs 1 and 2 load data: tab 1 lists the KtvDataStore songs whose
 * accompaniment file exists, and tab 2 puts a fresh LocalSongLoader cursor on the record adapter.
 * Record rows are read back from that cursor by position, either to build RecordPlayFragment's
 * arguments or to delete a take. The cursor is dropped in onDestroyView.
 */
package com.zaltatro.ktv.android.song.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.record.activity.RecordFragment;
import com.zaltatro.ktv.android.record.activity.RecordPlayFragment;
import com.zaltatro.ktv.android.singer.activity.SingerChineseHotFragment;
import com.zaltatro.ktv.android.song.adapter.DownloadedSongAdapter;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.ktv.framework.common.utils.KtvFilePathUtil;
import com.zaltatro.ktv.framework.data.LocalSongLoader;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.proto.sing.song.Songs;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs page, in three tabs ("songMainTab" chooses the first shown): 0 choosing a song
 * (search, themes, singers by type, or singing a cappella), 1 the accompaniments downloaded (rows
 * of the song table whose file is here), 2 my recordings (the saved takes; a row plays its take,
 * a long press deletes it).
 */
public class SongMainFragment extends KtvBaseTitleFragment implements View.OnClickListener {

    /**
     * Tab i's button is TAB_IDS[i] and its page is PAGE_IDS[i]. That index is the tab number used
     * by showTab, onClick and loadTab, so both arrays must keep the same order and length.
     */
    private static final int[] TAB_IDS = {R.id.ktv_song_main_tab_choose, R.id.ktv_song_main_tab_downloaded,
            R.id.ktv_song_main_tab_records};
    private static final int[] PAGE_IDS = {R.id.ktv_song_main_choose, R.id.ktv_song_main_downloaded,
            R.id.ktv_song_main_records};

    /**
     * The tab shown, 0 to 2; loadTab reads it to decide what to reload.
     */
    private int currentTab;
    private DownloadedSongAdapter downloadedAdapter;
    private SimpleCursorAdapter recordAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_song_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        getTitleDelegate().setTitle(getString(R.string.ktv_song_main_title));
        getTitleDelegate().getMenuView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
        for (int id : TAB_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // These buttons share onClick with the tab buttons, which tells them apart by view id.
        for (int id : new int[]{R.id.ktv_song_main_search, R.id.ktv_song_main_themes, R.id.ktv_song_main_singer_male,
                R.id.ktv_song_main_singer_female, R.id.ktv_song_main_singer_group, R.id.ktv_song_main_a_cappella}) {
            view.findViewById(id).setOnClickListener(this);
        }

        ListView downloadedList = (ListView) view.findViewById(R.id.ktv_song_main_downloaded_list);
        downloadedAdapter = new DownloadedSongAdapter(this, downloadedList);
        downloadedList.setAdapter(downloadedAdapter);
        EmptyLayout downloadedEmpty = new EmptyLayout(mActivity, downloadedList);
        downloadedEmpty.setEmptyMessage(getString(R.string.ktv_song_downloaded_empty));
        downloadedEmpty.showEmpty();

        ListView recordList = (ListView) view.findViewById(R.id.ktv_song_main_record_list);
        // The cursor starts null and is set by loadTab on tab 2. The column names fill the song
        // and singer name of each row. Flags 0 registers no content observer, so the list only
        // changes when loadTab swaps in a new cursor.
        recordAdapter = new SimpleCursorAdapter(mActivity, R.layout.ktv_local_record_item, null,
                new String[]{"songName", "singerName"}, new int[]{R.id.ktv_song_name, R.id.ktv_singer_name}, 0);
        recordList.setAdapter(recordAdapter);
        EmptyLayout recordEmpty = new EmptyLayout(mActivity, recordList);
        recordEmpty.setEmptyMessage(getString(R.string.ktv_song_records_empty));
        recordEmpty.showEmpty();
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // moveToPosition fails, and nothing happens, when the cursor has no such row.
                Cursor cursor = recordAdapter.getCursor();
                if (cursor.moveToPosition(position)) {
                    startFragment(RecordPlayFragment.class, buildPlayArguments(cursor));
                }
            }
        });
        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = recordAdapter.getCursor();
                if (cursor.moveToPosition(position)) {
                    confirmDeleteRecord(text(cursor, "recordPath"));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Without arguments or without the key, tab 0 is shown. getView already returns the view
        // here, since onViewCreated gets the view that onCreateView returned.
        showTab(getArguments() != null ? getArguments().getInt(KtvIntent.songMainTabKey, 0) : 0);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        loadTab();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cursor closes it, because changeCursor closes the cursor it replaces.
        recordAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tab buttons are matched first and return, so a tab click never reaches the actions
        // below.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (id == TAB_IDS[i]) {
                showTab(i);
                return;
            }
        }
        if (id == R.id.ktv_song_main_search) {
            startFragment(SearchSongFragment.class, null);
        } else if (id == R.id.ktv_song_main_themes) {
            startFragment(ThemeListFragment.class, null);
        } else if (id == R.id.ktv_song_main_singer_male) {
            openSingers(Songs.SingerType.MALE);
        } else if (id == R.id.ktv_song_main_singer_female) {
            openSingers(Songs.SingerType.FEMALE);
        } else if (id == R.id.ktv_song_main_singer_group) {
            openSingers(Songs.SingerType.GROUP);
        } else if (id == R.id.ktv_song_main_a_cappella) {
            // No song: RecordFragment records without accompaniment.
            startFragment(RecordFragment.class, new Bundle());
        }
    }

    private void openSingers(Songs.SingerType type) {
        Bundle args = new Bundle();
        // Type and region travel as their protobuf enum numbers; these buttons always ask for
        // Chinese singers.
        args.putInt("singerType", type.getNumber());
        args.putInt("singerRegion", Songs.SingerRegion.CHINESE.getNumber());
        startFragment(SingerChineseHotFragment.class, args);
    }

    private void showTab(int tab) {
        currentTab = tab;
        View view = getView();
        for (int i = 0; i < TAB_IDS.length; i++) {
            view.findViewById(TAB_IDS[i]).setSelected(i == tab);
            view.findViewById(PAGE_IDS[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
        // While the fragment is paused the reload is left to onFragmentResume, which calls loadTab
        // for whatever tab is current.
        if (!fragmentPaused) {
            loadTab();
        }
    }

    private void loadTab() {
        // Tab 0 loads nothing: its page holds only buttons.
        if (currentTab == 1) {
            List<SongInfo> downloaded = new ArrayList<SongInfo>();
            List<SongInfo> songs = KtvDataStore.getAllSongs();
            if (songs != null) {
                for (SongInfo song : songs) {
                    // Every stored song is checked against the disk, and only those whose
                    // accompaniment file exists are listed. A deleted file drops its song on the
                    // next reload.
                    if (FileUtil.exists(KtvFilePathUtil.getSongFilePath(song.getFileName()))) {
                        downloaded.add(song);
                    }
                }
            }
            downloadedAdapter.setData(downloaded);
        } else if (currentTab == 2) {
            // A new cursor is made on each load because the adapter does not requery; changeCursor
            // closes the one it replaces.
            recordAdapter.changeCursor(new LocalSongLoader(mActivity).queryAll());
        }
    }

    private void confirmDeleteRecord(final String recordPath) {
        currentDialog = DialogHelper.showConfirmDialog(mActivity, getString(R.string.ktv_song_record_delete_confirm),
                getString(R.string.ktv_song_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloading the current tab removes the deleted take's row.
                        KtvDataStore.deleteRecordFile(recordPath);
                        loadTab();
                    }
                }, getString(R.string.ktv_cancel), null);
    }

    /** RecordPlayFragment's arguments for the saved take at the cursor. */
    private Bundle buildPlayArguments(Cursor cursor) {
        String recordPath = text(cursor, "recordPath");
        Bundle args = new Bundle();
        args.putInt("come_from", 2);
        args.putParcelable(KtvIntent.localSongInfoFlag, new LocalSongLoader(mActivity).load(recordPath));
        args.putString(KtvIntent.recordPathKey, recordPath);
        // The volume rates are stored as text; a null or empty column becomes 0 through text and
        // number.
        args.putFloat(KtvIntent.recordVolumeRateFlag, number(text(cursor, "record_volume_rate")));
        args.putFloat(KtvIntent.recordPlayVolumeRateFlag, number(text(cursor, "play_volume_rate")));
        int songId = cursor.getInt(cursor.getColumnIndexOrThrow("songId"));
        // Unaccompanied takes are saved with song id -1; RecordPlayFragment shows them without a song.
        if (songId != -1) {
            // The take's song columns are copied into a Songs.Song and turned into the SongInfo
            // that RecordPlayFragment reads under songInfoKey. playTime is text and is truncated
            // toward zero, for example "215.7" gives 215.
            Songs.Song song = Songs.Song.newBuilder()
                    .setSongId(songId)
                    .setSongName(text(cursor, "songName"))
                    .setSingerId(cursor.getInt(cursor.getColumnIndexOrThrow("singerId")))
                    .setSingerName(text(cursor, "singerName"))
                    .setSingerImg(text(cursor, "singerImg"))
                    .setPlayTime((int) number(text(cursor, "playTime")))
                    .setHashKey(text(cursor, "hashKey"))
                    .setIsAccompany(cursor.getInt(cursor.getColumnIndexOrThrow("isAccompany")))
                    .setIsFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("isFavorite")))
                    .setHasScore(cursor.getInt(cursor.getColumnIndexOrThrow("hasScore")))
                    .setHasOriginal(cursor.getInt(cursor.getColumnIndexOrThrow("hasOriginal")))
                    .build();
            args.putParcelable(KtvIntent.songInfoKey, SongInfo.fromSong(song));
        }
        return args;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        // A null column becomes an empty string, so the protobuf setters above, which reject null,
        // never receive one.
        return value != null ? value : "";
    }

    /** A number kept as text; 0 when there is none. */
    private static float number(String value) {
        // Text that is not a number makes Float.parseFloat throw NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
    }
}
