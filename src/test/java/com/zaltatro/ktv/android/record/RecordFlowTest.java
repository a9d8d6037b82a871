/*
 * Runs whole recording flows in the main activity under Robolectric, against the stub server and
 * its song catalogue. The flows cover downloading and singing to the end, a cappella takes, back
 * handling, a lost network, the sex prompt before publishing, and lyric reports. Pages are found
 * through top(), the fragment in the main container. awaitTop() and awaitWithClock() poll while
 * moving the main looper's clock in 50 ms steps alongside real sleeps, so both posted delays and
 * work on other threads advance. PlayerFacade's record status is compared as a number: tests wait
 * for 2 before acting, and pause moves it to 3 and back.
 */
package com.zaltatro.ktv.android.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zaltatro.common.account.AccountInfo;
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
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.android.share.activity.ShareEditFragment;
import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.android.zone.activity.CompleteInformationFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.framework.service.ServiceBinding;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.song.Songs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import ktvstub.SongCatalogue;
import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordFlowTest {

    /**
     * Returns the fragment in the main container, or null once the last page has been closed.
     */
    private static Fragment top(KtvMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    /** Runs the main looper, its clock going with the wall clock, until the page on top is of the class. */
    private static Fragment awaitTop(KtvMainActivity activity, Class<?> cls) throws Exception {
        awaitWithClock(() -> cls.isInstance(top(activity)));
        return top(activity);
    }

    /** Runs the main looper, its clock going with the wall clock, until the condition holds. */
    private static void awaitWithClock(Callable<Boolean> condition) throws Exception {
        // The limit is 40 s. Each round moves the looper clock 50 ms and also sleeps 50 ms of real
        // time, so a condition that depends on both timers and background threads can become true.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The record page's arguments for a catalogue song. */
    private static Bundle recordArgs(SongCatalogue.SongRecord record) {
        // Builds the song from the catalogue record, reusing the song id as krcId and setting
        // isAccompany to 1. It is wrapped as a parcelable SongInfo under the key the record page
        // reads.
        Songs.Song song = Songs.Song.newBuilder().setSongId(record.id).setSongName(record.name)
                .setSingerId(record.singer.id).setSingerName(record.singer.name).setPlayTime(record.duration)
                .setHashKey(record.hash).setKrcId(record.id).setIsAccompany(1).build();
        Bundle args = new Bundle();
        args.putParcelable(KtvIntent.songInfoKey, SongInfo.fromSong(song));
        return args;
    }

    /** The take saved last in the record folder. */
    private static File newestTake() {
        File saved = null;
        // Only .m4a files count. Using >= lets a later-listed file win a tie on modification time,
        // and null is returned when the folder has none.
        for (File f : new File(KtvPaths.recordDir).listFiles()) {
            if (f.getName().endsWith(".m4a") && (saved == null || f.lastModified() >= saved.lastModified())) {
                saved = f;
            }
        }
        return saved;
    }

    @Test
    public void singsACatalogueSongToTheEndThenSavesTheTake() throws Exception {
        // The stub server must be started even when its handle is not used.
        StubEnv.server();
        SongCatalogue.SongRecord record = SongCatalogue.load().songs.get(106);
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        // What a download cut off earlier left behind is not taken for the accompaniment.
        FileUtil.ensureDir(KtvPaths.downloadDir, 1);
        // The empty file sits at the accompaniment's mp3 path with a .download suffix. The take
        // check below shows the real accompaniment was fetched instead.
        new FileOutputStream(KtvPaths.getMp3Path(record.hash) + ".download").close();
        activity.startFragment(RecordFragment.class, recordArgs(record), false);

        // Download, count-in, then the engine stand-in sings the whole accompaniment.
        RecordPlayFragment play = (RecordPlayFragment) awaitTop(activity, RecordPlayFragment.class);
        // The unsaved take in temp_m4a must equal the catalogue accompaniment byte for byte.
        byte[] take = FileUtil.readFileBytes(KtvPaths.recordDir + "temp_m4a");
        assertArrayEquals(SongCatalogue.accompaniment(record), take);

        play.getView().findViewById(R.id.save_btn).performClick();
        // Idling lets the save finish before the record folder is scanned.
        shadowOf(Looper.getMainLooper()).idle();
        File saved = newestTake();
        assertNotNull(saved);
        assertEquals(take.length, saved.length());
        // The save also adds a local song row for the new file, and the row stores the current
        // reverb effect value.
        LocalSongInfo row = KtvDataStore.findLocalSong(activity, saved.getPath());
        assertNotNull(row);
        assertEquals(AudioSettings.getInstance().getEffectValue(), row.getReverb());
    }

    /**
     * Polls until PlayerFacade reports the given record status.
     */
    private static void awaitRecordStatus(final int status) throws Exception {
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerFacade.getRecordStatus() == status;
            }
        });
    }

    private static void pressBack(KtvMainActivity activity) {
        // Sends both down and up, as a real key press would. Idling then runs any page change the
        // press caused.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backWhileRecordingAsksFirstAndBackOnAnotherPageClosesIt() throws Exception {
        StubEnv.server();
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        // Opening the songs tab first puts the songs page under the record page, so closing the
        // record page returns there.
        activity.findViewById(R.id.ktv_main_songs).performClick();
        // An empty bundle starts the page with no song, and recording still reaches status 2.
        activity.startFragment(RecordFragment.class, new Bundle(), false);
        awaitRecordStatus(2);

        // The first back asks for confirmation. The negative button keeps the page and leaves
        // recording at status 2.
        pressBack(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("歌曲还没录完呢，确定放弃并退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof RecordFragment);
        assertEquals(2, PlayerFacade.getRecordStatus());

        // The second back is confirmed with the positive button, which closes the record page.
        pressBack(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof SongMainFragment);

        // The songs page has no key handling of its own: back closes it.
        pressBack(activity);
        assertNull(top(activity));
    }

    @Test
    public void withNoNetworkForTheAccompanimentTheTitleBackStillClosesThePage() throws Exception {
        StubEnv.server();
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        activity.findViewById(R.id.ktv_main_songs).performClick();
        // With no active network, the page's accompaniment download ends in the network dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.startFragment(RecordFragment.class, recordArgs(SongCatalogue.load().songs.get(107)), false);
        StubEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络断开啦，连上网络再重试吧", shadowOf(dialog).getMessage().toString());

        // The dialog is put away, and the download panel stays with no download under way.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The title's left button must still close the page even though no download is running.
        top(activity).getView().findViewById(R.id.common_title_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof SongMainFragment);
    }

    @Test
    public void singsACappellaFromTheSongsPageThenSavesTheTake() throws Exception {
        StubEnv.server();
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        activity.findViewById(R.id.ktv_main_songs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The a cappella button opens recording without a song. The pause button is then looked up
        // on the page that comes on top.
        top(activity).getView().findViewById(R.id.ktv_song_main_a_cappella).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button pause = (Button) top(activity).getView().findViewById(R.id.pause_btn);
        awaitRecordStatus(2);

        // Pause moves the status from 2 to 3, and a second click moves it back to 2, each change
        // visible at once.
        pause.performClick();
        assertEquals(3, PlayerFacade.getRecordStatus());
        pause.performClick();
        assertEquals(2, PlayerFacade.getRecordStatus());
        // Lets real time pass while recording before done is clicked, so the take holds data.
        Thread.sleep(300);
        top(activity).getView().findViewById(R.id.done_btn).performClick();

        RecordPlayFragment play = (RecordPlayFragment) awaitTop(activity, RecordPlayFragment.class);
        // temp_m4a holds the unsaved take, and its length sets the expected play duration.
        final long take = new File(KtvPaths.recordDir + "temp_m4a").length();
        assertTrue(take > 0);
        // The page plays the take (the stand-in: 16000 bytes a second) after 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Expected duration in ms is bytes times 1000 divided by 16000 in integer arithmetic, so a
        // take of 48000 bytes gives 3000 ms.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerFacade.getPlayDurationMs() == take * 1000 / 16000;
            }
        });
        play.getView().findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File saved = newestTake();
        // The saved file keeps the take's length and gets a local song row.
        assertEquals(take, saved.length());
        assertNotNull(KtvDataStore.findLocalSong(activity, saved.getPath()));
    }

    @Test
    public void aNewPlayerWhoPublishesGivesTheSexFirst() throws Exception {
        StubEnv.server();
        AccountInfo.signIn(Outcome.unique("newsinger"));
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        StubEnv.await(() -> GlobalUser.getKtvUserId() == AccountInfo.getUserId());
        // A saved take of 30 s (the engine stand-in plays 16000 bytes a second).
        File take = new File(KtvPaths.recordDir, Outcome.unique("take") + ".m4a");
        take.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(take);
        // 30 * 16000 = 480000 bytes. The save below records this as 30000 ms, and the seek bar
        // later shows it as its maximum.
        out.write(new byte[30 * 16000]);
        out.close();
        SongInfo song = new SongInfo();
        song.setSongName("Moon River");
        song.setHashKey("acchash");
        // Stores the take for the current user with its 30000 ms length and the song info, and
        // must return true.
        assertTrue(KtvDataStore.saveRecord(GlobalUser.getKtvUserId(), take.getPath(), 30000L, 0, 0, 0, 1f, 1f, 0, 0, song));

        activity.findViewById(R.id.ktv_main_songs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The records tab lists the saved take, and clicking row 0 opens the play page for it.
        activity.findViewById(R.id.ktv_song_main_tab_records).performClick();
        ((ListView) activity.findViewById(R.id.ktv_song_main_record_list)).performItemClick(null, 0, 0);
        Fragment play = awaitTop(activity, RecordPlayFragment.class);
        // The seek bar's maximum becomes 30000 once the page has loaded the 30 s take.
        awaitWithClock(() -> ((SeekBar) play.getView().findViewById(R.id.play_seek)).getMax() == 30000);
        play.getView().findViewById(R.id.save_btn).performClick();
        // Confirming the save leads a player who has not given a sex to the profile page instead
        // of publishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The sex not given (2): 下一步 keeps the page.
        View page = awaitTop(activity, CompleteInformationFragment.class).getView();
        page.findViewById(R.id.complete_information_next).performClick();
        assertEquals(activity.getString(R.string.ktv_complete_information_not_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof CompleteInformationFragment);

        page.findViewById(R.id.edit_information_sex_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_information_male).performClick();
        // After male is picked in the dialog, waits with the clock running until the current
        // user's sex reads 1.
        awaitWithClock(() -> GlobalUser.getCurrentUser().sex == 1);
        page.findViewById(R.id.complete_information_next).performClick();
        // With the sex given, next returns to the same play page, and a second save and
        // confirmation go on to the share editor.
        awaitTop(activity, RecordPlayFragment.class);
        play.getView().findViewById(R.id.save_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTop(activity, ShareEditFragment.class);
        // The save's upload of the take answers through this test's main looper: it ends here.
        awaitWithClock(() -> !TextUtils.isEmpty(KtvDataStore.findLocalSong(activity, take.getPath()).getFileHash()));
    }

    @Test
    public void lyricReportSendsTheSongTheSingerAndTheChosenReason() throws Exception {
        final StubServer server = StubEnv.server();
        SongCatalogue.SongRecord record = SongCatalogue.load().songs.get(106);
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
        // Signs in through the activity and returns the player id that the report must carry.
        int playerId = Outcome.login(activity, Outcome.unique("singer"));
        activity.startFragment(RecordFragment.class, recordArgs(record), false);
        // The page takes the click once the count-in is over and the song is being sung.
        awaitWithClock(() -> PlayerFacade.getRecordStatus() == 2);
        // The report count is taken beforehand, so only the report this test causes is read by
        // index.
        final int before = server.state().lyricReports().size();

        top(activity).getView().findViewById(R.id.ktv_lrc_report_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing this reason sends the report and closes the dialog. The report reaches the
        // server with record type "2".
        dialog.findViewById(R.id.ktv_lrc_report_async).performClick();
        StubEnv.await(() -> server.state().lyricReports().size() > before);
        assertFalse(dialog.isShowing());
        Player.CErrorLyrics report = server.state().lyricReports().get(before);
        assertEquals(record.id, report.getSongId());
        assertEquals(record.name, report.getSongName());
        assertEquals(playerId, report.getRecordId());
        // Recorder id and name come from the signed-in player, not from the song's singer.
        assertEquals(GlobalUser.getCurrentUser().nickname, report.getRecordeName());
        assertEquals("2", report.getRecordType());
    }
}
