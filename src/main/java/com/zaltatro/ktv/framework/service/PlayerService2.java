/*
 * Routes player commands either to a locally owned PlayController or to the shared
 * KtvPlayerManager, choosing by an isLocal flag that setPlaySource, playOnline and setLocal
 * change. The local controller exists only if PlayController.loadLibs succeeds; its callbacks are
 * bridged to listener fields held here. Most local operations call ensurePlayer first, so a
 * controller that was released or never loaded is retried on demand, and they return 0 or do
 * nothing while it is still null. Reverb and transposer wrappers are rebuilt on each prepare or
 * convert start. AskStopManager is used to stop other players before play or record.
 */
package com.zaltatro.ktv.framework.service;

import android.content.Context;
import android.os.RemoteException;

import com.zaltatro.common.askstop.AskStopCallback;
import com.zaltatro.common.askstop.AskStopManager;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.common.player.liveplayer.effect.EnvironmentalReverb;
import com.zaltatro.common.player.liveplayer.effect.Transposer;

public class PlayerService2 {
	
	private Context context = null;
	
	/**
	 * Null when loadLibs fails and again after release; the public methods check it for null
	 * before use.
	 */
	private PlayController playController = null;
	/**
	 * Both effect wrappers are created only in the prepared and start-convert callbacks and are
	 * cleared by release, so effect calls made before preparation return 0.
	 */
	private EnvironmentalReverb reverbEffect = null;
	private Transposer transposer = null;

	/**
	 * true sends the branching methods to playController and false sends them to the manager;
	 * setPlaySource sets it to true and playOnline sets it to false.
	 */
	private boolean isLocal = true;
	
	/**
	 * The prepared, error, completion, info and ask-stop setters store a listener here only while
	 * isLocal is true; otherwise they hand it to the manager and leave these fields unchanged.
	 */
	private OnPlayerPreparedListener preparedListener;
	private OnPlayerStartRecordListener startRecordListener;
	private ErrorListener errorListener;
	private CompletionListener completionListener;
	private AskStopListener askStopListener;
	private InfoListener infoListener;
	
	/**
	 * These two, like startRecordListener, are stored regardless of isLocal.
	 */
	private OnPlayerStartConvertListener startConvertListener;
	private ConvertCompletionListener convertCompletionListener;
	
	/**
	 * Looked up on each call through KtvPlayerManager.getInstance with the stored context instead
	 * of being cached in a field.
	 */
	private KtvPlayerManager getManager() {
		return KtvPlayerManager.getInstance(context);
	}
	
	public PlayerService2(Context context) {
		this.context = context;
		// Registration follows even when loading fails, because registerAskStop does not depend on
		// playController.
		initPlayer();
		registerAskStop();
	}

