/*
 * Uploads an image, given as a Bitmap, a byte array or a file path, and reports the server's file
 * name or an error through UploadCallback. Payloads of at most 100 KiB go in one request through
 * UploadImageProtocol. Larger ones are cached in data and sent with ChunkUploadProtocol in slices,
 * where each server reply carries either the final fileName or the offset of the next slice to
 * send. The callback, chunk size, data, md5 and length are instance fields, and each upload call
 * replaces them.
 */
package com.zaltatro.ktv.android.common.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.upload.ChunkUploadProtocol;
import com.zaltatro.ktv.android.protocol.upload.UploadImageProtocol;
import com.zaltatro.ktv.android.protocol.upload.entity.ChunkUploadEntity;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/**
 * 对于比较大的文件上传的时候，需要使用该类
 */
public class ImageUploader {

    /**
     * 上下文资源
     */
    private Context context = null;

    /**
     * 上传类型
     */
    private String uploadType = null;

    /**
     * 上传成功或者失败的回调函数
     */
    private UploadCallback callback = null;

    /**
     * 上传切片大小
     */
    private int chunkSize = 1024 * 100;

    /**
     * 上传的字节数组，如果上传大文件的话，缓存这个文件到这个变量
     */
    private byte[] data = null;

    /**
     * 上传数据的md5
     */
    private String md5 = null;

    /**
     * 上传数据的长度
     */
    private int dataLength = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param isUploadType
	 *            上传文件类型
	 */
	public ImageUploader(Context context, String isUploadType) {
		this.context = context;
		this.uploadType = isUploadType;
	}

