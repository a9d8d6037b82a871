/*
 * Converts a recorded track with the chosen effect and volumes, then uploads the converted file in
 * chunks the server asks for, and reports progress, success, failure or cancel through one
 * UploadCallback. Conversion events come in through the listener and are posted to the handler.
 * The handler also gets one-second timer ticks, which turn the conversion position into progress 0
 * to 70; upload progress then runs from 71 to 100. The upload is a chain of asynchronous requests:
 * a path lookup by MD5 hash, a query for the resume offset, then repeated chunk posts until the
 * server reports length 0. Each error restarts the chain from the path lookup, up to three times
 * per file, and a cancel flag is checked before each request. A callback must be set before
 * startUpload.
 */
package com.zaltatro.ktv.android.common.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.android.common.location.Md5Util;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.upload.UploadFileProtocol;
import com.zaltatro.ktv.android.protocol.upload.UploadInfoProtocol;
import com.zaltatro.ktv.android.protocol.upload.UploadPathProtocol;
import com.zaltatro.ktv.android.protocol.upload.entity.UploadFileEntity;
import com.zaltatro.ktv.android.protocol.upload.entity.UploadInfoEntity;
import com.zaltatro.ktv.android.protocol.upload.entity.UploadPathEntity;
import com.zaltatro.ktv.android.share.RecordFileTransform;
import com.zaltatro.ktv.android.share.ShareUploader;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.statistics.StatisticsReporter;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 音频上传Uploader
 */
public class AudioUploader {
	public static final String TAG = AudioUploader.class.getSimpleName();

	/**
	 * Path of the file being uploaded; uploadFile sets it to the converted file, and each chunk is
	 * read from it.
	 */
	private String filePath = "";
	private String convertedFilePath = "";
	/**
	 * Upper-case MD5 of the uploaded file; it keys the path lookup result, names the remote file
	 * as the hash plus .m4a and is passed to onSuccess.
	 */
	private String fileHash = "";
	private long fileSize = 0l;
	private UploadCallback uploadCallback;
	private UploadPathEntity uploadPathInfo = null;

	/**
	 * Set by cancelUpload during the upload phase; the next request step sees it, calls onCancel
	 * and clears it, so a cancel takes effect only between requests.
	 */
	private boolean cancelRequested = false;
	/**
	 * 1 while converting, 2 while uploading, 0 once the work has ended; cancelUpload picks its
	 * action from this value.
	 */
	private int uploadState = 0;
	/**
	 * uploadStartTime and resumeOffset are set when the info query returns the first chunk range,
	 * and finishUpload uses them to get the average speed over the bytes sent in this run.
	 */
	private long uploadStartTime = 0l;
	private long resumeOffset = 0;
	private Context context;
	private Timer progressTimer;
	/**
	 * Failed attempts for the current file; uploadFile resets it and handleError raises it.
	 */
	private int retryCount = 0;
	/**
	 * Highest progress sent so far; updateProgress drops any value not above it, so reported
	 * progress never goes backwards.
	 */
	private int lastProgress = 0;