	private void initPlayer() {
		// If the native libraries cannot be loaded, neither the controller nor any callback is set
		// up, which leaves playController null for ensurePlayer to retry later.
		if (PlayController.loadLibs()) {
    		playController = new PlayController();
    		
    		playController.setOnPreparedListener(new PlayController.OnPreparedListener() {
				@Override
				public void onPrepared(PlayController pc) {
					LogUtils.debug("KTV", "player service onPrepared");
					// The effect wrappers are rebuilt on every prepare, so after a new source is
					// prepared they are bound to the current controller.
					reverbEffect =  new EnvironmentalReverb(playController);
					transposer = new Transposer(playController);
					if (preparedListener != null) {
						// A listener that throws RemoteException is only logged through
						// printStackTrace, and the error does not reach the controller's callback;
						// every callback below follows the same pattern.
						try {
							preparedListener.onPlayerPrepared();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    		
    		playController.setOnStartRecordListener(new PlayController.OnStartRecordListener() {
				@Override
				public void onStartRecord(PlayController pc) {
					LogUtils.debug("KTV", "player service onStartRecord");
					if (startRecordListener != null) {
						try {
							startRecordListener.onPlayerStartRecord();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    		
    		playController.setOnErrorListener(new PlayController.OnErrorListener() {
				@Override
				public void onError(PlayController pc, int what, int extra) {
					LogUtils.debug("KTV", "player service onError");
					if (errorListener != null) {
						try {
							errorListener.onError(what, extra);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    		
    		playController.setOnCompletionListener(new PlayController.OnCompletionListener() {
				@Override
				public void onCompletion(PlayController mp) {
					LogUtils.debug("KTV", "player service onCompletion");
					if (completionListener != null) {
						try {
							completionListener.onCompletion();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    		
    		playController.setOnInfoListener(new PlayController.OnInfoListener() {
				@Override
				public void onInfo(PlayController pc, int what, int extra) {
					if (infoListener != null) {
						try {
							infoListener.onInfo(what, extra);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    		
    		playController.setOnStartConvertListener(new PlayController.OnStartConvertListener() {
				@Override
				public void onStartConvert(PlayController pc) {
					LogUtils.debug("KTV", "player service onStartConvert");
					// Same rebuild as in onPrepared, so effect calls have wrappers during a
					// conversion even when no prepare callback occurred.
					reverbEffect =  new EnvironmentalReverb(playController);
					transposer = new Transposer(playController);
					if (startConvertListener != null) {
						try {
							startConvertListener.onPlayerStartConvert();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    		
    		playController.setOnConvertCompletionListener(new PlayController.OnConvertCompletionListener() {
				@Override
				public void onCompletion(PlayController mp) {
					LogUtils.debug("KTV", "player service convert onCompletion");
					if (convertCompletionListener != null) {
						try {
							convertCompletionListener.onConvertCompletion();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
    	}
	}
	
	//注册停止播放请求的处理者
	private AskStopHandler askStopHandler;
	/**
	 * The handler object is created once and reused, but register is called again on every
	 * invocation, including the calls ensurePlayer makes after a re-init.
	 */
	private void registerAskStop() {
		if (askStopHandler == null) {
			askStopHandler = new AskStopHandler();
		}
		
		AskStopManager.getInstance().register(askStopHandler);
		
		
		// The manager is registered as a participant of its own, which lets stopOtherPlayers name
		// either it or askStopHandler as the requester.
		AskStopManager.getInstance().register(getManager());
	}
	
	
	/**
	 * When another player requests a stop, this pauses both playback and recording on the local
	 * controller and then notifies askStopListener.
	 */
	class AskStopHandler implements AskStopCallback {
		public void onStopRequested(AskStopManager pc) {
			LogUtils.debug("KTV", "player service askStop");
			if (playController != null) {
				playController.pausePlay();			
				playController.pauseRecord();
			}
			if (askStopListener != null) {
				try {
					askStopListener.onAskStop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Retries setup lazily whenever playController is null, such as after release or a failed
	 * loadLibs; if loading fails again, the caller's null check skips the work.
	 */
	private void ensurePlayer() {
		if (playController == null) {
			initPlayer();
			registerAskStop();
		}
	}

	public void setCompletionListener(CompletionListener listener) {
		if (isLocal) {
			completionListener = listener;
		} else {
			getManager().setCompletionListener(listener);
		}
	}
	
	public void setErrorListener(ErrorListener listener) {
		if (isLocal) {
			errorListener = listener;
		} else {
			getManager().setErrorListener(listener);
		}
	}
	
	public void setInfoListener(InfoListener listener) {
		if (isLocal) {
			infoListener = listener;
		} else {
			getManager().setInfoListener(listener);
		}
	}

	public void setPreparedListener(OnPlayerPreparedListener listener) {
		if (isLocal) {
			preparedListener = listener;
		} else {
			getManager().setPreparedListener(listener);
		}
	}
	
	public void setStartRecordListener(OnPlayerStartRecordListener listener) {
		startRecordListener = listener;
	}
	
	public void setStartConvertListener(OnPlayerStartConvertListener listener) {
		startConvertListener = listener;
	}
	
	public void setConvertCompletionListener(ConvertCompletionListener listener) {
		convertCompletionListener = listener;
	}
	
	/**
	 * 设置播放管理器的监听
	 * @param listener
	 */
	public void setManagerListener(ManagerListener listener) {
    	getManager().setManagerListener(listener);
    }
	
	public int getPlayDuration() {
		if (isLocal) {
			ensurePlayer();
			return playController != null ? playController.getPlayDuration() : 0;
		} else {
			// The manager reports milliseconds, which are divided by 1000 with integer division:
			// 125900 ms gives 125 s.
			return getManager().getDuration()/1000;
		}
	}
	
	public int getPlayPosition() {
		if (isLocal) {
			ensurePlayer();
			return playController != null ? playController.getPlayPosition() : 0;
		} else {
			return getManager().getPosition()/1000;
		}
	}
	
	public long getPlayDurationMs() {
		if (isLocal) {
			ensurePlayer();
			return playController != null ? playController.getPlayDurationMs() : 0;
		} else {
			return getManager().getDuration();
		}
	}
	
	public long getPlayPositionMs() {
		if (isLocal) {
			ensurePlayer();
			return playController != null ? playController.getPlayPositionMs() : 0;
		} else {
			return getManager().getPosition();
		}
	}

	public int getPlayStatus() {
		if (isLocal) {
			ensurePlayer();
			return playController != null ? playController.getPlayStatus() : 0;
		} else {
			return getManager().getPlayStatus();
		}
	}

	/**
	 * This getter and the record and video getters below ignore isLocal and always query the local
	 * controller.
	 */
	public int getRecordPitch() {
		ensurePlayer();
		return playController != null ? playController.getRecordPitch() : 0;
	}

	public int getRecordStatus() {
		ensurePlayer();
		return playController != null ? playController.getRecordStatus() : 0;
	}

	public int getVideoHeight() {
		ensurePlayer();
		return playController != null ? playController.getVideoHeight() : 0;
	}

	public int getVideoWidth() {
		ensurePlayer();
		return playController != null ? playController.getVideoWidth() : 0;
	}

	public void pausePlay() {
		LogUtils.trace("PlayController pausePlay isPlayLocalSong:" + isLocal);
		if (isLocal) {
			ensurePlayer();
			if (playController != null) {
				playController.pausePlay();
			}
		} else {
			getManager().pause();
		}
	}

	/**
	 * The effect wrappers are cleared together with the controller they were built on, and the
	 * manager is released whatever the mode.
	 */
	public void release() {
		if (playController != null) {
			playController.release();
			playController = null;
			reverbEffect = null;
			transposer = null;
		}
		
		getManager().release();
	}

	public void render2() {
		LogUtils.debug("KTV", "player service render()");
		ensurePlayer();
		if (playController != null) {
			playController.render();
		}
	}

	public void seekTo(int msec) {
		if (isLocal) {
			ensurePlayer();
			if (playController != null) {
				playController.seekTo(msec);
			}
		} else {
			getManager().seekTo(msec);
		}
	}

	public void sendCommand(int cmd) {
		LogUtils.debug("KTV", "player service sendCommand cmd: " + cmd);
		ensurePlayer();
		if (playController != null) {
			playController.sendCommand(cmd);
		}
	}

	public void setArea2(int x, int y, int width, int height) {
		LogUtils.debug("KTV", "player service setArea()");
		ensurePlayer();
		if (playController != null) {
			playController.setArea(x, y, width, height);
		}
	}

	public void setPlaySource(String path) {
		// Switches to local mode before ensurePlayer, so later branching calls go to the
		// controller.
		isLocal = true;
		ensurePlayer();
		if (playController != null) {
			playController.setPlaySource(path);
		}
	}
	
	public void playOnline(String musichash) throws RemoteException {
		// Remote playback leaves the controller untouched; the manager receives the hash, and
		// later branching calls go to it.
		isLocal = false;
		getManager().play(musichash);
    }

	public void setPlayVolume2(int volume) throws RemoteException {
		LogUtils.debug("KTV", "player service setPlayVolume(volume): " + volume + " islocal: " + isLocal);
		if (isLocal) {
			ensurePlayer();
			if (playController != null) {
				playController.setPlayVolume(volume);
			}
		} else {
			getManager().setVolume(volume);
		}
	}

	public void setRecordVolume2(int volume) {
		LogUtils.debug("KTV", "player service setRecordVolume(volume): " + volume);
		ensurePlayer();
		if (playController != null) {
			playController.setRecordVolume(volume);
		}
	}

	public void startPlay() {
		LogUtils.info("KTV", "player service startPlay isLocal:" + isLocal);
		// Other registered players are asked to stop before playback starts, with the requester
		// chosen by the current mode.
		stopOtherPlayers();
		if (isLocal) {
			ensurePlayer();
			if (playController != null) {
				playController.startPlay();
			}
		} else {
			getManager().start();
		}
	}

	public void startRecord2(String path, int format) {
		LogUtils.debug("KTV", "player service startRecord(): " + path);
		// Recording always uses the local controller, yet stopOtherPlayers still picks its
		// requester by isLocal.
		stopOtherPlayers();
		ensurePlayer();
		if (playController != null) {
			playController.startRecord(path, format);
		}
	}
	
	public void startRecordWithAccompaniment(String accompanyPath,String path,int format) {
		LogUtils.debug("KTV", "player service startRecordWithAcc() aac: " + accompanyPath + " path: " + path);
		stopOtherPlayers();
		ensurePlayer();
		if (playController != null) {
			// Uses the three-argument startRecord overload, which takes the accompaniment path
			// first.
			playController.startRecord(accompanyPath, path, format);
		}
	}

	public void stopPlay() {
		if (isLocal) {
			ensurePlayer();
			if (playController != null) {
				playController.stopPlay();
			}
		} else {
			getManager().stop();
		}
	}

	public void stopRecord2() {
		LogUtils.debug("KTV", "player service stopRecord()");
		ensurePlayer();
		if (playController != null) {
			playController.stopRecord();
		} 
	}
	
	public void pauseRecord() {
		ensurePlayer();
		if (playController != null) {
			playController.pauseRecord();
		} 
	}
	
	public void resumeRecord() {
		ensurePlayer();
		if (playController != null) {
			playController.resumeRecord();
		} 
	}

	public void startConvert(String sourcePath, String destPath) {
		ensurePlayer();
		if (playController != null) {
			playController.startConvert(sourcePath, destPath);
		}
	}
	
	public void stopConvert() {
		ensurePlayer();
		if (playController != null) {
			playController.stopConvert();
		}
	}

	public long getConvertPositionMs() {
		// Unlike most getters, these four skip ensurePlayer, so they return 0 instead of creating
		// a controller when none exists.
		return playController != null ? playController.getConvertPositionMs() : 0;
	}

	public long getConvertDurationMs() {
		return playController != null ? playController.getConvertDurationMs() : 0;
	}

	public float getRecordVolumeRate() {
		return playController != null ? playController.getRecordVolumeRate() : 0;
	}

	public float getPlayVolumeRate() {
		return playController != null ? playController.getPlayVolumeRate() : 0;
	}

	public void setVolumeRates(float recordRate, float playRate) {
		ensurePlayer();
		if (playController != null) {
			playController.setRecordVolumeRate(recordRate, playRate);
		}
	}

	public void setVoiceMoveStep2(int step) {
		LogUtils.debug("KTV", "player service setVoiceMoveStep(): " + step);
		ensurePlayer();
		if (playController != null) {
			playController.setVoiceMoveStep(step);
		}
	}
	
	public int setReverbPreset(int type) {
		LogUtils.debug("KTV", "player service reverbPreset(): " + type);
		// Returns 0 until a prepare or convert-start callback has created reverbEffect, and again
		// after release.
		return reverbEffect != null ? reverbEffect.reverbPreset(type) : 0;
	}
	
	public int applyArticulation() {
		LogUtils.debug("KTV", "player service setArticulation()");
		return reverbEffect != null ? reverbEffect.setArticulation() : 0;
	}
	
	public int setPitch(int newPitch) {
		LogUtils.debug("KTV", "player service setArticulation(): " + newPitch);
		// Returns 0 while transposer is null; otherwise it returns the result of
		// Transposer.setPitchSemiTones.
		return transposer != null ? transposer.setPitchSemiTones(newPitch) : 0;
	}
	
	public void setAskStopListener(AskStopListener listener) {
		if (isLocal) {
			askStopListener = listener;
		} else {
			getManager().setAskStopListener(listener);
		}
	}
	
	/**
	 * 通知其他播放者停止播放
	 */
	public void stopOtherPlayers() {
		// Identifies the caller to AskStopManager as askStopHandler in local mode and as the
		// manager otherwise; askStopHandler is non-null here because the constructor already ran
		// registerAskStop.
		LogUtils.debug("player service askOtherStop islocal:" + isLocal);
		if (isLocal) {
			AskStopManager.getInstance().askOthersStop(askStopHandler);
		} else {
			AskStopManager.getInstance().askOthersStop(getManager());
		}
	}
	
	/**
	 * Changes only the routing flag: it loads no source and does not move listeners that were
	 * already stored or handed to the manager.
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	public boolean isLocal() {
		return isLocal;
	}

	public int getManagerState() {
		return getManager().getState();
	}
	
	/**
	 * Calls clear on the manager only, unlike release, which also frees the local controller.
	 */
	public void releaseManager() {
		getManager().clear();
	}
	
	/**
	 * Applies to the local controller regardless of isLocal.
	 */
	public void setHeadsetMode(int hasheadset) {
		ensurePlayer();
		if (playController != null) {
			playController.setHeadsetMode(hasheadset);
		} 
	}
}