	/**
	 * 将Bitmap格式图片上传
	 * 
	 * @param bm
	 *            待上传的Bitmap图片
	 * @param callback
	 *            后台服务器返回的图片url或者失败信息
	 */
	public void upload(Bitmap bm, UploadCallback callback) {
		// The callback is stored first so that even the early failures below reach the caller.
		this.callback = callback;

		if (bm == null){
			notifyFailure("上传Bitmap为空", ErrorType.client);
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 100; the size checks below apply to the compressed bytes,
		// not to the bitmap in memory.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bmData = baos.toByteArray();
		int bmSize = bmData.length;
		LogUtils.debug("bmSize: " + bmSize);
		
		// A payload of exactly 2 MiB (2097152 bytes) is already rejected.
		if (bmSize >= 2 * 1024 * 1024){
			notifyFailure("上传Bitmap不能超过2M", ErrorType.client);
			return;
		}

		// Exactly 100 KiB (102400 bytes) still goes as a single request.
		if (bmSize <= 100 * 1024) {
			uploadWhole(bmData);
		} else {
			uploadChunked(bmData);
		}
	}

	/**
	 * Same routing as the Bitmap overload, but with no compression and no 2 MiB cap; a null or
	 * empty array fails with a client error.
	 */
	public void upload(byte[] bmData, UploadCallback callback) {
		this.callback = callback;

		if (bmData == null || bmData.length == 0){
			notifyFailure("上传Bitmap为空", ErrorType.client);
			return;
		}
		
		int bmSize = bmData.length;
		if (bmSize <= 100 * 1024) {
			uploadWhole(bmData);
		} else {
			uploadChunked(bmData);
		}
	}
	
	/**
	 * 将本地图片文件上传，不超过100K的文件整体上传，否则分块上传
	 * 
	 * @param filepath
	 *            上传图片文件名
	 * @param callback
	 *            后台服务器返回的图片url或者失败信息
	 */
	public void upload(String filepath, UploadCallback callback) {
		this.callback = callback;

		// 检测图片是否存在
		File file = new File(filepath);
		if (!file.exists()) {
			notifyFailure("上传文件不存在", ErrorType.client);
			return;
		}

		long fileSize = file.length();
		// Routes by the file's length on disk; small files are uploaded straight from the path,
		// larger ones are read into memory and chunked.
		if (fileSize <= 100 * 1024) {
			uploadFile(filepath);
		} else {
			uploadLargeFile(filepath);
		}
	}

    /**
     * 通知上传图片失败
     * 
     * @param failmsg 失败消息
     */
    private void notifyFailure(String failmsg, ErrorType type) {
        // With no callback set, results are dropped without notice.
        if (this.callback != null) {
            this.callback.onFailure(failmsg, type);
        }
    }

    /**
     * 通知图片上传成功
     * 
     * @param fileUrl 上传完成成功后，后台服务器返回的fileUrl
     */
    private void notifySuccess(String fileUrl) {
        if (this.callback != null) {
            this.callback.onSuccess(fileUrl);
        }
    }

    
	/**
	 * 整体上传不超过100K的字节数组
	 * 
	 * @param bmData
	 *            上传文件字节数组
	 */
	private void uploadWhole(byte[] bmData) {
		UploadImageProtocol imageUpload = new UploadImageProtocol(context);

		imageUpload.uploadData(uploadType, "jpg", bmData, new UploadImageProtocol.UploadImageCallback() {

			@Override
			public void onSuccess(String fileName) {
				notifySuccess(fileName);
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				notifyFailure(msg, type);
			}
		});

	}
    
    /**
     * 上传不超过100K的本地文件
     * 
     * @param filepath
     */
	private void uploadFile(String filepath) {
		UploadImageProtocol imageUpload = new UploadImageProtocol(context);
		imageUpload.uploadFile(uploadType, filepath, new UploadImageProtocol.UploadImageCallback() {

			@Override
			public void onSuccess(String fileName) {
				notifySuccess(fileName);
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				notifyFailure(msg, type);
			}
		});
	}

    /**
     * 根据起始位置获得缓存数据中指定的切片，超出数据末尾时截短，起始位置超出时返回null
     * 
     * @param offset
     * @param length
     * @return
     */
    private byte[] slice(int offset, int length) {
        // With dataLength 250000 and length 102400, offset 204800 yields the last 45200 bytes, and
        // offset 250000 yields null.
        int start = offset;
        if (start >= this.dataLength){
        	return null;
        }
        
        int end = offset + length;
        if (end > this.dataLength) {
        	length = this.dataLength - offset;
        }
        
        byte[] ret = new byte[length];
        Arrays.fill(ret, (byte) 0);
        System.arraycopy(this.data, start, ret, 0, length);
        return ret;
    }
	
	/**
	 * 上传本地大图片文件，文件时直接读取
	 * 
	 * @param fileUrl
	 *            大图片文件名
	 */
	private void uploadLargeFile(String fileUrl) {
		// The whole file is read into memory before chunking starts.
		byte[] fileData = FileUtil.readFileBytes(fileUrl);
		uploadChunked(fileData);
	}

    /**
     * 上传大文件分块上传，自动判断上传切片的大小
     * 
     * @param fileData
     */
	private void uploadChunked(byte[] fileData) {
		// 判读网络类型，根据判断结果决策什么时候进行切片上传
		if (!DeviceUtils.isFastNetwork(context)) {
			// Slow networks get 50 KiB slices; the smaller size stays in chunkSize for later
			// uploads on this instance.
			this.chunkSize = 50 * 1024;
		}

		this.data = fileData;
		this.dataLength = fileData.length;
		// The MD5 of the whole payload is sent with every slice.
		this.md5 = Md5Util.md5(this.data);
		if (this.dataLength < this.chunkSize) {
			this.chunkSize = this.dataLength;
		}

		byte[] upData = slice(0, this.chunkSize);
		ChunkUploadProtocol chunkUpload = new ChunkUploadProtocol(context);
		// The first slice is sent at offset 0 and declares chunkSize as its length; later slices
		// in uploadChunk declare their actual length, which is shorter for the tail.
		chunkUpload.uploadChunk(this.uploadType, "jpg", this.md5, this.dataLength, 
				this.chunkSize, 0, upData,	new ChunkUploadProtocol.ChunkUploadCallback() {
					
					@Override
					public void onSuccess(ChunkUploadEntity entity) {
						// A non-empty fileName ends the upload; otherwise the server's offset
						// picks the next slice, so the server's replies decide which bytes go
						// next.
						if (!TextUtils.isEmpty(entity.fileName)) {
							notifySuccess(entity.fileName);
						} else {
							byte[] upData = slice(entity.offset, chunkSize);
							uploadChunk(entity.offset, upData);
						}
					}
					
					@Override
					public void onFailure(String msg, ErrorType type) {
						notifyFailure(msg, type);
					}
				});
	}
    
    /**
     * 上传大文件的文件块
     * 
     * @param offset 文件块开始位置
     * @param upData 文件快数据
     */
	private void uploadChunk(final int offset, byte[] upData) {
		// A null slice means the server's offset lies at or past the end of the data, and it is
		// reported as a client failure.
		if (upData == null || upData.length <= 0) {
			notifyFailure("上传文件块为空，offset：" + offset, ErrorType.client);
		} else {
			ChunkUploadProtocol chunkUpload = new ChunkUploadProtocol(context);
			chunkUpload.uploadChunk(this.uploadType, "jpg", this.md5,
					this.dataLength, upData.length, offset, upData,
					new ChunkUploadProtocol.ChunkUploadCallback() {

						@Override
						public void onSuccess(ChunkUploadEntity entity) {
							// Same continuation rule as the first slice: callbacks chain one
							// request per slice until a fileName arrives or a failure ends the
							// chain.
							if (!TextUtils.isEmpty(entity.fileName)){
								notifySuccess(entity.fileName);
							} else {
								byte[] upData = slice(entity.offset, chunkSize);
								uploadChunk(entity.offset, upData);
							}
						}

						@Override
						public void onFailure(String msg, ErrorType type) {
							notifyFailure(msg, type);
						}

					});
		}
	}

    /**
     * Results interface; onSuccess receives the server's file name.
     */
    public interface UploadCallback {

        /**
         * 上传图片成功
         * 
         * @param fileUrl 服务器返回的文件名（相对路径）
         */
        public void onSuccess(String fileUrl);

        /**
         * 上传图片失败
         * 
         * @param msg
         */
        public void onFailure(String msg, ErrorType type);
    }
}
