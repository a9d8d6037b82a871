package com.zaltatro.ktv.android.zone.activity;

/**
 * How the last load of a list ended: nothing to show, no network, or a failed request.
 */
public enum LoadState {
	NO_DATA, NETWORD_BREAKED, FAIL
}
