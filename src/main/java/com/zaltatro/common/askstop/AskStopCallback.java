package com.zaltatro.common.askstop;

/**
 * A player that stops when another player asks AskStopManager for the output.
 */
public interface AskStopCallback {
	void onStopRequested(AskStopManager manager);
}
