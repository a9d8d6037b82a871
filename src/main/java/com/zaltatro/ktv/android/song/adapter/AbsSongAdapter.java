/*
 * Base adapter for song lists whose items a subclass turns into a Songs.Song through toSong.
 * bindView derives each row's download state from three sources in order: the accompaniment file
 * on disk, the last event passed to updateDownloadInfo, then the download manager's record. That
 * state picks the button text and what a press does. The event map is shared by all rows and
 * emptied by refresh, which makes every row look its state up again.
 */
package com.zaltatro.ktv.android.song.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.listener.OnDownloadActionListener;
import com.zaltatro.ktv.android.common.adapter.listener.OnSongButtonClickListener;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.download.KtvDownloadManager;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.KtvFilePathUtil;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.song.Songs;

import java.util.HashMap;
import java.util.Map;

/**
 * A list of songs whose rows show the song, its singer and one button: "sing" when the
 * accompaniment is on the device, the progress while it downloads, else "download". The button
 * tells the listeners, then sings or starts the download.
 */
abstract class AbsSongAdapter<T> extends KtvBaseAdapter<T> {

    private OnDownloadActionListener downloadActionListener;
    private OnSongButtonClickListener songButtonClickListener;
    /** The statistics event of a button press, when set. */
    private String source;
    /** The latest download event of each hash. */
    private final Map<String, KtvDownloadInfo> downloads = new HashMap<String, KtvDownloadInfo>();

    AbsSongAdapter(KtvBaseFragment fragment) {
        super(fragment);
    }

    /** The song of an item. */
    protected abstract Songs.Song toSong(T item);

    public void setOnDownloadActionListener(OnDownloadActionListener listener) {
        downloadActionListener = listener;
    }

    public void setOnSongButtonClickListener(OnSongButtonClickListener listener) {
        songButtonClickListener = listener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Reads the songs' download states again. */
    public void refresh() {
        downloads.clear();
        notifyDataSetChanged();
    }

    /** Shows a download event on the rows of its song. */
    public void updateDownloadInfo(ListView listView, KtvDownloadInfo downloadInfo) {
        // Stores the event under its file hash, then rebinds every row; the rows with that hash
        // pick it up in downloadOf.
        downloads.put(downloadInfo.getFileDownloadInfo().getFileHash(), downloadInfo);
        notifyDataSetChanged();
    }

    @Override
    public int[] getViewIds() {
        return new int[]{R.id.ktv_song_name, R.id.ktv_singer_name, R.id.ktv_song_btn};
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_song_item, null);
    }

    /** Where the song's download stands: FINISHED when its file is here, null when it never started. */
    private KGFileDownloadInfo downloadOf(SongInfo songInfo) {
        // The file on disk comes first: an existing file gives FINISHED whatever event is stored,
        // and the info built here carries no sizes.
        if (FileUtil.exists(KtvFilePathUtil.getSongFilePath(songInfo.getFileName()))) {
            return new KGFileDownloadInfo(songInfo.getHashKey(), null, 0, 0, DownloadState.FINISHED);
        }
        KtvDownloadInfo info = downloads.get(songInfo.getHashKey());
        if (info == null) {
            // No event has been seen for this hash, for example after refresh, so the manager is
            // asked for a download still in progress.
            info = KtvDownloadManager.getInstance(context).getDownloadingInfo(songInfo.getHashKey());
        }
        return info != null ? info.getFileDownloadInfo() : null;
    }

    @Override
    public void bindView(int position, View convertView, ViewHolder viewHolder) {
        final Songs.Song song = toSong(getItemAt(position));
        final SongInfo songInfo = SongInfo.fromSong(song);
        ((TextView) viewHolder.getView(R.id.ktv_song_name)).setText(song.getSongName());
        ((TextView) viewHolder.getView(R.id.ktv_singer_name)).setText(song.getSingerName());
        TextView button = viewHolder.getView(R.id.ktv_song_btn);
        KGFileDownloadInfo download = downloadOf(songInfo);
        // The state is captured for the click handler, so a press acts on the state shown when the
        // row was bound, not on a later event.
        final DownloadState state = download != null ? download.getState() : null;
        if (state == DownloadState.FINISHED) {
            button.setText(R.string.ktv_song_sing);
        } else if (state == DownloadState.DOWNLOADING) {
            long size = download.getFileSize();
            // The percent is whole and rounded down: 3,000,000 of 8,000,000 bytes shows "37%". A
            // size of 0 shows "0%" instead of dividing by zero.
            button.setText((size > 0 ? download.getDownloadedSize() * 100 / size : 0) + "%");
        } else {
            button.setText(R.string.ktv_song_download);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source != null) {
                    KtvStatistics.onEvent(context, source);
                }
                // Both listeners are told on every press, whatever the state, before the adapter's
                // own action.
                if (downloadActionListener != null) {
                    downloadActionListener.onDownloadAction(v, songInfo, state);
                }
                if (songButtonClickListener != null) {
                    songButtonClickListener.onClick(v, songInfo, state);
                }
                // FINISHED sings the song and DOWNLOADING does nothing. Any other state, null
                // included, starts a download through the manager.
                if (state == DownloadState.FINISHED) {
                    fragment.startSing(fragment, song);
                } else if (state != DownloadState.DOWNLOADING) {
                    KtvDownloadManager.getInstance(context).download(songInfo);
                }
            }
        });
    }
}
