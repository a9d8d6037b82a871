package com.zaltatro.common.filemanager.entity;

/**
 * One file being downloaded: its hash, where it goes, how far it has come and its state. The
 * file size is 0 until the server has told it.
 */
public class KGFileDownloadInfo {
	private final String fileHash;
	private final String filePath;
	private long fileSize;
	private long downloadedSize;
	private DownloadState state;

	public KGFileDownloadInfo(String fileHash, String filePath, long fileSize, long downloadedSize, DownloadState state) {
		this.fileHash = fileHash;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.downloadedSize = downloadedSize;
		this.state = state;
	}

	public String getFileHash() {
		return fileHash;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}
}
