package com.zaltatro.ktv.android.common.adapter.listener;

import android.view.View;

import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.ktv.framework.common.entity.SongInfo;

/**
 * Told when a song row's download button is pressed, with the song and where its download stood
 * (null when it had not started).
 */
public interface OnDownloadActionListener {
    void onDownloadAction(View btn, SongInfo songInfo, DownloadState downloadStatus);
}
