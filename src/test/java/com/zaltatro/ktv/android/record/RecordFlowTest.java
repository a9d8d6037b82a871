package com.zaltatro.ktv.android.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.android.record.activity.RecordFragment;
import com.zaltatro.ktv.android.record.activity.RecordPlayFragment;
import com.zaltatro.ktv.android.record.controller.AudioSettings;
import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.framework.service.ServiceBinding;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.song.Songs;

import java.io.File;
import java.time.Duration;

import ktvstub.SongCatalogue;
import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordFlowTest {

    private static Fragment top(KtvMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    /** Runs the main looper, its clock going with the wall clock, until the page on top is of the class. */
    private static Fragment awaitTop(KtvMainActivity activity, Class<?> cls) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!cls.isInstance(top(activity))) {
            assertTrue("timed out waiting for " + cls.getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return top(activity);
    }

    /** The record page's arguments for a catalogue song. */
    private static Bundle recordArgs(SongCatalogue.SongRecord record) {
        Songs.Song song = Songs.Song.newBuilder().setSongId(record.id).setSongName(record.name)
                .setSingerId(record.singer.id).setSingerName(record.singer.name).setPlayTime(record.duration)
                .setHashKey(record.hash).setKrcId(record.id).setIsAccompany(1).build();
        Bundle args = new Bundle();
        args.putParcelable(KtvIntent.songInfoKey, SongInfo.fromSong(song));
        return args;
    }

    @Test
    public void singsACatalogueSongToTheEndThenSavesTheTake() throws Exception {
        StubEnv.server();
        SongCatalogue.SongRecord record = SongCatalogue.load().songs.get(106);
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        activity.startFragment(RecordFragment.class, recordArgs(record), false);

        // Download, count-in, then the engine stand-in sings the whole accompaniment.
        RecordPlayFragment play = (RecordPlayFragment) awaitTop(activity, RecordPlayFragment.class);
        byte[] take = FileUtil.readFileBytes(KtvPaths.recordDir + "temp_m4a");
        assertArrayEquals(SongCatalogue.accompaniment(record), take);

        play.getView().findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File saved = null;
        for (File f : new File(KtvPaths.recordDir).listFiles()) {
            if (f.getName().endsWith(".m4a") && (saved == null || f.lastModified() >= saved.lastModified())) {
                saved = f;
            }
        }
        assertNotNull(saved);
        assertEquals(take.length, saved.length());
        LocalSongInfo row = KtvDataStore.findLocalSong(activity, saved.getPath());
        assertNotNull(row);
        assertEquals(AudioSettings.getInstance().getEffectValue(), row.getReverb());
    }

    @Test
    public void lyricReportSendsTheSongTheSingerAndTheChosenReason() throws Exception {
        final StubServer server = StubEnv.server();
        SongCatalogue.SongRecord record = SongCatalogue.load().songs.get(106);
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        int playerId = Outcome.login(activity, Outcome.unique("singer"));
        activity.startFragment(RecordFragment.class, recordArgs(record), false);
        // The page takes the click once the count-in is over and the song is being sung.
        long end = System.currentTimeMillis() + 40000;
        while (PlayerFacade.getRecordPitch() != 2) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        final int before = server.state().lyricReports().size();

        top(activity).getView().findViewById(R.id.ktv_lrc_report_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ktv_lrc_report_async).performClick();
        StubEnv.await(() -> server.state().lyricReports().size() > before);
        assertFalse(dialog.isShowing());
        Player.CErrorLyrics report = server.state().lyricReports().get(before);
        assertEquals(record.id, report.getSongId());
        assertEquals(record.name, report.getSongName());
        assertEquals(playerId, report.getRecordId());
        assertEquals(GlobalUser.getCurrentUser().nickname, report.getRecordeName());
        assertEquals("2", report.getRecordType());
    }
}
