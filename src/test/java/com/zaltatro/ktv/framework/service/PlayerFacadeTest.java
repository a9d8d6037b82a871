/*
 * Exercises PlayerFacade, the static front the screens use for playback and recording, with
 * KtvServiceUtil bound to a fresh KtvService before each test. Online play fetches an opus by hash
 * from the stub server. The same URL is registered with ShadowMediaPlayer, so Robolectric's fake
 * player takes its duration and prepare delay from there. The play status codes 3, 4 and 5 are
 * then observed after start, pause and stop. Recording is checked against a local accompaniment
 * file, and the last test stores a take in KtvDataStore and finds it by path.
 */
package com.zaltatro.ktv.framework.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.RemoteException;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerFacadeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        // Rebinding in every test gives a KtvService of this test's application; see
        // ServiceBinding.
        ServiceBinding.bind();
    }

    /**
     * Turns a flag that a listener sets into a condition StubEnv.await can poll.
     */
    private static Callable<Boolean> isSet(final AtomicBoolean flag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flag.get();
            }
        };
    }

    private static Callable<Boolean> recordStatusIs(final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerFacade.getRecordStatus() == status;
            }
        };
    }

    @Test
    public void playsAnOpusByHashAndReportsPositionAndDuration() throws Exception {
        // The server only has to answer for the file. Duration (215000 ms) and prepare delay (0)
        // come from the media info, which matches only if playOnline builds exactly baseUrl plus
        // "/opus/i/" plus the hash.
        server.putFile("/opus/i/opushash1", new byte[1000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/opus/i/opushash1"),
                new ShadowMediaPlayer.MediaInfo(215000, 0));
        final AtomicBoolean prepared = new AtomicBoolean();
        PlayerFacade.setLocal(false);
        PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {
            @Override
            public void onPlayerPrepared() throws RemoteException {
                prepared.set(true);
            }
        });

        PlayerFacade.playOnline("opushash1");
        StubEnv.await(isSet(prepared));
        assertEquals(3, PlayerFacade.getPlayStatus());
        assertEquals(215000L, PlayerFacade.getPlayDurationMs());
        // 215000 ms comes back as 215, so getPlayDuration reports whole seconds.
        assertEquals(215, PlayerFacade.getPlayDuration());

        // Moves Robolectric's clock by 3500 ms, which the shadow player counts as playing time;
        // getPlayPosition gives 3 because 3500 / 1000 is truncated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(3500L, PlayerFacade.getPlayPositionMs());
        assertEquals(3, PlayerFacade.getPlayPosition());

        // The screens pause with pausePlay, resume with startPlay and stop with stopPlay.
        PlayerFacade.pausePlay();
        assertEquals(4, PlayerFacade.getPlayStatus());
        PlayerFacade.startPlay();
        assertEquals(3, PlayerFacade.getPlayStatus());
        PlayerFacade.seekTo(100000);
        // Idling lets the shadow player finish the seek before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000L, PlayerFacade.getPlayPositionMs());
        PlayerFacade.stopPlay();
        assertEquals(5, PlayerFacade.getPlayStatus());
    }

    @Test
    public void anOpusStoppedWhileItPreparesStaysStopped() throws Exception {
        server.putFile("/opus/i/opushash3", new byte[1000]);
        // A prepare delay of 1000 ms keeps the player preparing until the clock has moved that
        // far.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/opus/i/opushash3"),
                new ShadowMediaPlayer.MediaInfo(215000, 1000));
        final AtomicBoolean created = new AtomicBoolean();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created.set(true);
            }
        });
        PlayerFacade.setLocal(false);

        PlayerFacade.playOnline("opushash3");
        // Once the MediaPlayer exists the request is in flight, so the stop below lands while it
        // prepares.
        StubEnv.await(isSet(created));
        PlayerFacade.stopPlay();
        // 1500 ms passes the 1000 ms delay, so the late prepare completes; status 5 afterwards
        // shows it did not restart playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(5, PlayerFacade.getPlayStatus());
    }

    @Test
    public void recordsOverTheAccompanimentAndWritesTheTake() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] accompaniment = new byte[160000];
        // Bytes count 0 to 255 over and over, so any prefix of the take can be compared byte for
        // byte.
        for (int i = 0; i < accompaniment.length; i++) {
            accompaniment[i] = (byte) i;
        }
        String accompanyPath = new File(dir, "acc.mp3").getPath();
        FileUtil.writeFile(accompanyPath, accompaniment);
        String recordPath = new File(dir, "take.m4a").getPath();
        final AtomicBoolean prepared = new AtomicBoolean();
        PlayerFacade.setLocal(true);
        PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {
            @Override
            public void onPlayerPrepared() throws RemoteException {
                prepared.set(true);
            }
        });

        PlayerFacade.startRecordWithAccompaniment(accompanyPath, recordPath, 1);
        StubEnv.await(isSet(prepared));
        // The app reports 10000 ms for this 160000-byte file, and the record status is 2 while the
        // take runs.
        assertEquals(10000L, PlayerFacade.getPlayDurationMs());
        assertEquals(2, PlayerFacade.getRecordStatus());

        // Pausing and resuming the take, as the record screen does.
        PlayerFacade.pauseRecord();
        PlayerFacade.pausePlay();
        // Record status goes to 3 while paused and back to 2 after resuming; both changes arrive
        // later, hence the waits.
        StubEnv.await(recordStatusIs(3));
        PlayerFacade.resumeRecord();
        PlayerFacade.startPlay();
        StubEnv.await(recordStatusIs(2));
        // Real time for the recorder to write some bytes before it stops.
        Thread.sleep(300);

        KtvServiceUtil.stopRecord();
        assertEquals(0, PlayerFacade.getRecordStatus());
        byte[] take = FileUtil.readFileBytes(recordPath);
        assertNotNull(take);
        // Together with the next line this requires the take to be a non-empty leading slice of
        // the accompaniment bytes.
        assertTrue(take.length > 0 && take.length < accompaniment.length);
        assertArrayEquals(Arrays.copyOf(accompaniment, take.length), take);
    }

    @Test
    public void theRecordTableKeepsASavedTakeAndFindsItByPath() {
        SongInfo song = new SongInfo();
        song.setSongId(42);
        song.setSongName("song");
        song.setHashKey("acchash");
        String recordPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.m4a").getPath();

        // The reads below pin the int arguments: 3 comes back as reverb, 4 as play volume, 5 as
        // record volume, 2 as RenshengMove and -1 as accompany tone.
        assertTrue(KtvDataStore.saveRecord(7L, recordPath, 180000L, 3, 4, 5, 0.8f, 0.9f, 2, -1, song));

        LocalSongInfo saved = KtvDataStore.findLocalSong(RuntimeEnvironment.getApplication(), recordPath);
        assertNotNull(saved);
        assertEquals(3, saved.getReverb());
        assertEquals(5, saved.getRecordVolume());
        assertEquals(4, saved.getPlayVolume());
        assertEquals(2, saved.getRenshengMove());
        assertEquals(-1, saved.getAccompanyTone());
        // A path differing by one trailing character finds nothing.
        assertEquals(null, KtvDataStore.findLocalSong(RuntimeEnvironment.getApplication(), recordPath + "x"));
    }
}
