/*
 * Drives the main activity's nearby tab against the stub server to check that a retry after a
 * location failure finds a seeded opus once a background upload has used the locator. The test
 * seeds a singer and an opus at a fixed point, then opens the girls' grid with no location so its
 * error shows. It publishes a take in the background, sets the location system property and clicks
 * the error to retry. tearDown clears that property so later tests start with no location.
 */
package com.zaltatro.ktv.android.recommend.v;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;

import com.baidu.location.LocationClient;
import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.upload.UploadEntity;
import com.zaltatro.ktv.android.common.upload.UploadManager;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPTRStaggeredGridView;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.ServiceBinding;
import com.zaltatro.proto.sing.Rank;
import com.zaltatro.proto.sing.song.Songs;

import java.io.File;
import java.io.FileOutputStream;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nearby opus: its location answers reach it after another user of the locator set its own listener. */
@RunWith(RobolectricTestRunner.class)
public class LBSOpusFragmentTest {

    @After
    public void tearDown() {
        // Runs even when the test fails, so the property set mid-test does not carry over.
        System.clearProperty(LocationClient.LOCATION_SETTING);
    }

    @Test
    public void retryAfterAnUploadsShareStepListsTheOpusNearThePointAndPublishesNothingAgain() throws Exception {
        final StubServer server = StubEnv.server();
        // The opus belongs to a separate stub player with sex 0. It is placed at the same point
        // the locator reports later, so the retry can find it.
        StubState.PlayerRecord singer = server.state().addPlayer(0, Outcome.unique("imei"));
        singer.sex = 0;
        StubState.OpusRecord near = server.state().addOpus(singer.id);
        near.longitude = 121.47f;
        near.latitude = 31.23f;
        AccountInfo.signIn(Outcome.unique("nearby"));
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        // Waits until the app's user id matches the signed-in account, so the upload below is made
        // as this user.
        StubEnv.await(() -> GlobalUser.getKtvUserId() == AccountInfo.getUserId());

        // No location set: the girls' tab shows the location error.
        activity.findViewById(R.id.ktv_main_nearby).performClick();
        // Idling runs the tab switch, so the fragment and its grid exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View girls = activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container).getView()
                .findViewById(R.id.ktv_recommend_grid_girl);
        View error = girls.findViewById(R.id.ktv_empty_error_text);
        StubEnv.await(() -> error.isShown());

        // A take published in the background: its share step locates with its own listener.
        File take = new File(activity.getCacheDir(), "nearby-take.m4a");
        // 50000 zero bytes form the take file that the upload sends.
        FileOutputStream out = new FileOutputStream(take);
        out.write(new byte[50000]);
        out.close();
        UploadEntity entity = new UploadEntity();
        entity.setRecordFile(take.getPath());
        entity.setSongName("Moon River");
        entity.setSongHash("SONGHASH42");
        entity.setShareText("near you");
        entity.setSongInfo(SongInfo.fromSong(Songs.Song.newBuilder().setSongName("Moon River").setSingerName("Some Singer").build()));
        entity.setForeground(false);
        UploadManager.getInstance(activity).addUpload(entity);
        int me = GlobalUser.getKtvUserId();
        // Waiting for exactly one opus makes the last assertion meaningful: after the retry the
        // count must still be 1.
        StubEnv.await(() -> server.state().opusOf(me, StubState.TYPE_OPUS).size() == 1);

        // Longitude first, then latitude, the same point as the seeded opus.
        System.setProperty(LocationClient.LOCATION_SETTING, "121.47,31.23");
        error.performClick();
        // The grid is a pull-to-refresh view, and its inner view's adapter holds LBSOpus items.
        Adapter list = ((KtvPTRStaggeredGridView) girls).getRefreshableView().getAdapter();
        StubEnv.await(() -> list.getCount() > 0);
        assertEquals(near.id, ((Rank.LBSOpus) list.getItem(0)).getBaseInfo().getOpusId());
        assertEquals(1, server.state().opusOf(me, StubState.TYPE_OPUS).size());
    }
}
