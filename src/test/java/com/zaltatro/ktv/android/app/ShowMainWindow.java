package com.zaltatro.ktv.android.app;

import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.ktv.R;

import ktvstub.StubEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stub server, launches the launcher against it under Robolectric and prints what its
 * main window shows. Not part of the suite (its name is not a test name); run it with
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
