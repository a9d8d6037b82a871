/*
 * Runs a background loop that takes queued upload entities one at a time, hands each to an
 * AudioUploader and waits until a callback moves UploadManager to state 3. Status and progress of
 * the current entity go out as local broadcasts that carry a KtvUploadUpdateInfo snapshot. A
 * failed background upload is re-queued with a back-off equal to the square of its attempt count,
 * or dropped when it is offline or more than ten minutes have passed since its first attempt. A
 * successful background upload goes on to a location lookup and a share request before the loop is
 * released. The queue is shared with UploadManager and polled under UploadManager.lock, and
 * setRunning(true) must be called before start.
 */
package com.zaltatro.ktv.android.common.upload;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.android.common.location.LbsLocator;
import com.zaltatro.ktv.android.common.location.LocationModels;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.share.ShareProtocol;
import com.zaltatro.ktv.android.share.ShareUploader;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.proto.sing.Opus;

import java.util.LinkedList;

public class UploadWorker extends Thread {
	static final String TAG = UploadWorker.class.getSimpleName();
	Context context;
	/**
	 * Only gates debug logging.
	 */
	boolean debugEnabled = false;

	private LocalBroadcastManager broadcastManager;
	private LinkedList<UploadEntity> taskQueue;
	/**
	 * Entity being worked on; it is also copied into UploadManager.currentEntity so the manager
	 * sees the same task.
	 */
	UploadEntity currentEntity;
	private AudioUploader uploader;
	/**
	 * Read at the top of each pass of the outer loop; volatile, so a change made from another
	 * thread is seen there.
	 */
	private volatile boolean running = false;

