/*
 * Drives the message center's system tab in a Robolectric main activity against the stub server.
 * setUp seeds two system messages, signs an account in, builds the activity and waits until the
 * app's user id matches that account. The test then opens the message center on tab index 1,
 * checks which tab fragment is shown, waits for the list adapter to fill, checks the order and the
 * first row's views, and finally finishes the page. The rows helper reduces the adapter to its
 * SysMessage items so positions count messages only.
 */
package com.zaltatro.ktv.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.message.activity.MessageMainFragment;
import com.zaltatro.ktv.android.message.activity.SystemMessageFragment;
import com.zaltatro.proto.sing.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ktvstub.StubEnv;

/**
 * The message center's system tab: its tabs live in the activity's fragment manager (support-v4
 * r7 has no child managers), the system messages come from the stub server newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageFragmentTest {

    private KtvMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The two messages are added oldest first, so the newest-first check below needs the list
        // to put the second one added ("newer notice") at the top.
        StubEnv.server().state().addSystemMessage("older notice");
        StubEnv.server().state().addSystemMessage("newer notice");
        AccountInfo.signIn("sysmsg");
        activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        // Blocks until GlobalUser's id equals the signed-in account's id, so the test only starts
        // once the app has taken up the "sysmsg" account.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });
    }

    /**
     * Items that are not SysMessage are skipped, so rows.get(0) is the first message even if the
     * adapter holds other items before it.
     */
    private static List<News.SysMessage> rows(ListAdapter adapter) {
        List<News.SysMessage> rows = new ArrayList<News.SysMessage>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof News.SysMessage) {
                rows.add((News.SysMessage) adapter.getItem(i));
            }
        }
        return rows;
    }

    @Test
    public void theSystemTabListsTheSystemMessagesNewestFirstAndGoesWithItsPage() throws Exception {
        Bundle args = new Bundle();
        // Tab index 1 is the system tab, as the isHidden checks below confirm.
        args.putInt(KtvIntent.messageMainTabKey, 1);
        activity.startFragment(MessageMainFragment.class, args, false);
        // Idling runs the fragment transaction and its tab switch before the manager is queried;
        // without it both lookups could return null.
        shadowOf(Looper.getMainLooper()).idle();

        final FragmentManager manager = activity.getSupportFragmentManager();
        final SystemMessageFragment system = (SystemMessageFragment) manager.findFragmentByTag("fragment_tag_system_message");
        Fragment my = manager.findFragmentByTag("fragment_tag_my_message");
        assertFalse(system.isHidden());
        assertTrue(my.isHidden());

        final KtvPullToRefreshListView list = (KtvPullToRefreshListView) system.getView().findViewById(R.id.ktv_sysmessage_list_view);
        // The messages arrive asynchronously from the stub server, so this waits for at least the
        // two seeded rows.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list.getRefreshableView().getAdapter()).size() >= 2;
            }
        });
        List<News.SysMessage> rows = rows(list.getRefreshableView().getAdapter());
        assertEquals("newer notice", rows.get(0).getContent());
        // Compared with >= so two messages stamped with the same time still pass.
        assertTrue(rows.get(0).getTime() >= rows.get(1).getTime());
        // A null convertView makes the adapter build a fresh row, as the list would for its first
        // visible item.
        View row = list.getRefreshableView().getAdapter().getView(0, null, list.getRefreshableView());
        assertEquals("newer notice", ((TextView) row.findViewById(R.id.ktv_sysmessage_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ktv_sys_message_new).getVisibility());

        ((MessageMainFragment) manager.findFragmentById(R.id.ktv_fragment_container)).finish();
        // Finishing the container's page must also remove both tab fragments from the activity's
        // manager, which the two assertNull calls check after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.findFragmentByTag("fragment_tag_system_message"));
        assertNull(manager.findFragmentByTag("fragment_tag_my_message"));
    }
}
