package com.zaltatro.ktv.android.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.session.GlobalUser;

import ktvstub.StubEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stub server, launches the launcher against it under Robolectric and prints what its
 * main window shows, then opens each entry of the main window (signed in as "visitor") and prints
 * the page it opens with the texts it shows. Not part of the suite (its name is not a test name); run it with
 * {@code mvn -q test -Dtest=ShowMainWindow -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainWindow {

    @Test
    public void show() throws Exception {
        System.out.println("stub server at " + StubEnv.server().baseUrl());
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        View window = activity.findViewById(R.id.ktv_main_window);
        assertNotNull(window);
        print(window, "");
        AccountInfo.signIn("visitor");
        GlobalUser.login(activity, null);
        settle();
        ViewGroup entries = (ViewGroup) window;
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (!(entries.getChildAt(i) instanceof Button)) {
                continue;
            }
            Button entry = (Button) entries.getChildAt(i);
            entry.performClick();
            settle();
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentById(R.id.ktv_fragment_container);
            System.out.println();
            System.out.println(entry.getText() + " -> " + page.getClass().getSimpleName());
            printTexts(page.getView(), "  ");
            activity.finishFragment(page);
            settle();
        }
    }

    /** Prints the non-empty texts that are shown. */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** Lets the app's requests to the stub server come back. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView) {
            line.append(": ").append(((TextView) view).getText());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
