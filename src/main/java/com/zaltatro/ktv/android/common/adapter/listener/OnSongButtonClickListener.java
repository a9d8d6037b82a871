package com.zaltatro.ktv.android.common.adapter.listener;

import android.view.View;

import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.ktv.framework.common.entity.SongInfo;

/**
 * Told when a song row's button (download or sing) is pressed, with the song and where its
 * download stood (null when it had not started).
 */
public interface OnSongButtonClickListener {
    void onClick(View btn, SongInfo songInfo, DownloadState status);
}
