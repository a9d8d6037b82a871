/*
 * Tests the KtvDownloadManager singleton against the stub server. A listener records every
 * download info change in events, and lastStateIs polls the newest event for a hash. One test
 * fetches a stored file and checks the progress events, the final path and content, the removed
 * temporary file, the cleared record and the stored song's id and size. The other checks that a
 * missing file ends in ERROR with a record kept, that a restart after the file appears finishes
 * it, and that a restart after the record is deleted does nothing.
 */
package com.zaltatro.ktv.android.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.ServiceBinding;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KtvDownloadManagerTest {

    private StubServer server;
    private KtvDownloadManager manager;
    /**
     * CopyOnWriteArrayList lets the listener append events while await's poll and the assertions
     * iterate the list.
     */
    private final List<KtvDownloadInfo> events = new CopyOnWriteArrayList<KtvDownloadInfo>();
    private final KtvDownloadManager.DownloadListener listener = new KtvDownloadManager.DownloadListener() {
        @Override
        public void onDownloadInfoChanged(KtvDownloadInfo downloadInfo) {
            events.add(downloadInfo);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        // The service binding is made before the manager is fetched.
        ServiceBinding.bind();
        manager = KtvDownloadManager.getInstance(RuntimeEnvironment.getApplication());
        // The manager is a shared singleton, so the listener added here is removed in tearDown;
        // otherwise it would keep collecting events from later tests.
        manager.addListener(listener);
    }

    @After
    public void tearDown() {
        manager.removeListener(listener);
    }

    private static SongInfo song(int songId, String hash) {
        SongInfo song = new SongInfo();
        song.setSongId(songId);
        song.setSongName("song " + songId);
        song.setHashKey(hash);
        return song;
    }

    /**
     * Scans from the newest event back and judges only the latest event for this hash, so an
     * earlier FINISHED does not count if a later event changed the state; with no event for the
     * hash it returns false.
     */
    private Callable<Boolean> lastStateIs(final String hash, final DownloadState state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = events.size() - 1; i >= 0; i--) {
                    KGFileDownloadInfo info = events.get(i).getFileDownloadInfo();
                    if (hash.equals(info.getFileHash())) {
                        return info.getState() == state;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void downloadsTheAccompanimentWithProgressThenTheFile() throws Exception {
        byte[] bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        // The test relies on the manager fetching a song's file from /acc/i/ followed by its hash.
        server.putFile("/acc/i/acchash1", bytes);
        SongInfo song = song(101, "acchash1");
        KtvDataStore.addSong(song);

        manager.download(song);
        StubEnv.await(lastStateIs("acchash1", DownloadState.FINISHED));

        boolean sawPartial = false;
        for (KtvDownloadInfo event : events) {
            KGFileDownloadInfo info = event.getFileDownloadInfo();
            // An event counts as partial only when it is DOWNLOADING and its downloaded size is
            // strictly between 0 and the full size.
            if (info.getState() == DownloadState.DOWNLOADING && info.getDownloadedSize() > 0
                    && info.getDownloadedSize() < info.getFileSize()) {
                assertEquals(bytes.length, info.getFileSize());
                sawPartial = true;
            }
        }
        assertTrue(sawPartial);
        KtvDownloadInfo last = events.get(events.size() - 1);
        String path = KtvPaths.getMp3Path("acchash1");
        assertEquals(path, last.getFileDownloadInfo().getFilePath());
        assertArrayEquals(bytes, FileUtil.readFileBytes(path));
        // The temporary ".download" file must be gone once the file is finished.
        assertFalse(new File(path + ".download").exists());
        // A finished download no longer has a downloading record.
        assertNull(manager.getDownloadingInfo("acchash1"));

        SongInfo stored = KtvDataStore.getSongById(101);
        assertEquals(last.getId(), stored.getDownloadId());
        assertEquals(bytes.length, stored.getFileSize());
    }

    @Test
    public void aMissingFileFailsAndARestartAfterwardsFetchesIt() throws Exception {
        // Not found until the file is put there.
        server.registerRaw("/acc/i/acchash2", new StubServer.RawHandler() {
            @Override
            public byte[] handle(String httpMethod, String path, String rawQuery, byte[] body) {
                // A null answer leaves the hash without a file, and the download is expected to
                // end in ERROR.
                return null;
            }
        });
        manager.download(song(102, "acchash2"));
        StubEnv.await(lastStateIs("acchash2", DownloadState.ERROR));
        assertFalse(FileUtil.exists(KtvPaths.getMp3Path("acchash2")));
        // The failed download keeps its record with a positive id, which restartDownload needs.
        KtvDownloadInfo failed = manager.getDownloadingInfo("acchash2");
        assertTrue(failed.getId() > 0);

        // The test relies on the stored file being served to the restart.
        server.putFile("/acc/i/acchash2", new byte[] { 1, 2, 3 });
        manager.restartDownload(failed.getId());
        StubEnv.await(lastStateIs("acchash2", DownloadState.FINISHED));
        assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.readFileBytes(KtvPaths.getMp3Path("acchash2")));

        manager.deleteRecordByHash("acchash2");
        // Once the record for the hash is deleted, a restart with the old id must not bring it
        // back; this is checked at once, without a wait.
        manager.restartDownload(failed.getId());
        assertNull(manager.getDownloadingInfo("acchash2"));
    }
}
