/*
 * Drives the signed-in player's own ZoneFragment under Robolectric against the stub server. signIn
 * starts the stub server first, signs a uniquely named account in, builds the launcher and waits
 * until GlobalUser holds that account's id. openOwnZone then opens ZoneFragment for that id and
 * idles the main looper so the fragment and its view exist. Server answers reach the screen later
 * through the main looper, so each check first polls the list or the header with StubEnv.await.
 */
package com.zaltatro.ktv.android.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;

import java.util.concurrent.Callable;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One's own zone against the stub server: the opus list shows and deletes the opus; the header shows a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class ZoneOpusListTest {

    /** Signs a new player in from the launcher. */
    private static KtvMainActivity signIn(String name) throws Exception {
        // Must run before the activity is built: it points the app's config at the stub server,
        // and the app must not read config before that; the returned server is not needed here.
        StubEnv.server();
        AccountInfo.signIn(Outcome.unique(name));
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        // The session loads after setup returns; waiting until GlobalUser's id equals the
        // account's id makes every later GlobalUser.getKtvUserId() call refer to this new player.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });
        return activity;
    }

    /** Opens the signed-in player's own zone. */
    private static Fragment openOwnZone(KtvMainActivity activity) {
        Bundle args = new Bundle();
        // Passing the signed-in player's own id is what makes this the own zone that both tests
        // expect.
        args.putInt("zone_player_id", GlobalUser.getKtvUserId());
        activity.startFragment(ZoneFragment.class, args, false);
        // Runs the queued fragment transaction, so findFragmentById below finds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    @Test
    public void ownOpusIsListedAndDeleted() throws Exception {
        StubServer server = StubEnv.server();
        KtvMainActivity activity = signIn("zone");
        // The opus is added to the server state before the zone opens, so the first list load
        // already contains it.
        final StubState.OpusRecord opus = server.state().addOpus(GlobalUser.getKtvUserId());
        View page = openOwnZone(activity).getView();
        final ListView list = ((KtvPullToRefreshListView) page.findViewById(R.id.list_view)).getRefreshableView();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.ktv_zone_opus_name) != null;
            }
        });
        // Climbs two parents from the name view to the row, so this relies on the name sitting two
        // levels deep in the row layout.
        View row = (View) list.findViewById(R.id.ktv_zone_opus_name).getParent().getParent();
        assertEquals(opus.name, ((TextView) row.findViewById(R.id.ktv_zone_opus_name)).getText().toString());

        // The long click is expected to bring up the delete control, which is looked up only after
        // the looper has idled.
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.ktv_zone_opus_delete).performClick();
        // The delete click opens a confirmation dialog; pressing its ok button sends the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        // The row disappears only after the server answers, so the test waits for the name view to
        // be gone.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.ktv_zone_opus_name) == null;
            }
        });
        // The server keeps the record and only marks it deleted.
        assertEquals(StubState.STATUS_DELETED, opus.status);
    }

    @Test
    public void theHeaderShowsTheNewAvatarFromTheImageHost() throws Exception {
        Fragment zone = openOwnZone(signIn("avatar"));
        final ImageView head = (ImageView) zone.getView().findViewById(R.id.zone_head_img);

        // the cropper hands back the new avatar
        Intent cropped = new Intent("inline-data").putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Hands the fragment a result as if the cropper had finished, with a 40 by 30 bitmap in
        // the "data" extra.
        zone.onActivityResult(13, Activity.RESULT_OK, cropped);
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return head.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The bitmap handed over is 40 wide, so a width of 30 shows the header does not display it
        // as given but displays another bitmap.
        assertEquals(30, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        // The player's stored head image path on the stub server starts with "/sing_img/", so the
        // new avatar reached the server.
        assertTrue(StubEnv.server().state().player(GlobalUser.getKtvUserId()).headImg.startsWith("/sing_img/"));
    }
}
