package com.zaltatro.ktv.android.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

/**
 * Base of the pages with the common title bar (see {@link TitleDelegate}). Such a page also
 * hears of the user's login and of phone calls, and refreshes its red tips when it comes to the
 * front.
 */
public class KtvBaseTitleFragment extends KtvBaseFragment {

    private static final String ACTION_LOGIN_SUCCESS = "com.zaltatro.ktv.action.login_success";

    private TitleDelegate titleDelegate;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUserLoginSuccess();
        }
    };

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            KtvBaseTitleFragment.this.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcastReceiver(loginReceiver, new IntentFilter(ACTION_LOGIN_SUCCESS));
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver(loginReceiver);
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Binds the title bar in the page's view. Back closes the page; the menu button shows only
     * when the page has a menu.
     */
    protected void initTitleBar() {
        titleDelegate = new TitleDelegate(getView());
        titleDelegate.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleDelegate.setMenuVisible(hasMenu());
    }

    protected TitleDelegate getTitleDelegate() {
        return titleDelegate;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        refreshRedTips();
    }

    /** Shows the page's red tips for what is unread now. */
    protected void refreshRedTips() {
    }

    public void onUserLoginSuccess() {
    }

    public void onUserLogoutSuccess() {
    }

    protected void onCallStateChanged(int state, String incomingNumber) {
    }

    /** Called before the page sends its requests; the request classes need nothing set up. */
    protected void initRequests() {
    }

    /**
     * Called when the page's views go; a request sent cannot be called back, so its answer
     * still comes to the page.
     */
    protected void cancelRequests() {
    }

    /** Called when the page leaves the front, for what it tidies then. */
    protected void onPauseCleanup() {
    }

    /** True while the page loads data it must have before its rows can be acted on. */
    protected boolean isLoading;
}
