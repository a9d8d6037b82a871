package com.zaltatro.ktv.android.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.download.KtvDownloadManager;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.record.activity.RecordFragment;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.proto.sing.song.Songs;

/**
 * Base of the app's pages: the host Activity, a main-thread handler, the page's dialogs and the
 * navigation on the host's back stack.
 */
public class KtvBaseFragment extends AbsFrameworkFragment {

    /** The host Activity, set while the page is attached. */
    protected FragmentActivity mActivity;

    /** Runs on the main thread; its messages go to handleUiMessage. */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    /** The dialog the page has open, dismissed with the page's view. */
    protected Dialog currentDialog;

    private ProgressDialog progressDialog;

    /** Hands the download manager's events to onDownloadInfoChanged while the page is attached. */
    private final KtvDownloadManager.DownloadListener downloadListener = new KtvDownloadManager.DownloadListener() {
        @Override
        public void onDownloadInfoChanged(KtvDownloadInfo downloadInfo) {
            KtvBaseFragment.this.onDownloadInfoChanged(downloadInfo);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        KtvDownloadManager.getInstance(activity).addListener(downloadListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KtvDownloadManager.getInstance(mActivity).removeListener(downloadListener);
    }

    /** A download task changed (progress, finished, error or stopped); called on the main thread. */
    protected void onDownloadInfoChanged(KtvDownloadInfo downloadInfo) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    protected void handleUiMessage(Message msg) {
    }

    /** True while the page is attached and has its view. */
    protected boolean isAlive() {
        return getActivity() != null && getView() != null;
    }

    /** Opens a page of the class over this one. */
    public void startFragment(Class<? extends Fragment> cls, Bundle args) {
        ((FragmentHost) getActivity()).startFragment(cls, args, false);
    }

    /** Opens a page of the class in place of this one. */
    public void replaceFragment(Class<? extends Fragment> cls, Bundle args) {
        ((FragmentHost) getActivity()).startFragment(cls, args, true);
    }

    /** Closes this page; does nothing once the page is detached. */
    public void finish() {
        if (getActivity() != null) {
            ((FragmentHost) getActivity()).finishFragment(this);
        }
    }

    /** Whether the page offers the menu; the title bar shows its menu button only then. */
    public boolean hasMenu() {
        return true;
    }

    /** Whether the page may be closed by sliding it away. */
    public boolean canSlide() {
        return true;
    }

    /** Shows the menu: the launcher's main window with the top-level pages, over this page. */
    public void showMenu(boolean animate) {
        ((FragmentHost) getActivity()).showMenu(true);
    }

    public void hideMenu(boolean animate) {
        ((FragmentHost) getActivity()).showMenu(false);
    }

    public boolean isMenuOpen() {
        return ((FragmentHost) getActivity()).isMenuOpen();
    }

    /**
     * Marks a view that handles its own horizontal drags, so that a slide-back gesture leaves it
     * alone. The host has no slide-back gesture, so there is nothing to tell it.
     */
    protected void addIgnoredView(View view) {
    }

    protected void removeIgnoredView(View view) {
    }

    /** Names the view whose scrolling a slide-back gesture must not take over (see addIgnoredView). */
    protected void setScrollableView(View view) {
    }

    protected void onSkinChanged(int type) {
    }

    protected void showProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(mActivity, null, message);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    protected void registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mActivity.registerReceiver(receiver, filter);
    }

    /** Unregisters the receiver; one that is not registered is ignored. */
    protected void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        try {
            mActivity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /** Opens the record page over the fragment's page, to sing the song over its accompaniment. */
    public void startSing(Fragment fragment, Songs.Song song) {
        Bundle args = new Bundle();
        args.putParcelable(KtvIntent.songInfoKey, SongInfo.fromSong(song));
        ((FragmentHost) fragment.getActivity()).startFragment(RecordFragment.class, args, false);
    }

    /** Opens the song choice page (songs tab 0) over the fragment's page, to pick a song to sing. */
    public void openSingPage(Fragment fragment) {
        Bundle args = new Bundle();
        args.putInt(KtvIntent.songMainTabKey, 0);
        ((FragmentHost) fragment.getActivity()).startFragment(SongMainFragment.class, args, false);
    }
}
