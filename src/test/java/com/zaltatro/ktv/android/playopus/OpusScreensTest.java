/*
 * Exercises the opus play page and its sub-screens in a Robolectric main activity against the stub
 * server: reporting, the comment box across recreation and a feed refresh, pausing on a headset
 * unplug, and sharing and forwarding. open starts a fragment in the activity's container and idles
 * the main looper, front returns whatever fragment that container holds, and closed gives
 * StubEnv.await a condition that holds once a given page is no longer in front. Each test logs
 * players in and publishes opus through Outcome, then taps views and checks the stub server's
 * state. Outcome.login switches the current player, so the order of logins decides who publishes
 * and who acts.
 */
package com.zaltatro.ktv.android.playopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.dynamic.FriendDynamicFragment;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.framework.service.KtvService;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.framework.service.ServiceBinding;

import java.time.Duration;
import java.util.concurrent.Callable;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;
import ktvstub.UploadEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An opus playing, and its sub-screens (reporting it, sharing and forwarding it), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OpusScreensTest {

    /**
     * Shared stub server; its state() is where each test reads reports, comments, follows and
     * forward counts.
     */
    private StubServer server;
    private KtvMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        // Each test starts with an activity already through setup; the recreation test replaces it
        // with one from its own controller.
        activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
    }

    /**
     * Idling commits the transaction before front() reads the container; without it front() would
     * still return the previous fragment.
     */
    private Fragment open(Class<? extends Fragment> cls, Bundle args) {
        activity.startFragment(cls, args, false);
        shadowOf(Looper.getMainLooper()).idle();
        return front();
    }

    private Fragment front() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    /**
     * Compares by identity, so the condition holds both when the page was popped and when another
     * fragment replaced it.
     */
    private Callable<Boolean> closed(final Fragment page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return front() != page;
            }
        };
    }

    @Test
    public void reportSendsTheChosenReasonAndClosesButNotWithoutAReason() throws Exception {
        Outcome.login(activity, Outcome.unique("reporter"));
        final long opusId = Outcome.publish(activity, "report me", "");
        Bundle args = new Bundle();
        args.putInt("report_cate", 1);
        args.putLong("PLAY_OPUS_ID_KEY", opusId);
        final Fragment page = open(FeedBackFragment.class, args);
        // The report count before submitting; the test's own report is then the entry at this
        // index.
        int before = server.state().reports().size();

        // With no reason chosen the submit must neither send a report nor close the page.
        page.getView().findViewById(R.id.ktv_feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.state().reports().size());
        assertSame(page, front());

        RadioGroup reasons = (RadioGroup) page.getView().findViewById(R.id.ktv_feedback_reasons);
        // The second reason button is chosen; its label is the ktv_feedback_reason_ad string that
        // starts the expected contents.
        reasons.check(reasons.getChildAt(1).getId());
        ((EditText) page.getView().findViewById(R.id.ktv_feedback_content)).setText("spam link");
        page.getView().findViewById(R.id.ktv_feedback_submit).performClick();
        StubEnv.await(closed(page));
        StubState.ReportRecord report = server.state().reports().get(before);
        assertEquals(opusId, report.id);
        // The report text is the reason's label, a colon and the typed text, for example the ad
        // label followed by ":spam link".
        assertEquals(activity.getString(R.string.ktv_feedback_reason_ad) + ":spam link", report.contents);
    }

    @Test
    public void aCommentBoxOpenWhenTheActivityIsRecreatedIsNotShownAgainAndANewOneSends() throws Exception {
        // This test needs the controller to call recreate, so it builds its own activity instead
        // of using the one from setUp.
        ActivityController<KtvMainActivity> controller = Robolectric.buildActivity(KtvMainActivity.class).setup();
        activity = controller.get();
        Outcome.login(activity, Outcome.unique("commenter"));
        long opusId = Outcome.publish(activity, "comment me", "");
        Bundle args = new Bundle();
        args.putLong("PLAY_OPUS_ID_KEY", opusId);
        open(PlayOpusFragment.class, args).getView().findViewById(R.id.bar_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept to show that recreation does not open a second dialog.
        Dialog first = ShadowDialog.getLatestDialog();

        // The screen turns: the page comes back without the box.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the controller holds a new activity instance, and front() reads the
        // activity field, so it must be refreshed here.
        activity = controller.get();
        // The latest dialog is still the first one, so recreation did not bring the box back.
        assertSame(first, ShadowDialog.getLatestDialog());
        front().getView().findViewById(R.id.bar_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.ktv_dynamic_comment_content)).setText("nice");
        box.findViewById(R.id.ktv_dynamic_send_comment).performClick();
        // Waits for exactly one comment on this opus, the one sent from the box opened after
        // recreation.
        StubEnv.await(() -> server.state().comments(opusId).size() == 1);
        assertEquals("nice", server.state().comments(opusId).get(0).content);
    }

    @Test
    public void aCommentTypedWhileTheFeedIsPulledDownGoesToTheOpusItWasOpenedFor() throws Exception {
        // The fan's account name is kept so the fan can be logged in again after the singer
        // publishes.
        String fan = Outcome.unique("fan");
        int fanId = Outcome.login(activity, fan);
        int singer = Outcome.login(activity, Outcome.unique("singer"));
        // The fan follows the singer, so the singer's opus published next shows up in the fan's
        // friend feed.
        server.state().follow(fanId, singer);
        long opusId = Outcome.publish(activity, "comment me", "");
        Outcome.login(activity, fan);
        KtvPullToRefreshListView feed = (KtvPullToRefreshListView) open(FriendDynamicFragment.class, null).getView()
                .findViewById(R.id.ktv_dynamic_opus_list);
        ListView list = feed.getRefreshableView();
        // The feed loads asynchronously; this waits until at least one row with a comment button
        // exists.
        StubEnv.await(() -> list.findViewById(R.id.ktv_dynamic_btn_comment) != null);
        // Row count before the refresh; the wait below uses it to tell when the new opus has
        // arrived.
        int rows = list.getCount();
        // findViewById returns the first comment button in the list's view tree, so the box is
        // opened for the row showing that opus.
        list.findViewById(R.id.ktv_dynamic_btn_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog box = ShadowDialog.getLatestDialog();

        // A newer opus comes in, and the feed is pulled down while the comment is typed.
        server.state().addOpus(singer);
        long now = SystemClock.uptimeMillis();
        // Each step is an action and a y position at x 20: down at 10, moves to 200 and 400, up at
        // 400, a downward drag of 390 pixels on the pull-to-refresh view.
        for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
                { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
            feed.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 20, step[1], 0));
        }
        // Typing and sending only after the refresh added rows is what checks that the box still
        // targets opusId, not the newer opus now in the list.
        StubEnv.await(() -> list.getCount() > rows);
        ((EditText) box.findViewById(R.id.ktv_dynamic_comment_content)).setText("first!");
        box.findViewById(R.id.ktv_dynamic_send_comment).performClick();
        StubEnv.await(() -> server.state().comments(opusId).size() == 1);
    }

    /** Taps the share dialog's target with this name. */
    private static void tapShareItem(int name) {
        // Idles first so the share dialog opened by the caller's click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the view pager's first page is searched, so the named target has to be on that
        // page.
        ViewGroup grid = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.share_viewpager)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every item whose text equals the string resource is clicked; the loop does not stop
            // at the first match.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.share_item_text)).getText().equals(grid.getContext().getString(name))) {
                grid.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpluggingTheHeadsetPausesThePlayingOpus() throws Exception {
        // The bound service is kept so the test can hand it the intent the unplug starts, since
        // Robolectric records started services without running them.
        KtvService service = ServiceBinding.bind();
        Outcome.login(activity, Outcome.unique("listener"));
        long opusId = Outcome.publish(activity, "unplug me", "");
        // The opus file lives on the stub server under the upload path plus the opus hash, and is
        // filled with 1000 bytes.
        String path = UploadEndpoints.OPUS_FILES + server.state().opus(opusId).hash;
        server.putFile(path, new byte[1000]);
        // ShadowMediaPlayer needs media info registered for the exact data source URL the app will
        // open; here a 215000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + path),
                new ShadowMediaPlayer.MediaInfo(215000, 0));
        Bundle args = new Bundle();
        args.putLong("PLAY_OPUS_ID_KEY", opusId);
        Fragment page = open(PlayOpusFragment.class, args);
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for play status 3 before the unplug; afterwards the test expects status 4.
                return PlayerFacade.getPlayStatus() == 3;
            }
        });

        // The system's unplug broadcast; KtvService gets what the headset receiver starts it with.
        shadowOf(activity.getApplication()).clearStartedServices();
        // A headset-plug broadcast whose "state" extra is 0.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers that intent to the service by hand, with flags 0 and start id 1.
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        // Advances the main looper 300 ms so tasks posted with a delay by the pause run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, PlayerFacade.getPlayStatus());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.play_btn).getVisibility());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks that notification id 3 now carries the platform pause drawable as its small icon.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(notifications).getNotification(3).getSmallIcon().getResId());
    }

    @Test
    public void aWeChatShareOnlyCountsAndASingSpaceForwardShowsItsTextInTheFollowersFeed() throws Exception {
        Outcome.login(activity, Outcome.unique("owner"));
        final long opusId = Outcome.publish(activity, "forward me", "");
        String fan = Outcome.unique("fan");
        // Arguments are evaluated left to right: the fan logs in first, then the forwarder, so the
        // fan follows the forwarder and the forwarder stays logged in to forward.
        server.state().follow(Outcome.login(activity, fan), Outcome.login(activity, Outcome.unique("forwarder")));
        Bundle args = new Bundle();
        args.putLong("PLAY_OPUS_ID_KEY", opusId);
        final Fragment play = open(PlayOpusFragment.class, args);
        // Waits until the forward-count label shows the zero-forwards text, meaning the page has
        // loaded the opus info.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) play.getView().findViewById(R.id.forward_count)).getText().toString().equals("0次转发");
            }
        });

        play.getView().findViewById(R.id.bar_forwarding).performClick();
        tapShareItem(R.string.ktv_share_item_weixin);
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The WeChat share only raises the opus's forward count on the server.
                return server.state().opus(opusId).forwards == 1;
            }
        });
        assertEquals(opusId, server.state().allOpus().get(0).id); // no forward was added

        // Advances the main looper two seconds so tasks scheduled by the first share have run
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        play.getView().findViewById(R.id.bar_forwarding).performClick();
        // This share target opens a page in the container, which front() then returns.
        tapShareItem(R.string.ktv_share_item_kg);
        Fragment page = front();
        ((EditText) page.getView().findViewById(R.id.ktv_share_edit_text)).setText("listen to this");
        page.getView().findViewById(R.id.ktv_share_btn).performClick();
        StubEnv.await(closed(page));
        // The count is now 2: one for the WeChat share and one for this forward.
        assertEquals(2, server.state().opus(opusId).forwards);

        Outcome.login(activity, fan);
        View feed = open(FriendDynamicFragment.class, null).getView();
        // Switches the feed to its forward list, where the forward's text appears as the song
        // description.
        feed.findViewById(R.id.ktv_rb_forward).performClick();
        final ListView list = ((KtvPullToRefreshListView) feed.findViewById(R.id.ktv_dynamic_forward_list)).getRefreshableView();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.ktv_dynamic_song_description) != null;
            }
        });
        assertEquals("listen to this", ((TextView) list.findViewById(R.id.ktv_dynamic_song_description)).getText().toString());
    }
}