	public static interface UploadCallback{
		public void onSuccess(String fileHash);
		public void onFail(String msg,ErrorType errorType);
		public void onProgress(long filesize,float progress);
		public void onCancel();
	}
	
	
	/**
	 * Each conversion event stores the reported path and posts a message, so the next steps run on
	 * the handler's thread: 100 on start, 101 on finish, 102 on error.
	 */
	private RecordFileTransform.ConvertListener convertListener = new RecordFileTransform.ConvertListener() {

		@Override
		public void onError(String filePath, int what, int extra) {
			LogUtils.debug(TAG, "onError:" + filePath+"what:"+what+"extra:"+extra);
			convertedFilePath = filePath;
			handler.sendEmptyMessage(100 + 2);
		}
		
		@Override
		public void onFinish(String filePath){
			LogUtils.debug(TAG, "convertComplete:" + filePath);
			convertedFilePath = filePath;
			handler.sendEmptyMessage(100 + 1);
		}
		
		@Override
		public void onDone(String filePath) {
			LogUtils.debug(TAG, "startConvert:" + filePath);
			convertedFilePath = filePath;
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * Bound to the Looper of the thread that builds this object, so ticks from the Timer thread
	 * and conversion events are handled there in order.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				startProgressTimer();
				break;

			case 101:
				stopProgressTimer();
				// Conversion counts as 70 percent of the whole; this marks it done before the
				// upload phase starts.
				updateProgress(70);
				uploadFile(convertedFilePath);
				break;

			case 102:// error
				stopProgressTimer();
				cleanupConvertFile();
				// Back to state 0, so a later cancelUpload only resets the state.
				setUploadState(0);
				LogUtils.error(TAG, "上传失败:音效保存失败");
				uploadCallback.onFail("音效保存失败", ErrorType.client);
				break;
				
			case 100+3:
				long total = PlayerFacade.getConvertDurationMs();
				long position = PlayerFacade.getConvertPositionMs();
				if(total>0){
					// Scales the conversion position to 0..70, e.g. position 90000 of total 180000
					// gives 70*90000/180000 = 35; the multiply is done in long arithmetic before
					// the divide.
					int per = (int) (70*position/total);
					updateProgress(per);
					LogUtils.info(TAG, "getConvertPositionMs total:"+total+" position:"+position);
				}
				// Stops the ticks once the position reaches the total; message 101 also stops the
				// timer.
				if(total==position){
					stopProgressTimer();
					LogUtils.info(TAG, "getConvertPositionMs total == position total:"+total+" position:"+position);
				}
				break;
				
			}
		};
	};

	public AudioUploader(Context mContext) {
		this.context = mContext;
	}

	/*************************公用变量相关函数****************************/
	
	private void resetState() {
		filePath = "";
		convertedFilePath = "";
		fileHash = "";
		fileSize = 0;
		lastProgress = 0;
		uploadPathInfo = null;
	}
	
	/****************************控制相关函数********************************/

	/**
	 * 开始上传
	 * 
	 * @param filePath        文件路径
	 * @param audioEffect     音效
	 * @param record_volume   原唱音量
	 * @param play_volume     伴奏音量
	 */
	public void startUpload(String filePath, int audioEffect,
			int record_volume,  int play_volume, float volume_rate, float play_volume_rate,
			int renshen_move, int acc_tone) {
		LogUtils.debug(TAG, "startConvert:" + filePath);
		// The state is set before resetting fields. resetState leaves uploadState and retryCount
		// untouched. A cancel that came while the last upload's final request was out is dropped.
		setUploadState(1);
		cancelRequested = false;
		resetState();
		// A new transform is made for each call, and it reports back through convertListener.
		RecordFileTransform transform = new RecordFileTransform();
		transform.transformFile(filePath, audioEffect, record_volume, play_volume, volume_rate, play_volume_rate, renshen_move, acc_tone, convertListener);
	}

	private void updateProgress(int curProgress) {
		// Only rising values pass, so the 71 sent before every path request, retries included, is
		// reported once per file.
		if(curProgress>lastProgress){
			uploadCallback.onProgress(fileSize, curProgress);
			lastProgress = curProgress;
		}
	}

	private void startProgressTimer() {
		// The first tick comes after one second, then one comes every second; each tick only posts
		// message 103 to the handler.
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100 + 3);
			}
		}, 1000, 1000);
	}
	
	private void stopProgressTimer(){
		if(progressTimer!=null){
			// Cancelled and nulled, so a second stop from message 101, a final tick or
			// cancelUpload does nothing.
			progressTimer.cancel();
			progressTimer=null;
		}
	}

	private void uploadFile(String pFilePath) {
		LogUtils.debug(TAG, "uploadFile:" + pFilePath);
		// The shared path lets UploadWorker delete the converted file after a background share.
		ShareUploader.lastUploadPath = pFilePath;
		filePath = pFilePath;
		setUploadState(2);
		File uploadFile = new File(pFilePath);
		String fileMd5 = Md5Util.md5File(uploadFile);
		if (!TextUtils.isEmpty(fileMd5)) {
			fileHash = fileMd5.toUpperCase(Locale.CHINA);
			LogUtils.debug(TAG, "uploadFile filehash:" + fileHash);
		}
		// Size of the converted file; it is sent with each chunk and is the denominator of upload
		// progress.
		fileSize = uploadFile.length();
		// Each file gets a fresh allowance of three retries.
		retryCount = 0;
		requestUploadPath();
	}

	/****************************上传相关函数********************************/

	private void requestUploadPath() {
		int ktvUserId = GlobalUser.getKtvUserId();
		// Checked before the request goes out, so a cancel made while a request is running ends
		// the chain when the next step begins.
		if(cancelRequested){ 
			LogUtils.debug(TAG, "getUploadPath exit:" + cancelRequested);
			cancelRequested = false;
			uploadCallback.onCancel();
			return;
		}
		updateProgress(71);
		UploadPathProtocol protocol = new UploadPathProtocol(context);
		protocol.request(fileHash, ktvUserId,
				new UploadPathProtocol.Callback() {

					@Override
					public void onSuccess(UploadPathEntity entity) {
						// Stored even when null; doUpload treats a null value as a cancel.
						uploadPathInfo = entity;
						if (entity != null) {
							handleUploadPathResult(entity);
						} else {
							handleError("GetUploadPathEntity is null",
									ErrorType.protocol);
						}
					}

					@Override
					public void onFailure(String msg, ErrorType type) {
						handleError(msg, type);
					}
				});
	}

	// 重试三次后仍失败则回调失败
	private void handleError(String msg, ErrorType type) {
		// The first to third failures retry from requestUploadPath; the fourth reports failure.
		// For example, retryCount goes 1, 2 and 3 with a retry each time, then 4 ends the upload.
		retryCount++;
		if (retryCount <= 3) {
			retryUpload();
		} else {
			setUploadState(0);
			uploadCallback.onFail(msg, type);
			reportUploadFailure(msg, type);
		}
	}
	
	private void retryUpload() {
		LogUtils.debug(TAG,"tryUploadFile: "+retryCount);
		requestUploadPath();
	}
	
	private void reportUploadFailure(String msg,ErrorType errorType){
		KtvStatistics.onEvent(context, "ktv_upload_workds","0");
		//触发并报告前提是非系统错误
		if(errorType!=ErrorType.client){
			StatisticsReporter.reportFail(context, 10022, 3);
		}
	}

	protected void handleUploadPathResult(UploadPathEntity entity) {
		// Code 1 marks a usable reply; any other code goes to handleError with the server's
		// message.
		if (entity.code == 1){
			try {
				JSONObject data = new JSONObject(entity.data);
				// The result is keyed by the upper-cased hash. optInt yields 0 for a missing key,
				// which takes the upload branch.
				int isExist = data.optInt("" + fileHash);
				if (isExist == 0) {
					queryUploadInfo(entity);
				} else {// 已经有了直接返回成功
					finishUpload();
				}
			} catch (Exception e) {
				// A parse failure counts as a protocol error and is retried like the others.
				e.printStackTrace();
				handleError("解析数据错误", ErrorType.protocol);
			}
		} else{
			handleError("" + entity.message, ErrorType.protocol);
		}
	}

	
	private void queryUploadInfo(final UploadPathEntity entity){
		LogUtils.debug(TAG, "upload queryUploadInfo:"+entity.code);
		if(cancelRequested){
			LogUtils.debug(TAG, "queryUploadInfo exit:" + cancelRequested);
			cancelRequested = false;
			uploadCallback.onCancel();
			return;
		}
		UploadInfoProtocol protocol = new UploadInfoProtocol(context);
		protocol.request(entity.uploadKey, fileHash, fileSize,
				new UploadInfoProtocol.Callback() {

					@Override
					public void onSuccess(UploadInfoEntity entityInfo) {
						LogUtils.debug(TAG, "upload queryUploadInfo:"+(entityInfo==null));
						if (entityInfo != null) {
							handleQueryUploadInfoResult(entityInfo);
						} else {
							handleError("UploadInfoEntity is null",
									ErrorType.protocol);
						}
					}

					@Override
					public void onFailure(String msg, ErrorType type) {
						LogUtils.debug(TAG, "upload queryUploadInfo fail:"+msg);
						handleError(msg, type);
					}
				});
	}

	protected void handleQueryUploadInfoResult(UploadInfoEntity entity) {
		LogUtils.debug(TAG, "upload handleQueryUploadInfoResult:"+entity.code);
		byte[] fileData = null;
		if (entity.code == 1) {
			// Offset -1 with length 0 is treated as already complete; an offset of 0 or more with
			// a positive length asks for that byte range, e.g. offset 0 and length 65536 read the
			// first 65536 bytes.
			if(entity.offset==-1&&entity.length==0){
				finishUpload();
			}else if(entity.offset>=0&&entity.length>0){
				uploadStartTime = System.currentTimeMillis();
				// Records where this run starts, so finishUpload counts only the bytes sent now.
				resumeOffset = entity.offset;
				fileData = FileUtil.readRange(filePath, (int) entity.offset,(int) entity.length);
				doUpload(entity.offset, fileData);
			}else{
				handleError("数据传输错误", ErrorType.protocol);
			}
		} else {
			handleError("" + entity.message, ErrorType.protocol);
		}
	}
	
	private void doUpload(long offset,byte[] fileData){
		LogUtils.debug(TAG, "upload doUpload:"+offset);
		// A null path result or a pending cancel ends the chain with onCancel instead of sending
		// the chunk.
		if (uploadPathInfo == null || cancelRequested) {
			LogUtils.debug(TAG, "doUpload exit:" + cancelRequested);
			uploadCallback.onCancel();
			cancelRequested = false;
			return;
		}
		int ktvUserId = GlobalUser.getKtvUserId();
		String fileName = fileHash + ".m4a";
		UploadFileProtocol protocol = new UploadFileProtocol(context);
		protocol.request(uploadPathInfo.uploadUrl, ktvUserId,
				fileName, fileHash, fileSize, offset, fileData,
				new UploadFileProtocol.Callback() {

					@Override
					public void onSuccess(UploadFileEntity entity) {
						if (entity != null) {
							handleUploadFileResult(entity);
						} else {
							LogUtils.debug(TAG, "upload doUpload fail 123");
							handleError("UploadFileEntity is null",
									ErrorType.protocol);
						}
					}

					@Override
					public void onFailure(String msg, ErrorType type) {
						LogUtils.debug(TAG, "upload doUpload fail:"+msg);
						handleError(msg, type);
					}
				});		
	}
	
	protected void handleUploadFileResult(UploadFileEntity entity) {
		byte[] fileData = null;
		if (entity.code == 1) {
			// Length 0 ends the upload; otherwise the server's offset and length pick the next
			// chunk, which is sent before progress is updated.
			if (entity.length == 0) {// 上传完毕
				finishUpload();
			} else if (entity.offset > 0) {// 继续上传
				fileData = FileUtil.readRange(filePath, (int) entity.offset,
						(int) entity.length);
				doUpload(entity.offset, fileData);
				LogUtils.debug(TAG, "handleUploadFileResult offset:"+entity.offset+" fileSize:"+fileSize);
				changeProgressSchedule(entity.offset);
			}
		} else {
			handleError("" + entity.message, ErrorType.protocol);
		}
	}

	private void finishUpload() {
		long endUploadTime = System.currentTimeMillis();
		// Average speed is in bytes per millisecond, e.g. 3000000 bytes in 6000 ms gives 500; it
		// is skipped when either value is zero or negative.
		long uploadTime = endUploadTime - uploadStartTime;
		long uploadSize = fileSize - resumeOffset;
		if (uploadSize > 0 && uploadTime > 0) {
			long avgUploadSpeed = uploadSize / uploadTime;
			KtvStatistics.onEvent(context, "ktv_upload_avgspeed", avgUploadSpeed + "");
		}

		KtvStatistics.onEvent(context, "ktv_upload_workds","1");
		setUploadState(0);
		uploadCallback.onSuccess(fileHash);
		StatisticsReporter.reportSuccess(context, 10022, 3);
	}
	
	// progresss
	private void changeProgressSchedule(long  position) {
		double per = 72;
		// A size below 1 would mean dividing by zero, so a fixed 72 is used.
		if (fileSize < 1) {
			per = 72;
			LogUtils.debug(TAG, "changeProgressSchedule filesize:" + fileSize);
		} else {
			// Maps sent bytes onto 70..100, e.g. position 500000 of fileSize 1000000 gives
			// 100*0.5*0.3+70 = 85; any result below 71 becomes 72.
			per = 100.0 * position / fileSize * 0.3 + 70.0;
			if (per < 71) {
				per = 72;
			}
		}
		updateProgress((int) per);
	}
	
	private void cleanupConvertFile() {
		// Stops any running conversion before its output is deleted.
		PlayerFacade.stopConvert();
		if (FileUtil.exists(convertedFilePath)) {
			FileUtil.delete(convertedFilePath);
		}
	}

	/**
	 * 取消上传
	 */
	public void cancelUpload() {
		// During conversion the stop happens at once and onCancel fires here.
		if (getUploadState() == 1) {// 转换
			stopProgressTimer();
			PlayerFacade.stopConvert();
			LogUtils.debug(TAG, "cancelUpload stopConvert");
			if(FileUtil.exists(convertedFilePath)){
				FileUtil.delete(convertedFilePath);
			}
			uploadCallback.onCancel();
		} else if (getUploadState() == 2) {// 上传
			LogUtils.debug(TAG, "cancelUpload cancel upload");
			// During upload only the flag is set; onCancel then comes from the next request step.
			cancelRequested = true;
		}
		// Runs in every state, so a cancel while nothing is running only resets the state.
		setUploadState(0);
	}
	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int mUploadState) {
		this.uploadState = mUploadState;
	}

	public void setUploadCallback(UploadCallback mUploadCallBack) {
		this.uploadCallback = mUploadCallBack;
	}
}
