/*
 * Checks a pull-to-refresh list with an empty adapter under Robolectric. An empty-state layout
 * built around the list is shown in place of the inner list view. A synthetic downward drag fires
 * the pull-down listener once and leaves the view refreshing until refresh is completed. After the
 * mode is set to disabled, the same drag no longer reaches the listener.
 */
package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zaltatro.common.widget.ListViewCompat;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListTest {

    /**
     * Builds one motion event whose down time and event time are both the current uptime, with x
     * fixed at 20, the given y and meta state 0. It dispatches the event to the view, then
     * recycles it back to the event pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void anEmptyListShowsItsEmptyViewAndRefreshesWhenPulledDown() {
        // setup() runs the activity through its lifecycle so the list can be attached as content
        // and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KtvPullToRefreshListView list = new KtvPullToRefreshListView(activity);
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>()));
        // The empty layout is given the list it stands for; the asserts below expect it visible
        // and the list's inner view gone.
        EmptyLayout emptyLayout = new EmptyLayout(activity, list);
        emptyLayout.setEmptyMessage("nothing here");
        emptyLayout.showEmpty();
        // An AtomicInteger is used because a final holder is needed for the anonymous listener to
        // count into.
        final AtomicInteger pulledDown = new AtomicInteger();
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                pulledDown.incrementAndGet();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
            }
        });
        // Runs any tasks posted to the main looper so visibility changes are applied before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, emptyLayout.getVisibility());
        assertEquals(View.GONE, list.getRefreshableView().getVisibility());
        assertEquals(EmptyLayout.TYPE_EMPTY, emptyLayout.getEmptyType());

        // Drags from y=10 to y=400 in two move steps, a travel of 390 px, then releases.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, pulledDown.get());
        assertTrue(list.isRefreshing());

        list.onRefreshComplete();
        assertFalse(list.isRefreshing());

        // With the mode DISABLED the same drag must not refresh, so the counter stays at 1.
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, pulledDown.get());
    }
}
