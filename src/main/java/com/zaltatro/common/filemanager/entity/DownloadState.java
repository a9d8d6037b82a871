package com.zaltatro.common.filemanager.entity;

/**
 * Where a file download stands.
 */
public enum DownloadState {
	DOWNLOADING, FINISHED, ERROR, STOPPED
}
