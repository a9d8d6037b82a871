/*
 * Drives the real main activity and its fragments against a stub server for two find-friend flows:
 * linking a Weibo account, and the top-star slots leading to the star square and a star's zone.
 * Each test seeds the stub state first, then builds the activity. It then polls with
 * awaitWithClock until the asynchronously loaded UI shows the expected state, and asserts on
 * adapter contents and the fragment in the container. The Weibo account setting is a system
 * property, so tearDown removes it after every test.
 */
package com.zaltatro.ktv.android.findfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.sdk.android.Weibo;
import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPTRPinnedHeaderListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.friend.activity.StarSquareFragment;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.proto.sing.Friend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;
import ktvstub.WeiboEndpoints;

/**
 * Find friends: the top stars, each opening its zone, and 更多 the star square; linking a Weibo account uploads its friends and lists those on the app (to
 * follow) and those not (to invite).
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendWeiboTest {

    @After
    public void tearDown() {
        // Without this the property set by the Weibo test would stay set for any later test in the
        // same JVM.
        System.clearProperty(Weibo.ACCOUNT_SETTING);
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 300 steps. */
    private static void awaitWithClock(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each step, so a condition already true costs no idling.
        // It throws once i reaches 301, after 301 steps of 100 ms, about 30 s of looper time.
        for (int i = 0; !condition.call(); i++) {
            if (i > 300) {
                throw new AssertionError("timed out");
            }
            // idleFor advances Robolectric's main-looper clock and runs the delayed tasks that
            // fall due. The short real sleep lets work on other threads deliver results before the
            // next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * The adapter may hold entries of several types; only those that are instances of the given
     * type are kept, in adapter order, and nothing is returned for an empty adapter.
     */
    private static <T> List<T> items(ListAdapter adapter, Class<T> type) {
        List<T> items = new ArrayList<T>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                items.add(type.cast(adapter.getItem(i)));
            }
        }
        return items;
    }

    @Test
    public void linkingWeiboListsTheFriendsToFollowAndToInvite() throws Exception {
        StubServer server = StubEnv.server();
        // Player 77002 is already on the app and associated with open id 7002, so it can be
        // matched to a Weibo friend.
        server.state().addPlayer(77002, "dev-77002").nickname = "on the app";
        server.state().setAssociation(77002, Friend.AssociatedInfo.newBuilder().setOpenId("7002")
                .setAccessToken("weibo-token-7002").setExpiresIn(0).build());
        // Open id 7001 gets two friends that differ in the last flag. The asserts below expect
        // 7002 among those to follow and 7003 among those to invite.
        WeiboEndpoints.of(server).addFriend("7001", 7002, "weibo friend", "", true);
        WeiboEndpoints.of(server).addFriend("7001", 7003, "weibo outsider", "", false);
        // The asserts at the end expect this open id to be stored as the signed-in player's
        // association.
        System.setProperty(Weibo.ACCOUNT_SETTING, "7001");
        AccountInfo.signIn("weibolinker");
        final KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        // Waits until the app's user id equals the signed-in account's id, so the page's requests
        // below are made as that player.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });

        activity.startFragment(FindFriendFragment.class, null, false);
        // The link tip is the entry point for the rest of the test, so wait until the fragment's
        // view exists and the tip is visible.
        awaitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
                return f != null && f.getView() != null
                        && f.getView().findViewById(R.id.ktv_find_friend_tip_layout).getVisibility() == View.VISIBLE;
            }
        });
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container).getView();
        page.findViewById(R.id.ktv_find_friend_tip_btn).performClick();
        // Robolectric only records the started intent, so the auth activity is built by hand right
        // after to run its setup.
        assertEquals(StartSinaAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(StartSinaAuthActivity.class).setup();

        // The adapter is read once and polled until it holds exactly one entry to follow and one
        // to invite.
        final ListAdapter adapter = ((KtvPTRPinnedHeaderListView) page.findViewById(R.id.ktv_find_friend_list))
                .getRefreshableView().getAdapter();
        awaitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(adapter, Friend.OpenFocusUserInfo.class).size() == 1
                        && items(adapter, Friend.OpenUser.class).size() == 1;
            }
        });
        assertEquals("7001", server.state().association(AccountInfo.getUserId()).getOpenId());
        Friend.OpenFocusUserInfo toFollow = items(adapter, Friend.OpenFocusUserInfo.class).get(0);
        assertEquals(77002, toFollow.getPlayerBase().getPlayerId());
        assertEquals("weibo friend", toFollow.getOpenName());
        assertEquals("7003", items(adapter, Friend.OpenUser.class).get(0).getOpenId());
        // Once linked, the tip must no longer be visible.
        assertTrue(page.findViewById(R.id.ktv_find_friend_tip_layout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void topStarsShowAndOpenTheirZoneAndTheStarSquare() throws Exception {
        StubServer server = StubEnv.server();
        // Five stars with a fan each lead the server's list (most fans first); four fit the slots.
        StubState.PlayerRecord fan = server.state().addPlayer(0, "dev-fan-" + System.nanoTime());
        List<StubState.PlayerRecord> stars = new ArrayList<StubState.PlayerRecord>();
        for (int i = 0; i < 5; i++) {
            StubState.PlayerRecord star = server.state().addPlayer(0, "dev-star-" + System.nanoTime());
            star.nickname = "top star " + i;
            star.isStar = 1;
            server.state().follow(fan.id, star.id);
            stars.add(star);
        }
        // No sign-in here; the find-friends entry on the main activity is clicked directly.
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        activity.findViewById(R.id.ktv_main_find_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container).getView();
        // The lambdas capture page, stars and list, which works because each is effectively final.
        awaitWithClock(() -> page.findViewById(R.id.ktv_star_square_layout).isShown());
        // Four slots show stars 0 to 3 in order, so the fifth star gets no slot.
        int[] names = {R.id.ktv_star_name1, R.id.ktv_star_name2, R.id.ktv_star_name3, R.id.ktv_star_name4};
        for (int i = 0; i < names.length; i++) {
            assertEquals("top star " + i, ((TextView) page.findViewById(names[i])).getText().toString());
        }
        assertTrue(page.findViewById(R.id.ktv_star_vip2).isShown());

        // 更多: the star square, listing the stars; then a star's slot: its zone.
        page.findViewById(R.id.ktv_more_star_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment square = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
        assertTrue(square instanceof StarSquareFragment);
        ListView list = ((KtvPullToRefreshListView) square.getView().findViewById(R.id.list_view)).getRefreshableView();
        // At least, not exactly, five rows, so rows beyond the seeded stars do not fail the wait.
        awaitWithClock(() -> list.getCount() >= stars.size());
        // Finishing the square returns to the find-friends page, whose captured view is reused
        // below.
        activity.finishFragment(square);
        shadowOf(Looper.getMainLooper()).idle();

        // Slots are numbered from 1, so slot 2 belongs to stars.get(1), "top star 1", whose id the
        // zone fragment must receive as zone_player_id.
        page.findViewById(R.id.ktv_star_img2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment zone = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
        assertTrue(zone instanceof ZoneFragment);
        assertEquals(stars.get(1).id, zone.getArguments().getInt("zone_player_id"));
    }
}
