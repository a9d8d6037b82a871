package com.zaltatro.ktv.android.common.location;

import android.os.Handler;
import android.os.Message;

/**
 * 仿照系统的倒计时的实现, 主要是为了要能停掉和重新开始
 */
public abstract class CountDownTimer {
	/**
	 * Tick spacing in ms; each handled tick subtracts exactly this amount, whatever real time has
	 * passed.
	 */
	private final long interval;
	private long remainingMillis;
	private long totalMillis;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				if (msg.what == 1) {
					// Decrement first: the first message arrives one interval after start(), so by
					// then one interval has elapsed.
					remainingMillis = remainingMillis - interval;
					// The given remainingMillis time was already reached.
					// Send a message
					// that indicates its completion.
					if (remainingMillis <= 0) {
						onFinish();
					} else if (remainingMillis < interval) {
						// The remainingMillis time was reached between two
						// countdown intervals.
						// sleep to the end.
						sendMessageDelayed(obtainMessage(1), remainingMillis);
					} else {
						// Percent elapsed, truncated. Example: total 10000, remaining 7000 gives
						// 100*3000/10000 = 30.
						onTick(remainingMillis, new Long(100 * (totalMillis - remainingMillis) / totalMillis).intValue());
						// Send the next countdown message.
						sendMessageDelayed(obtainMessage(1), interval);
					}
				} else if (msg.what == 2) {

				}
			}
		}
	};

	/**
	 * @param remainingMillisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long, int)} callbacks.
	 */
	public CountDownTimer(long remainingMillisInFuture, long countDownInterval) {
		totalMillis = remainingMillisInFuture;
		interval = countDownInterval;
		remainingMillis = remainingMillisInFuture;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		// Leaves remainingMillis as it is, so a later start() continues from the remaining time.
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	public final void resume() {
		handler.removeMessages(2);
		// The resumed tick is handled at once and still subtracts a full interval.
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(1));
	}

	/**
	 * Pause the countdown.
	 */
	public final void pause() {
		handler.removeMessages(1);
		// Message 2 is handled as a no-op; it only marks the paused state in the queue.
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2));
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CountDownTimer start() {
		if (remainingMillis <= 0) {
			onFinish();
		} else {
			// First tick fires after one interval, not immediately.
			handler.sendMessageDelayed(handler.obtainMessage(1), interval);
		}
		return this;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 * @param percent
	 *            Percent of the total time already elapsed [0..100].
	 */
	public abstract void onTick(long millisUntilFinished, int percent);

	/**
	 * Callback fired when the remainingMillis is up.
	 */
	public abstract void onFinish();

}
