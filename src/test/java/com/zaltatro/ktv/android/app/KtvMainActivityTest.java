/*
 * Robolectric tests that launch KtvMainActivity with the stub server running. They check that
 * setup runs the lifecycle initiation and logs the signed-in account into GlobalUser. They check
 * that LoginHelper.runAfterLogin asks for a nickname through a dialog when signed out but runs the
 * action at once when signed in. They also check that each entry of the main window opens its page
 * in the fragment container, showing its first state. Asynchronous results are waited for with
 * StubEnv.await, or by idling the main looper in settle.
 */
package com.zaltatro.ktv.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.dynamic.FriendDynamicFragment;
import com.zaltatro.ktv.android.findfriend.FindFriendFragment;
import com.zaltatro.ktv.android.message.activity.MessageMainFragment;
import com.zaltatro.ktv.android.recommend.v.LBSOpusFragment;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import ktvstub.StubEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KtvMainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Called for its effect before each test; the returned server is not kept here.
        StubEnv.server();
    }

    /**
     * Wraps a flag as a condition that StubEnv.await can poll.
     */
    private static Callable<Boolean> isSet(final AtomicBoolean flag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flag.get();
            }
        };
    }

    @Test
    public void launcherStartsWithTheLifecycleRunAndLogsIn() throws Exception {
        // The account is signed in before the activity is built, so the login run during launch
        // has a user to log in.
        AccountInfo.signIn("launcher");
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        assertTrue(LifecycleInitiation.hasRegisterMsgRcvr);
        assertTrue(LifecycleInitiation.hasInited);
        assertNotNull(activity.findViewById(R.id.ktv_main_window));
        // The login finishes asynchronously; the test is done once GlobalUser holds the same user
        // id as AccountInfo.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });
    }

    @Test
    public void runAfterLoginSignsInThroughTheDialogThenRunsTheAction() throws Exception {
        // Signed out, runAfterLogin has to ask for a login before it can run the action.
        AccountInfo.signOut();
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        final AtomicBoolean ran = new AtomicBoolean();
        LoginHelper.runAfterLogin(activity, new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        });
        // The latest dialog is the login prompt; its view is cast to EditText and the nickname is
        // typed there.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("singer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubEnv.await(isSet(ran));
        // Signing in through the dialog gives a positive user id, shared by AccountInfo and
        // GlobalUser, and the typed nickname.
        assertTrue(AccountInfo.getUserId() > 0);
        assertEquals(AccountInfo.getUserId(), GlobalUser.getKtvUserId());
        assertEquals("singer", GlobalUser.getCurrentUser().nickname);

        final AtomicBoolean again = new AtomicBoolean();
        LoginHelper.runAfterLogin(activity, new Runnable() {
            @Override
            public void run() {
                again.set(true);
            }
        });
        // Already signed in, the action must have run during the call itself, since no wait comes
        // before this check.
        assertTrue(again.get());
    }

    @Test
    public void mainWindowOpensEachTopLevelPage() throws Exception {
        AccountInfo.signIn("entries");
        final KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });
        // entries and pages are parallel arrays: a click on entries[i] must open pages[i], so an
        // entry added to one needs its page added to the other at the same index.
        int[] entries = {R.id.ktv_main_songs, R.id.ktv_main_feed, R.id.ktv_main_find_friends,
                R.id.ktv_main_messages, R.id.ktv_main_nearby, R.id.ktv_main_zone};
        Class<?>[] pages = {SongMainFragment.class, FriendDynamicFragment.class,
                FindFriendFragment.class, MessageMainFragment.class, LBSOpusFragment.class,
                ZoneFragment.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // Lets the fragment transaction and the page's requests complete before the page is
            // looked up.
            settle();
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentById(R.id.ktv_fragment_container);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.isResumed());
            assertTrue(page.getView().isShown());
            // Songs open on the song choice; the other pages on a list or an empty view.
            assertTrue(pages[i].getSimpleName(), page instanceof SongMainFragment
                    ? page.getView().findViewById(R.id.ktv_song_main_choose).isShown()
                    : showsListOrEmptyView(page.getView()));
            // The page is closed before the next click, so the container holds only the next
            // entry's page.
            activity.finishFragment(page);
            settle();
        }
    }

    /** Whether the page shows its first state: a list or an empty view. */
    private static boolean showsListOrEmptyView(android.view.View view) {
        // A depth-first search that stops at hidden views, so a list inside a hidden parent does
        // not count.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof android.widget.AbsListView || view instanceof EmptyLayout) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsListOrEmptyView(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the page's requests to the stub server come back before it closes. */
    private static void settle() throws InterruptedException {
        // Waits a fixed 500 ms, idling the main looper every 10 ms; it checks no condition, so a
        // reply slower than that arrives after the checks.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