	/**
	 * onSuccess, onFail and onCancel release the wait in run by setting UploadManager state 3,
	 * except on background success, where the share callbacks do it.
	 */
	private AudioUploader.UploadCallback uploadListener = new AudioUploader.UploadCallback() {
		@Override
		public void onSuccess(String fileHash) {
			if (currentEntity == null) {
				LogUtils.error(TAG, "uploadSucess doingEntity is null");
				broadcastUploadError();
				UploadManager.setState(3);
			} else {
				if (debugEnabled) {
					LogUtils.debug(TAG, "uploadSucess:" + fileHash);
				}
				currentEntity.setFileHash(fileHash);
				currentEntity.setStatus(3);
				currentEntity.setPercent(100F);
				// Stores the hash against the local record before any share is tried.
				KtvDataStore.updateOpusHash(currentEntity.getLocalId(), fileHash);
				if (currentEntity.isForeground()) {
					broadcastUploadInfo(currentEntity);
					UploadManager.setState(3);
				} else {
					requestLocation(currentEntity);
					// Deletes the converted file whose path AudioUploader saved; the foreground
					// path leaves that file in place.
					FileUtil.delete(ShareUploader.lastUploadPath);
				}
			}
		}

		@Override
		public void onProgress(long filesize, float percent) {
			if (currentEntity == null) {
				LogUtils.error(TAG, "uploadProcessChange doingEntity is null");
				broadcastUploadError();
				UploadManager.setState(3);
			} else {
				if (debugEnabled) {
					LogUtils.debug(TAG, "uploadProcessChange filesize:" + filesize
							+ " percent:" + percent);
				}
				currentEntity.setFileSize(filesize);
				currentEntity.setPercent(percent);
				broadcastUploadInfo(currentEntity);
			}
		}

		@Override
		public void onFail(String msg, ErrorType errorType) {
			if (currentEntity == null) {
				LogUtils.error(TAG, "uploadFail doingEntity is null");
				broadcastUploadError();
				UploadManager.setState(3);
			} else {
				// Maps the error type to code 1 for protocol, 2 for server, 3 for client and 4 for
				// offline; any other type keeps 2.
				int errorCode = 2;
				if (errorType == ErrorType.protocol) {
					errorCode = 1;
				} else if (errorType == ErrorType.server) {
					errorCode = 2;
				} else if (errorType == ErrorType.client) {
					errorCode = 3;
				} else if (errorType == ErrorType.offline) {
					errorCode = 4;
				}

				if (debugEnabled) {
					LogUtils.debug(TAG, "uploadFail:" + msg + ",errorCode:"
							+ errorCode);
				}
				currentEntity.setStatus(4);
				currentEntity.setErrorMessage(msg);
				currentEntity.setErrorCode(errorCode);
				if (currentEntity.isForeground()) {
					broadcastUploadInfo(currentEntity);
				} else {
					// An offline failure in the background drops the task at once and returns
					// early, which is why state 3 is set inside this branch.
					if (errorCode == 4) {
						if (debugEnabled) {
							LogUtils.debug(TAG,
									"uploadFail fail error network offline");
						}
						UploadManager.getInstance(context).removeEntity(
								currentEntity);
						UploadManager.getInstance(context).refreshQueue();
						broadcastUploadInfo(currentEntity);
						UploadManager.setState(3);
						return;
					} else {
						// 600000 ms is ten minutes since the first attempt; past that the task is
						// removed, and the queue is refreshed too when there is no network.
						if (System.currentTimeMillis()
								- currentEntity.getFirstUploadTime() > 600000L) {
							if (!DeviceUtils.isNetworkAvailable(context)) {
								if (debugEnabled) {
									LogUtils.debug(TAG, "uploadFail fail no network");
								}
								UploadManager.getInstance(context).removeEntity(
										currentEntity);
								UploadManager.getInstance(context).refreshQueue();
							} else {
								if (debugEnabled) {
									LogUtils.debug(TAG, "uploadFail fail error code:"
											+ errorCode);
								}
								UploadManager.getInstance(context).removeEntity(
										currentEntity);
							}
							broadcastUploadInfo(currentEntity);
						} else {
							// The back-off is the square of the attempt count, which run raised
							// before this attempt; for example, a third attempt waits 3*3*1000 =
							// 9000 ms before it is dequeued again.
							long sleepTime = currentEntity.getRetryCount()
									* currentEntity.getRetryCount() * 1000;
							currentEntity.setSleepTime(sleepTime);
							if (debugEnabled) {
								LogUtils.debug(TAG, "uploadFail fail and retry one times sleep:"
										+ sleepTime);
							}
							UploadManager.getInstance(context).requeueEntity(
									currentEntity, true);

						}
					}
				}
				UploadManager.setState(3);
			}
		}

		@Override
		public void onCancel() {
			if (debugEnabled) {
				LogUtils.debug(TAG, "uploadCancelExit");
			}
			// AudioUploader has already set its own state to 0; this only frees the worker loop.
			UploadManager.setState(3);
		}

		// Only on background success: the share request waits for a location result, whether it
		// succeeds or fails.
		private void requestLocation(final UploadEntity doEntity) {
			LbsLocator lbsTask = LbsLocator.getInstance(context);
			lbsTask.setListener(new LocationModels.LocationCallback() {

				@Override
				public void onSuccess(LocationModels.LocationInfo info,int result) {
					float longitude = (float) info.longitude;
					float latitude = (float) info.latitude;
					if (debugEnabled) {
						LogUtils.debug(TAG, "getLocation onReceive longitude:"
								+ longitude + " latitude:" + latitude);
					}
					shareToSingSpace(doEntity, longitude, latitude);
				}

				@Override
				public void onFailure(int errorType) {
					// On failure the share still goes out, using these fixed coordinates.
					float longitude = 200;
					float latitude = 100;
					if (debugEnabled) {
						LogUtils.debug(TAG, "getLocation onError longitude:"
								+ longitude + " latitude:" + latitude);
					}
					shareToSingSpace(doEntity, longitude, latitude);
				}
			});
			lbsTask.startLocate();
		}

		private void shareToSingSpace(final UploadEntity doEntity,
				float longitude, float latitude) {
			ShareProtocol shareProtocol = new ShareProtocol(
					context);
			ShareProtocol.Callback shareProtocolCallback = new ShareProtocol.Callback() {
				@Override
				public void onSuccess(Opus.SShareOpus object) {
					if (object != null) {
						long opusId = object.getOpusId();
						// An id of 0 is treated as a failed share and passed to onFail, which may
						// re-queue the entity and upload it again.
						if (opusId != 0) {
							if (debugEnabled) {
								LogUtils.debug(TAG,
										"shareSingSpace success opusId:"
												+ opusId);
							}
							KtvDataStore
									.updateOpusId(doEntity.getLocalId(), opusId);
							broadcastUploadInfo(doEntity);
							// Clears the manager's reference so it no longer points at a finished
							// task.
							UploadManager.getInstance(context).currentEntity = null;
							UploadManager
									.setState(3);
						} else {
							LogUtils.debug(TAG, "shareSingSpace分享到唱空间失败");
							uploadListener.onFail("分享到唱空间失败",
									ErrorType.server);
						}
					}
				}

				@Override
				public void onFailure(int code, String msg, ErrorType errorType) {
					LogUtils.debug(TAG, "shareSingSpace fail:" + msg);
					// 2007 时不再重试，直接标记为失败
					if (code == 2007) {
						doEntity.setStatus(4);
						broadcastUploadInfo(doEntity);
						UploadManager.getInstance(context).currentEntity = null;
						UploadManager
								.setState(3);
					} else {
						uploadListener.onFail(msg, errorType);
					}
				}
			};

			if (doEntity != null) {
				// songId stays 0 and the singer name stays empty when no SongInfo is attached.
				int songId = 0;
				String fileHash = doEntity.getFileHash();
				String songName = doEntity.getSongName();
				String songHash = doEntity.getSongHash();
				String shareDescrip = doEntity.getShareText();
				SongInfo songInfo = doEntity.getSongInfo();
				if (songInfo != null) {
					songId = songInfo.getSongId();
				}
				shareProtocol.request(0, songId, songHash, songName, fileHash,
						shareDescrip, longitude, latitude,
						songInfo != null ? songInfo.getSingerName() : "",
						shareProtocolCallback);
			}
		}
	};

