/*
 * Streams one opus at a time through a single shared MediaPlayer and tracks its progress in two
 * counters: playStatus holds what was asked for, and state holds how far loading has got. play
 * swaps in a fresh player whose callbacks update both counters and forward each event to whichever
 * binder listeners were set. The control methods check state or playStatus before touching the
 * player, so they do nothing when there is no source or it is not ready. When another player asks
 * this one to stop, it pauses and passes the request on.
 */
package com.zaltatro.ktv.framework.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.askstop.AskStopCallback;
import com.zaltatro.common.askstop.AskStopManager;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.common.location.UrlUtil;

/**
 * The online player: plays an opus by its hash from the opus tracker URL with a MediaPlayer and
 * reports to the listeners PlayerService2 hands it. Play status as PlayController's: 3 playing,
 * 4 paused, 5 stopped, 6 completed; getState is 0 idle, 1 preparing or buffering, 2 ready.
 */
public class KtvPlayerManager implements AskStopCallback {
	private static KtvPlayerManager instance = null;

	private MediaPlayer mediaPlayer = null;
	/**
	 * 0 means nothing has been asked for since the last play, which lets onPrepared start playback
	 * on its own; a pause or stop issued while preparing moves it off 0 and so blocks the
	 * auto-start.
	 */
	private int playStatus = 0;
	private int state = 0;
	/**
	 * Unlike state, this stays true while the player rebuffers, so stop can still rewind during a
	 * buffering pause.
	 */
	private boolean prepared = false;

	private OnPlayerPreparedListener preparedListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;
	private InfoListener infoListener;
	private ManagerListener managerListener;
	private AskStopListener askStopListener;

	/**
	 * The context is not used; every caller gets the same instance, and so the same player and
	 * listeners.
	 */
	public static synchronized KtvPlayerManager getInstance(Context context) {
		if (instance == null) {
			instance = new KtvPlayerManager();
		}
		return instance;
	}

	public void setPreparedListener(OnPlayerPreparedListener listener) {
		preparedListener = listener;
	}

	public void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	public void setInfoListener(InfoListener listener) {
		infoListener = listener;
	}

	public void setManagerListener(ManagerListener listener) {
		managerListener = listener;
	}

	public void setAskStopListener(AskStopListener listener) {
		askStopListener = listener;
	}

	/**
	 * The opus file's URL: the configured tracker URL (else ServerUrls's) followed by the hash.
	 */
	private String buildUrl(String musichash) {
		String tracker = ConfigManager.getInstance().getUrl(KtvUrlKeys.opusTrackerUrl);
		if (TextUtils.isEmpty(tracker)) {
			tracker = UrlBuilder.getConfigValue(KtvUrlKeys.opusTrackerUrl);
		}
		return UrlUtil.joinUrl(tracker, musichash);
	}

	/**
	 * Starts playing the opus once enough is loaded; the old source, if any, is dropped.
	 */
	public synchronized void play(String musichash) {
		String url = buildUrl(musichash);
		LogUtils.debug("KtvPlayerManager", "play: " + url);
		// This resets playStatus to 0, so the new source starts as soon as it is prepared unless
		// pause or stop runs first.
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				state = 2;
				prepared = true;
				try {
					if (preparedListener != null) {
						preparedListener.onPlayerPrepared();
					}
					// If pause ran while preparing, playStatus is 4; if stop ran, it is 5. In
					// either case start is skipped and playback waits for an explicit start.
					if (playStatus == 0) {
						start();
					}
					if (managerListener != null) {
						managerListener.onBufferEnoughStart();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// state stays 2, so start can still be called after completion.
				playStatus = 6;
				try {
					if (completionListener != null) {
						completionListener.onCompletion();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// With state 0, start, seekTo and the getters do nothing until play is called
				// again.
				playStatus = 0;
				state = 0;
				try {
					if (errorListener != null) {
						errorListener.onError(what, extra);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion callback.
				return true;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				try {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						// While rebuffering, getDuration and getPosition return 0 and start is
						// ignored.
						state = 1;
						if (managerListener != null) {
							managerListener.onBufferNotEnoughPause();
						}
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						state = 2;
						if (managerListener != null) {
							managerListener.onBufferEnoughStart();
						}
					}
					if (infoListener != null) {
						infoListener.onInfo(what, extra);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// false leaves the event unhandled; the counters and listeners above have already
				// been updated.
				return false;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				try {
					if (managerListener != null) {
						managerListener.onBufferProgress(percent);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// state is set before prepareAsync so that a pause or stop issued during loading can
			// record its request.
			state = 1;
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtils.error("KtvPlayerManager", "play failed: " + e);
			state = 0;
			try {
				if (errorListener != null) {
					// A bad URL or a failed prepare is reported as an unknown error with extra 0;
					// the unprepared player object is kept until the next play or release.
					errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			} catch (RemoteException re) {
				re.printStackTrace();
			}
		}
	}

	/**
	 * Starts or resumes; does nothing before the source is prepared.
	 */
	public synchronized void start() {
		// state 2 means prepared and not rebuffering; this resumes from pause, restarts after
		// completion, and plays from 0 after stop.
		if (mediaPlayer != null && state == 2) {
			mediaPlayer.start();
			playStatus = 3;
		}
	}

	public synchronized void pause() {
		if (mediaPlayer != null && playStatus == 3) {
			mediaPlayer.pause();
			playStatus = 4;
		} else if (mediaPlayer != null && state == 1 && !prepared && playStatus == 0) {
			playStatus = 4;
		}
	}

	/**
	 * Stops and rewinds; start plays the same opus again from the beginning.
	 */
	public synchronized void stop() {
		if (mediaPlayer != null && prepared && (playStatus == 3 || playStatus == 4)) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
			playStatus = 5;
		} else if (mediaPlayer != null && state == 1 && !prepared) {
			// Only the request is recorded here; it stops the auto-start in onPrepared.
			playStatus = 5;
		}
	}

	public synchronized void seekTo(int msec) {
		if (mediaPlayer != null && state == 2) {
			mediaPlayer.seekTo(msec);
		}
	}

	/**
	 * The volume steps -5..5 of the settings; 0 and above play at full volume.
	 */
	public synchronized void setVolume(int volume) {
		if (mediaPlayer != null) {
			// volume maps as (volume + 5) / 5, clamped to 0..1: -5 gives 0, -2 gives 0.6, and 0
			// through 5 all give 1.
			float level = Math.max(0f, Math.min(1f, (volume + 5) / 5f));
			mediaPlayer.setVolume(level, level);
		}
	}

	public synchronized int getDuration() {
		return mediaPlayer != null && state == 2 ? mediaPlayer.getDuration() : 0;
	}

	public synchronized int getPosition() {
		return mediaPlayer != null && state == 2 ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Read without the lock, so a caller can see a value that a callback has just changed.
	 */
	public int getPlayStatus() {
		return playStatus;
	}

	public int getState() {
		return state;
	}

	public synchronized void release() {
		releasePlayer();
	}

	/**
	 * Releases the player and forgets the listeners.
	 */
	public synchronized void clear() {
		// After clear, events from a later play reach no listener until the setters are called
		// again.
		releasePlayer();
		preparedListener = null;
		completionListener = null;
		errorListener = null;
		infoListener = null;
		managerListener = null;
		askStopListener = null;
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		playStatus = 0;
		state = 0;
	}

	@Override
	public void onStopRequested(AskStopManager manager) {
		LogUtils.debug("KtvPlayerManager", "askStop");
		// This only acts while playing or still preparing; otherwise only the listener is told.
		pause();
		if (askStopListener != null) {
			try {
				askStopListener.onAskStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
