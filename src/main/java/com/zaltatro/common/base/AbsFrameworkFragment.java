package com.zaltatro.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

/**
 * A fragment shown on the host's back stack, with page hooks on top of the fragment lifecycle.
 * The page is in front while it is resumed, not hidden and the top fragment of its container;
 * coming to the front calls onFragmentResume (the first time onFragmentFirstStart before it),
 * leaving it calls onFragmentPause. The host passes key events, screen state, reloads and new
 * arguments to the page in front.
 */
public class AbsFrameworkFragment extends Fragment {

    /** True while the page is not in front, which is also the state before it first comes. */
    public boolean fragmentPaused = true;

    private boolean resumed = false;
    private boolean stopped = false;
    private boolean invokeFragmentFirstStartBySelf = false;
    private boolean fragmentFirstStartInvoked = false;

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            updateFrontState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            onStateRestore();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            onFragmentRestart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateFrontState();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateFrontState();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        onFragmentStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHidden();
        }
        updateFrontState();
    }

    private void updateFrontState() {
        boolean front = resumed && !isHidden() && getFragmentManager().findFragmentById(getId()) == this;
        if (!fragmentFirstStartInvoked && (front || (resumed && invokeFragmentFirstStartBySelf))) {
            setFragmentFirstStartInvoked();
            onFragmentFirstStart();
        }
        if (front == !fragmentPaused) {
            return;
        }
        fragmentPaused = !front;
        if (front) {
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    /**
     * For a page shown inside another page, which is never the top of the host's container: its
     * first start then comes with its first resume.
     */
    public void setInvokeFragmentFirstStartBySelf() {
        invokeFragmentFirstStartBySelf = true;
    }

    /** Marks the first start as delivered, so it is not delivered again. */
    public synchronized void setFragmentFirstStartInvoked() {
        fragmentFirstStartInvoked = true;
    }

    public void onFragmentFirstStart() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentRestart() {
    }

    public void onFragmentStop() {
    }

    /** Called by the host when it shows again a page it keeps across its top-level screens. */
    public void onPersistentFragmentRestart() {
    }

    protected void onFragmentHidden() {
    }

    public void onStateRestore() {
    }

    /** Called by the host when this page is opened again with new arguments. */
    public void onNewBundle(Bundle arguments) {
    }

    /** Called by the host when the page in front is asked to load its data again. */
    public void onReload() {
    }

    public void onScreenStateChanged(int state) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
