package com.zaltatro.ktv.android.playopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.dynamic.ForwardOpusFragment;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.framework.service.KtvService;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.framework.service.ServiceBinding;
import com.zaltatro.proto.sing.Opus;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An opus playing, and its sub-screens (reporting it, forwarding it), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OpusScreensTest {

    private StubServer server;
    private KtvMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
    }

    private Fragment open(Class<? extends Fragment> cls, Bundle args) {
        activity.startFragment(cls, args, false);
        shadowOf(Looper.getMainLooper()).idle();
        return front();
    }

    private Fragment front() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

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
        int before = server.state().reports().size();

        page.getView().findViewById(R.id.ktv_feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.state().reports().size());
        assertSame(page, front());

        RadioGroup reasons = (RadioGroup) page.getView().findViewById(R.id.ktv_feedback_reasons);
        reasons.check(reasons.getChildAt(1).getId());
        ((EditText) page.getView().findViewById(R.id.ktv_feedback_content)).setText("spam link");
        page.getView().findViewById(R.id.ktv_feedback_submit).performClick();
        StubEnv.await(closed(page));
        StubState.ReportRecord report = server.state().reports().get(before);
        assertEquals(opusId, report.id);
        assertEquals(activity.getString(R.string.ktv_feedback_reason_ad) + ":spam link", report.contents);
    }

    @Test
    public void unpluggingTheHeadsetPausesThePlayingOpus() throws Exception {
        KtvService service = ServiceBinding.bind();
        Outcome.login(activity, Outcome.unique("listener"));
        long opusId = Outcome.publish(activity, "unplug me", "");
        String path = UploadEndpoints.OPUS_FILES + server.state().opus(opusId).hash;
        server.putFile(path, new byte[1000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + path),
                new ShadowMediaPlayer.MediaInfo(215000, 0));
        Bundle args = new Bundle();
        args.putLong("PLAY_OPUS_ID_KEY", opusId);
        Fragment page = open(PlayOpusFragment.class, args);
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerFacade.getPlayStatus() == 3;
            }
        });

        // The system's unplug broadcast; KtvService gets what the headset receiver starts it with.
        shadowOf(activity.getApplication()).clearStartedServices();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, PlayerFacade.getPlayStatus());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void forwardSendsTheOpusWithTheTextAndCloses() throws Exception {
        Outcome.login(activity, Outcome.unique("owner"));
        long opusId = Outcome.publish(activity, "forward me", "");
        Outcome.login(activity, Outcome.unique("fan"));
        Bundle args = new Bundle();
        args.putByteArray(KtvIntent.songMainTabAltKey,
                Opus.OpusBaseInfo.newBuilder().setOpusId(opusId).setOpusName("forward me").build().toByteArray());
        Fragment page = open(ForwardOpusFragment.class, args);

        ((EditText) page.getView().findViewById(R.id.ktv_share_edit_text)).setText("listen to this");
        page.getView().findViewById(R.id.ktv_share_btn).performClick();
        StubEnv.await(closed(page));
        assertEquals(1, server.state().opus(opusId).forwards);
        StubState.OpusRecord forward = server.state().allOpus().get(0);
        assertEquals(StubState.TYPE_FORWARD, forward.type);
        assertEquals(opusId, forward.parentId);
        assertEquals("listen to this", forward.shareKey);
        assertTrue(forward.ownerId != server.state().opus(opusId).ownerId);
    }
}
