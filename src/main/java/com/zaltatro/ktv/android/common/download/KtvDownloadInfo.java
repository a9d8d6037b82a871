package com.zaltatro.ktv.android.common.download;

import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;

/**
 * A download task of KtvDownloadManager as it stood when the event was sent: the task id and
 * the file's progress.
 */
public class KtvDownloadInfo {
	private final int id;
	private final KGFileDownloadInfo fileDownloadInfo;

	public KtvDownloadInfo(int id, KGFileDownloadInfo fileDownloadInfo) {
		this.id = id;
		this.fileDownloadInfo = fileDownloadInfo;
	}

	public int getId() {
		return id;
	}

	public KGFileDownloadInfo getFileDownloadInfo() {
		return fileDownloadInfo;
	}
}
