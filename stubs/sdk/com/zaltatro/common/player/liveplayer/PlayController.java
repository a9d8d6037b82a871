// Stand-in for the native audio engine (the liveplayer library), which is not in this tree: no
// audio is decoded or captured. Play, record and convert report prepared (an accompaniment
// only)/started/completion through the listeners on a timer thread, positions advance with
// wall-clock time, a file lasts its size at 16000 bytes a second, startRecord writes the output file
// when the take ends (the accompaniment's bytes, or silence for a cappella) and startConvert
// converts at ten times the playing speed, then copies the source to the destination; stopConvert
// drops a conversion under way. Volumes, rates, reverb, pitch, voice move and headset mode are kept
// and read back.
package com.zaltatro.common.player.liveplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PlayController {
	/** Bytes a second of audio the stand-in assumes (128 kbit/s). */
	private static final int BYTES_PER_SECOND = 16000;

	/** Play status: 3 playing, 4 paused, 6 completed; record status: 2 recording, 3 paused. */
	private int playStatus = 0;
	private int recordStatus = 0;

	private String playSource;
	private String accompanyPath;
	private String recordPath;
	private long durationMs;
	/** Position reached before the current run, and the wall-clock start of that run (0 when not running). */
	private long positionBase;
	private long runStartedAt;

	/** Conversion runs this many times faster than playing, as an engine rendering offline does. */
	private static final int CONVERT_SPEED = 10;
	private long convertDurationMs;
	/** Position where the last conversion stopped, and the wall-clock start of the one under way (0 when none). */
	private long convertPositionMs;
	private long convertStartedAt;
	private TimerTask convertTask;

	private int playVolume;
	private int recordVolume;
	private float recordVolumeRate = 1.0f;
	private float playVolumeRate = 1.0f;
	private int voiceMoveStep;
	private int headsetMode;
	private int reverbPreset;
	private int pitchSemiTones;

	private Timer timer = new Timer("PlayController", true);
	private TimerTask endTask;

	private OnPreparedListener onPreparedListener;
	private OnStartRecordListener onStartRecordListener;
	private OnErrorListener onErrorListener;
	private OnCompletionListener onCompletionListener;
	private OnInfoListener onInfoListener;
	private OnStartConvertListener onStartConvertListener;
	private OnConvertCompletionListener onConvertCompletionListener;

	public static boolean loadLibs() {
		return true;
	}

	public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
	public void setOnStartRecordListener(OnStartRecordListener l) { onStartRecordListener = l; }
	public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
	public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
	public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
	public void setOnStartConvertListener(OnStartConvertListener l) { onStartConvertListener = l; }
	public void setOnConvertCompletionListener(OnConvertCompletionListener l) { onConvertCompletionListener = l; }

	public synchronized void setPlaySource(String path) {
		stopClock();
		playSource = path;
		recordStatus = 0;
		durationMs = durationOf(path);
		positionBase = 0;
		if (durationMs < 0) {
			playStatus = 0;
			post(new Runnable() { public void run() { if (onErrorListener != null) onErrorListener.onError(PlayController.this, 1, 0); } });
			return;
		}
		playStatus = 2;
		post(new Runnable() { public void run() { if (onPreparedListener != null) onPreparedListener.onPrepared(PlayController.this); } });
	}

	public synchronized void startPlay() {
		if (playSource == null || playStatus == 3) return;
		if (playStatus == 6) positionBase = 0;
		playStatus = 3;
		startClock();
	}

	public void render() {
		startPlay();
	}

	public synchronized void pausePlay() {
		if (playStatus != 3) return;
		stopClock();
		playStatus = 4;
	}

	public synchronized void stopPlay() {
		if (recordStatus != 0) return;
		stopClock();
		positionBase = 0;
		playStatus = 0;
	}

	public synchronized void seekTo(int msec) {
		boolean running = runStartedAt != 0;
		stopClock();
		positionBase = Math.max(0, Math.min(msec, durationMs));
		if (running) startClock();
	}

	public void startRecord(String path, int format) {
		startRecord(null, path, format);
	}

	public synchronized void startRecord(String accompany, String path, int format) {
		stopClock();
		accompanyPath = accompany;
		recordPath = path;
		playSource = null;
		positionBase = 0;
		durationMs = accompany == null ? 0 : durationOf(accompany);
		if (durationMs < 0) {
			post(new Runnable() { public void run() { if (onErrorListener != null) onErrorListener.onError(PlayController.this, 1, 0); } });
			return;
		}
		recordStatus = 2;
		playStatus = 3;
		startClock();
		post(new Runnable() {
			public void run() {
				// Only an accompaniment is prepared; a take a cappella reports its start alone.
				if (accompany != null && onPreparedListener != null) onPreparedListener.onPrepared(PlayController.this);
				if (onStartRecordListener != null) onStartRecordListener.onStartRecord(PlayController.this);
			}
		});
	}

	public synchronized void pauseRecord() {
		if (recordStatus != 2) return;
		stopClock();
		recordStatus = 3;
		playStatus = 4;
	}

	public synchronized void resumeRecord() {
		if (recordStatus != 3) return;
		recordStatus = 2;
		playStatus = 3;
		startClock();
	}

	public synchronized void stopRecord() {
		if (recordStatus == 0) return;
		stopClock();
		writeTake();
	}

	public synchronized void startConvert(final String sourcePath, final String destPath) {
		stopConvert();
		convertDurationMs = Math.max(0, durationOf(sourcePath));
		convertPositionMs = 0;
		convertStartedAt = System.currentTimeMillis();
		final TimerTask task = new TimerTask() {
			public void run() {
				synchronized (PlayController.this) {
					if (convertTask != this) return;
					convertTask = null;
					convertStartedAt = 0;
					convertPositionMs = convertDurationMs;
				}
				try {
					copy(new File(sourcePath), new File(destPath), -1);
				} catch (IOException e) {
					if (onErrorListener != null) onErrorListener.onError(PlayController.this, 2, 0);
					return;
				}
				if (onConvertCompletionListener != null) onConvertCompletionListener.onCompletion(PlayController.this);
			}
		};
		convertTask = task;
		post(new Runnable() {
			public void run() {
				synchronized (PlayController.this) {
					if (convertTask != task) return;
				}
				if (onStartConvertListener != null) onStartConvertListener.onStartConvert(PlayController.this);
			}
		});
		// At least 1 ms, so the start is reported first.
		timer.schedule(task, Math.max(1, convertDurationMs / CONVERT_SPEED));
	}

	public synchronized void stopConvert() {
		if (convertTask == null) return;
		convertPositionMs = getConvertPositionMs();
		convertStartedAt = 0;
		convertTask.cancel();
		convertTask = null;
	}

	public synchronized long getConvertPositionMs() {
		if (convertStartedAt == 0) return convertPositionMs;
		return Math.min(convertDurationMs, (System.currentTimeMillis() - convertStartedAt) * CONVERT_SPEED);
	}

	public synchronized long getConvertDurationMs() { return convertDurationMs; }

	public synchronized long getPlayPositionMs() {
		long position = positionBase + (runStartedAt == 0 ? 0 : System.currentTimeMillis() - runStartedAt);
		return durationMs > 0 ? Math.min(position, durationMs) : position;
	}

	public synchronized long getPlayDurationMs() { return durationMs; }
	public int getPlayPosition() { return (int) (getPlayPositionMs() / 1000); }
	public int getPlayDuration() { return (int) (getPlayDurationMs() / 1000); }
	public synchronized int getPlayStatus() { return playStatus; }
	public synchronized int getRecordStatus() { return recordStatus; }
	public int getRecordPitch() { return 0; }
	public int getVideoHeight() { return 0; }
	public int getVideoWidth() { return 0; }
	public void sendCommand(int cmd) { }
	public void setArea(int x, int y, int width, int height) { }

	public void setPlayVolume(int volume) { playVolume = volume; }
	public int getPlayVolume() { return playVolume; }
	public void setRecordVolume(int volume) { recordVolume = volume; }
	public int getRecordVolume() { return recordVolume; }
	public void setRecordVolumeRate(float recordRate, float playRate) { recordVolumeRate = recordRate; playVolumeRate = playRate; }
	public float getRecordVolumeRate() { return recordVolumeRate; }
	public float getPlayVolumeRate() { return playVolumeRate; }
	public void setVoiceMoveStep(int step) { voiceMoveStep = step; }
	public int getVoiceMoveStep() { return voiceMoveStep; }
	public void setHeadsetMode(int mode) { headsetMode = mode; }
	public int getHeadsetMode() { return headsetMode; }
	/** Set through EnvironmentalReverb and Transposer. */
	public void setReverbPreset(int preset) { reverbPreset = preset; }
	public int getReverbPreset() { return reverbPreset; }
	public void setPitchSemiTones(int semiTones) { pitchSemiTones = semiTones; }
	public int getPitchSemiTones() { return pitchSemiTones; }

	public synchronized void release() {
		stopClock();
		timer.cancel();
		playStatus = 0;
		recordStatus = 0;
	}

	private void startClock() {
		runStartedAt = System.currentTimeMillis();
		if (durationMs <= 0) return;
		endTask = new TimerTask() {
			public void run() {
				synchronized (PlayController.this) {
					if (endTask != this) return;
					stopClock();
					positionBase = durationMs;
					if (recordStatus != 0) writeTake();
					else playStatus = 6;
				}
				if (onCompletionListener != null) onCompletionListener.onCompletion(PlayController.this);
			}
		};
		timer.schedule(endTask, Math.max(0, durationMs - positionBase));
	}

	private void stopClock() {
		if (runStartedAt != 0) {
			positionBase += System.currentTimeMillis() - runStartedAt;
			runStartedAt = 0;
		}
		if (endTask != null) {
			endTask.cancel();
			endTask = null;
		}
	}

	/** Writes the take: as many accompaniment bytes as were sung over, or that much silence. */
	private void writeTake() {
		long bytes = positionBase >= durationMs && accompanyPath != null ? -1 : positionBase * BYTES_PER_SECOND / 1000;
		try {
			if (accompanyPath != null) {
				copy(new File(accompanyPath), new File(recordPath), bytes);
			} else {
				OutputStream out = new FileOutputStream(recordPath);
				try {
					out.write(new byte[(int) Math.max(0, bytes)]);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			if (onErrorListener != null) onErrorListener.onError(this, 3, 0);
		}
		recordStatus = 0;
		playStatus = 6;
	}

	private static long durationOf(String path) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) return -1;
		return file.length() * 1000 / BYTES_PER_SECOND;
	}

	private static void copy(File from, File to, long limit) throws IOException {
		if (to.getParentFile() != null) to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			long left = limit < 0 ? Long.MAX_VALUE : limit;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void post(final Runnable r) {
		try {
			timer.schedule(new TimerTask() { public void run() { r.run(); } }, 0);
		} catch (IllegalStateException released) {
		}
	}

	public interface OnPreparedListener { void onPrepared(PlayController pc); }
	public interface OnStartRecordListener { void onStartRecord(PlayController pc); }
	public interface OnErrorListener { void onError(PlayController pc, int what, int extra); }
	public interface OnCompletionListener { void onCompletion(PlayController pc); }
	public interface OnInfoListener { void onInfo(PlayController pc, int what, int extra); }
	public interface OnStartConvertListener { void onStartConvert(PlayController pc); }
	public interface OnConvertCompletionListener { void onCompletion(PlayController pc); }
}
