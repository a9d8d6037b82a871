package com.zaltatro.ktv.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.FragmentHost;
import com.zaltatro.ktv.android.common.session.GlobalUser;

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
        GlobalUser.loginWithoutCallback(this);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Bundle args, boolean replace) {
        showMenu(false);
        FragmentManager manager = getSupportFragmentManager();
        if (replace) {
            manager.popBackStackImmediate();
        }
        manager.beginTransaction()
                .add(R.id.ktv_fragment_container, Fragment.instantiate(this, cls.getName(), args))
                .addToBackStack(cls.getName()).commit();
    }

    @Override
    public void showMenu(boolean show) {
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
        if (manager.findFragmentById(R.id.ktv_fragment_container) == f) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(f).commit();
        }
    }
}