	public UploadWorker(Context context, LinkedList<UploadEntity> queue) {
		this.context = context;
		this.taskQueue = queue;
		broadcastManager = LocalBroadcastManager.getInstance(context);
		uploader = new AudioUploader(this.context);
		uploader.setUploadCallback(uploadListener);
	}

	@Override
	public void run() {
		// Thread.run without a Runnable does nothing, so all the work is in the loop below.
		super.run();
		while (running) {
			try {
				currentEntity = null;
				do {
					// The queue is shared with UploadManager, so each poll takes its lock.
					synchronized (UploadManager.lock) {
						currentEntity = taskQueue.poll();
					}
					// Published even when null, so the manager sees no current task while the
					// worker waits.
					UploadManager.getInstance(context).currentEntity = currentEntity;
					if (currentEntity == null) {
						if (debugEnabled) {
							LogUtils.debug(TAG,
									"upload manager sleep one second wait for task");
						}
						SystemClock.sleep(1 * 1000);
					}
					// Entries with status 5 are skipped and the poll repeats.
					if (currentEntity != null && currentEntity.getStatus() == 5) {
						if (debugEnabled) {
							LogUtils.debug(TAG, "entity is delete:"
									+ currentEntity.getSongName());
						}
						currentEntity = null;
					}
				} while (currentEntity == null);

				// The back-off set by onFail is served here on this thread, then cleared so it
				// applies only once.
				if (currentEntity.getSleepTime() != 0) {
					SystemClock.sleep(currentEntity.getSleepTime());
					currentEntity.setSleepTime(0L);
				}

				if (debugEnabled) {
					LogUtils.debug(TAG, "start recordconvert and upload:"
							+ currentEntity.getSongName());
				}
				long currentTime = System.currentTimeMillis();
				currentEntity.setStatus(1);
				// Raised before each attempt; onFail squares it to get the back-off.
				currentEntity.setRetryCount(currentEntity.getRetryCount() + 1);
				currentEntity.setLastUploadTime(currentTime);
				// The first attempt time is kept across retries and drives the ten-minute cut-off
				// in onFail.
				if (currentEntity.getFirstUploadTime() == 0) {
					currentEntity.setFirstUploadTime(currentTime);
				}
				// State 4 holds while work is under way; the callbacks replace it with 3.
				UploadManager.setState(4);
				broadcastTaskChange();
				// 上传
				uploader.startUpload(currentEntity.getRecordFile(),
						currentEntity.getAudioEffect(),
						currentEntity.getRecordVolume(),
						currentEntity.getPlayVolume(),
						currentEntity.getRecordVolumeRate(),
						currentEntity.getPlayVolumeRate(),
						currentEntity.getRenshengMove(),
						currentEntity.getAccompanyTone());
				// 上传处理
				while (UploadManager.getState() != 3) {
					// The loop waits here until a callback sets state 3; nothing else in the loop
					// ends the wait.
					SystemClock.sleep(1 * 1000);
				}
			} catch (Exception e) {
				// Any exception reports the entity as failed with code 3 and frees the state, and
				// the outer loop goes on to the next entity.
				LogUtils.error(TAG, "" + e.getMessage());
				if (currentEntity != null) {
					currentEntity.setStatus(4);
					currentEntity.setErrorMessage(e.getMessage());
					currentEntity.setErrorCode(3);
					broadcastUploadInfo(currentEntity);
				} else {
					broadcastUploadError();
				}
				UploadManager.setState(3);
			}
		}
	}

