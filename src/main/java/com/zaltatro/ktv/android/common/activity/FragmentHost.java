package com.zaltatro.ktv.android.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The Activity that holds the pages on its fragment back stack.
 */
public interface FragmentHost {

    /**
     * Creates a page of the class with the arguments and shows it on the back stack, over the
     * current page or, with replace, in its place.
     */
    void startFragment(Class<? extends Fragment> cls, Bundle args, boolean replace);

    /** Takes the page off the back stack. */
    void finishFragment(Fragment f);

    /** Shows or hides the menu (the main window with the top-level pages) over the pages. */
    void showMenu(boolean show);

    boolean isMenuOpen();
}
