/*
 * Runs the app's pages as fragments stacked in one container, with the main window acting as a
 * menu shown above or below them. onCreate turns on the sing model and logs in, then gives each
 * main-window entry a click that opens its page through startFragment. Each opened page goes on
 * the back stack under its class name, and opening one first hides the menu. Key events reach the
 * top page before the Activity.
 */
package com.zaltatro.ktv.android.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.FragmentHost;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.dynamic.FriendDynamicFragment;
import com.zaltatro.ktv.android.findfriend.FindFriendFragment;
import com.zaltatro.ktv.android.message.activity.MessageMainFragment;
import com.zaltatro.ktv.android.recommend.v.LBSOpusFragment;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;

/**
 * The launcher: its main window opens the top-level pages, and it holds the pages on a fragment
 * back stack. Entering it enters the KTV sing model, which logs the player in.
 */
public class KtvMainActivity extends FragmentActivity implements FragmentHost {

    private boolean menuOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ktv_main_activity);
        GlobalUser.setIsInSingModel(true);
        LifecycleInitiation.onKtvCreate();
        // Login starts here with no callback, but the zone entry below still waits for a login
        // through LoginHelper.
        GlobalUser.loginWithoutCallback(this);
        openOnClick(R.id.ktv_main_songs, SongMainFragment.class, KtvIntent.songMainTabKey);
        openOnClick(R.id.ktv_main_feed, FriendDynamicFragment.class, null);
        openOnClick(R.id.ktv_main_find_friends, FindFriendFragment.class, null);
        openOnClick(R.id.ktv_main_messages, MessageMainFragment.class, KtvIntent.messageMainTabKey);
        openOnClick(R.id.ktv_main_nearby, LBSOpusFragment.class, null);
        findViewById(R.id.ktv_main_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.runAfterLogin(KtvMainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        // The user id is read inside the runnable when it runs, not at the click.
                        args.putInt("zone_player_id", GlobalUser.getKtvUserId());
                        startFragment(ZoneFragment.class, args, false);
                    }
                });
            }
        });
    }

    /** Opens the top-level page on a click of the entry, on its first tab when it has tabs. */
    private void openOnClick(int entryId, final Class<? extends Fragment> page, final String tabKey) {
        findViewById(entryId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                if (tabKey != null) {
                    args.putInt(tabKey, 0);
                }
                startFragment(page, args, false);
            }
        });
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Bundle args, boolean replace) {
        // Hiding the menu brings the container to the front, so the new page shows above the main
        // window.
        showMenu(false);
        FragmentManager manager = getSupportFragmentManager();
        // With replace, the top page is popped at once so the add below takes its place; on an
        // empty stack nothing is popped and the page is just added.
        if (replace) {
            manager.popBackStackImmediate();
        }
        // add, not replace, leaves the pages below in the container, and because the entry is
        // named by the class, back undoes this add.
        manager.beginTransaction()
                .add(R.id.ktv_fragment_container, Fragment.instantiate(this, cls.getName(), args))
                .addToBackStack(cls.getName()).commit();
    }

    /** The page on top of the back stack gets the key first; what it leaves goes to the Activity. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // findFragmentById gives the fragment added last to the container, which is the page on
        // top.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
        if (top instanceof AbsFrameworkFragment && ((AbsFrameworkFragment) top).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
        if (top instanceof AbsFrameworkFragment && ((AbsFrameworkFragment) top).onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void showMenu(boolean show) {
        // menuOpen only records the last call; the menu shows or hides by which view is brought to
        // the front, the main window or the page container.
        menuOpen = show;
        findViewById(show ? R.id.ktv_main_window : R.id.ktv_fragment_container).bringToFront();
    }

    @Override
    public boolean isMenuOpen() {
        return menuOpen;
    }

    @Override
    public void finishFragment(Fragment f) {
        FragmentManager manager = getSupportFragmentManager();
        // Only the top page is popped from the back stack; a page below it is removed by a
        // transaction of its own.
        if (manager.findFragmentById(R.id.ktv_fragment_container) == f) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(f).commit();
        }
    }
}