	public boolean cancelUpload() {
		if (debugEnabled) {
			LogUtils.debug(TAG, "cancelUpload");
		}
		// Forwards to AudioUploader; the return value is always true.
		uploader.cancelUpload();
		return true;
	}

	private void broadcastUploadInfo(UploadEntity entity) {
		// Sends a snapshot of the entity's fields, not the entity itself, in the uploadInfo extra
		// of the upload action.
		KtvUploadUpdateInfo info = new KtvUploadUpdateInfo();
		info.setFileHash(entity.getFileHash());
		info.setFilePath(entity.getRecordFile());
		info.setFileSize(entity.getFileSize());
		info.setPercent(entity.getPercent());
		info.setLastUploadTime(entity.getLastUploadTime());
		info.setStatus(entity.getStatus());
		info.setErrorMessage(entity.getErrorMessage());
		info.setErrorCode(entity.getErrorCode());
		Intent intent = new Intent("com.zaltatro.ktv.action.upload");
		intent.putExtra("uploadInfo", info);
		// LocalBroadcastManager delivers only to receivers inside this app's process.
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastUploadError() {
		// Used when no entity is at hand; it reports status 4 with code 3 and empty file fields.
		KtvUploadUpdateInfo info = new KtvUploadUpdateInfo();
		info.setFileHash("");
		info.setFilePath("");
		info.setFileSize(0L);
		info.setPercent(0F);
		info.setLastUploadTime(0L);
		info.setStatus(4);
		info.setErrorMessage("上传错误，请重新上传");
		info.setErrorCode(3);

		Intent intent = new Intent("com.zaltatro.ktv.action.upload");
		intent.putExtra("uploadInfo", info);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastTaskChange() {
		// Sent once for each started attempt, before the upload begins.
		Intent intent = new Intent(
				"com.zaltatro.ktv.action.upload.taskchange");
		broadcastManager.sendBroadcast(intent);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean isRunning) {
		this.running = isRunning;
	}
}
