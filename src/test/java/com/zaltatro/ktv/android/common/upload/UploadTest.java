/*
 * setUp binds the service, signs in as "uploader", waits for GlobalUser.login to succeed and
 * registers a local receiver that collects each upload status broadcast in reports. The tests wait
 * on those reports: status 3 is treated as done, and status 1 with a percent between 0 and 70 is
 * treated as converting. Chunk traffic is counted, held or failed through UploadEndpoints on the
 * shared stub server. chunksReceived counts over the whole server, so each check compares it with
 * a count taken beforehand.
 */
package com.zaltatro.ktv.android.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.location.ImageUploader;
import com.zaltatro.ktv.android.common.location.Md5Util;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.share.activity.ShareEditFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.ServiceBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;
import ktvstub.UploadEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A take goes through UploadManager: converted by the engine, uploaded in chunks to the stub
 * server, and (in the background) published; sent from the share page, its progress shows the
 * conversion, whose close stops it; and an image goes up in chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private Context context;
    private StubServer server;
    /**
     * Gives access to the same server's chunk counter and lets the tests delay or fail chunk
     * answers.
     */
    private UploadEndpoints uploads;
    /** The statuses the upload broadcast reported, in order. */
    private final List<KtvUploadUpdateInfo> reports = new CopyOnWriteArrayList<KtvUploadUpdateInfo>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Each broadcast carries its KtvUploadUpdateInfo under the "uploadInfo" extra.
            reports.add((KtvUploadUpdateInfo) intent.getParcelableExtra("uploadInfo"));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        uploads = UploadEndpoints.of(server);
        context = RuntimeEnvironment.getApplication();
        ServiceBinding.bind();
        GlobalUser.setIsInSingModel(true);
        AccountInfo.signIn("uploader");
        // Holds "ok" or the failure message, so the await ends either way and the assertEquals
        // shows why a login failed.
        final AtomicReference<String> login = new AtomicReference<String>();
        GlobalUser.login(context, new GlobalUser.LoginCallback() {
            @Override
            public void onSuccess() {
                login.set("ok");
            }

            @Override
            public void onFailure(String msg) {
                login.set(msg);
            }
        });
        StubEnv.await(isSet(login));
        assertEquals("ok", login.get());
        // The receiver is registered only after login, so reports holds upload broadcasts alone;
        // tearDown unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("com.zaltatro.ktv.action.upload"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private static Callable<Boolean> isSet(final AtomicReference<?> ref) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        };
    }

    /**
     * True once any report so far had the status, whatever its place; the tests clear reports
     * between takes so that an old report does not satisfy the next wait.
     */
    private Callable<Boolean> reported(final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (KtvUploadUpdateInfo info : reports) {
                    if (info.getStatus() == status) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Seeded bytes are the same on every run, and each take uses its own seed, so takes differ in
     * content and hash.
     */
    private static byte[] randomBytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /**
     * Each take is written as name.m4a under cache/takes; mkdirs is allowed to find the directory
     * already there.
     */
    private File take(String name, byte[] data) throws Exception {
        File dir = new File(context.getCacheDir(), "takes");
        dir.mkdirs();
        File file = new File(dir, name + ".m4a");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * The stored file's name is this upper-case MD5 of the take's bytes, so the test can find it
     * under OPUS_FILES.
     */
    private static String hashOf(byte[] data) {
        return Md5Util.md5(data).toUpperCase(Locale.US);
    }

    /**
     * The SongInfo is built by writing values into a Parcel and reading them back through
     * SongInfo.CREATOR. The writes must match the order and types CREATOR reads, so a change to
     * SongInfo's parcel layout needs the same change here. setDataPosition(0) rewinds the parcel
     * before the read.
     */
    private static UploadEntity entity(File file, boolean foreground) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(42);
        parcel.writeString("Moon River");
        parcel.writeInt(7);
        parcel.writeString("Some Singer");
        parcel.writeString("");
        parcel.writeInt(0);
        parcel.writeString("");
        for (int i = 0; i < 10; i++) {
            parcel.writeInt(0);
        }
        parcel.setDataPosition(0);
        SongInfo song = SongInfo.CREATOR.createFromParcel(parcel);
        UploadEntity entity = new UploadEntity();
        entity.setRecordFile(file.getPath());
        entity.setSongName("Moon River");
        entity.setSongHash("SONGHASH42");
        entity.setSongInfo(song);
        entity.setShareText("my first take");
        entity.setForeground(foreground);
        return entity;
    }

    @Test
    public void takeIsConvertedUploadedInChunksAndPublished() throws Exception {
        byte[] data = randomBytes(3 * UploadEndpoints.CHUNK + 1000, 1);
        String hash = hashOf(data);
        int chunksBefore = uploads.chunksReceived();

        UploadManager.getInstance(context).addUpload(entity(take("published", data), false));
        // Status 3 is the report this test takes to mean the upload has finished.
        StubEnv.await(reported(3));

        // The converted file reached the server whole, in four ranges.
        assertArrayEquals(data, server.file(UploadEndpoints.OPUS_FILES + hash));
        assertEquals(4, uploads.chunksReceived() - chunksBefore);
        StubState.OpusRecord opus = null;
        // Finds the opus with this hash among the user's opus records on the server; if several
        // match, the last one is kept.
        for (StubState.OpusRecord o : server.state().opusOf(GlobalUser.getKtvUserId(), StubState.TYPE_OPUS)) {
            if (o.hash.equals(hash)) {
                opus = o;
            }
        }
        assertNotNull("the server lists the new opus for the player", opus);
        assertEquals("my first take", opus.descr);
        assertEquals("Moon River", opus.name);
        // The last report names the uploaded file's hash.
        assertEquals(hash, reports.get(reports.size() - 1).getFileHash());

        // A close after the upload has finished leaves the next take's upload alone.
        reports.clear();
        // Nothing is uploading when this close comes, and the next take must still go through.
        UploadManager.getInstance(context).cancelUpload();
        byte[] next = randomBytes(1000, 5);
        UploadManager.getInstance(context).addUpload(entity(take("after-close", next), false));
        StubEnv.await(reported(3));
        assertArrayEquals(next, server.file(UploadEndpoints.OPUS_FILES + hashOf(next)));

        // A close while the last chunk's answer is on its way leaves the next take's upload alone too.
        reports.clear();
        final int chunksBefore2 = uploads.chunksReceived();
        // holdNextChunk makes the server hold its answer to the next chunk until the latch is
        // counted down. The close therefore lands after the chunk has arrived but before its
        // answer comes back.
        CountDownLatch hold = new CountDownLatch(1);
        uploads.holdNextChunk(hold);
        UploadManager.getInstance(context).addUpload(entity(take("late-close", randomBytes(1000, 6)), false));
        StubEnv.await(() -> uploads.chunksReceived() > chunksBefore2);
        UploadManager.getInstance(context).cancelUpload();
        hold.countDown();
        // Even the take closed late is expected to report status 3 once its held answer is
        // released.
        StubEnv.await(reported(3));
        reports.clear();
        byte[] last = randomBytes(1000, 7);
        UploadManager.getInstance(context).addUpload(entity(take("after-late-close", last), false));
        StubEnv.await(reported(3));
        assertArrayEquals(last, server.file(UploadEndpoints.OPUS_FILES + hashOf(last)));
    }

    @Test
    public void failedChunkIsRetriedAndCancelledUploadStops() throws Exception {
        // Two full chunks plus 10 bytes is three pieces; failNextChunks(1) fails the first, and
        // the file must still arrive whole after the retry.
        byte[] data = randomBytes(2 * UploadEndpoints.CHUNK + 10, 2);
        String hash = hashOf(data);
        uploads.failNextChunks(1);
        UploadManager.getInstance(context).addUpload(entity(take("retried", data), true));
        StubEnv.await(reported(3));
        assertArrayEquals(data, server.file(UploadEndpoints.OPUS_FILES + hash));
        assertEquals(hash, reports.get(reports.size() - 1).getFileHash());

        // Six full chunks, so the upload is still running when the close comes after the first
        // chunk arrives.
        byte[] other = randomBytes(6 * UploadEndpoints.CHUNK, 3);
        final int chunksBefore = uploads.chunksReceived();
        UploadManager.getInstance(context).addUpload(entity(take("cancelled", other), true));
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploads.chunksReceived() > chunksBefore;
            }
        });
        UploadManager.getInstance(context).cancelUpload();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until the manager's static state reads 3 after the close.
                return UploadManager.getState() == 3;
            }
        });
        int chunksAtCancel = uploads.chunksReceived();
        // Runs the main looper for 1.5 s after the close: no further chunk may arrive, fewer than
        // all six were sent, and no file is stored for the take.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(chunksAtCancel, uploads.chunksReceived());
        assertTrue(chunksAtCancel - chunksBefore < 6);
        assertNull(server.file(UploadEndpoints.OPUS_FILES + hashOf(other)));
    }

    /**
     * Matches a status 1 report with a percent strictly between 0 and 70, the band this test
     * treats as the conversion stage.
     */
    private Callable<Boolean> converting() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (KtvUploadUpdateInfo info : reports) {
                    if (info.getStatus() == 1 && info.getPercent() > 0 && info.getPercent() < 70) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void publishingShowsTheConversionAndCloseStopsItWithNothingUploaded() throws Exception {
        // The activity hosts ShareEditFragment, whose send button starts the upload.
        KtvMainActivity activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        // 25 s of audio: the engine converts it in 2.5 s.
        byte[] data = randomBytes(400000, 4);
        File file = take("sent", data);
        Bundle args = new Bundle();
        args.putString("recordFile", file.getPath());
        args.putString("songName", "Moon River");
        args.putString("songHash", "SONGHASH42");
        args.putParcelable("songInfo", entity(file, true).getSongInfo());
        // The fragment reads these argument keys; the song info is reused from entity.
        args.putInt("share_item_id", 2);
        activity.startFragment(ShareEditFragment.class, args, false);
        // Idling lets the fragment transaction run so that its send button exists for
        // findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        View send = activity.findViewById(R.id.ktv_share_btn);
        int chunksBefore = uploads.chunksReceived();

        send.performClick();
        StubEnv.await(converting());
        // The close button sits on the latest dialog, the progress shown while converting.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        // Runs the looper for 2 s after the close: no chunk may have been sent and no status 4
        // reported.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(chunksBefore, uploads.chunksReceived());
        assertFalse(reported(4).call());

        // Sent again, the progress climbs through the conversion to 100.
        reports.clear();
        // The same send button is pressed again after the close.
        send.performClick();
        StubEnv.await(reported(3));
        // reports was cleared before this send, so the conversion stage seen here belongs to the
        // second run.
        assertTrue(converting().call());
        // The final report's percent is exactly 100.
        assertEquals(100f, reports.get(reports.size() - 1).getPercent(), 0f);
        assertArrayEquals(data, server.file(UploadEndpoints.OPUS_FILES + hashOf(data)));
    }

    @Test
    public void imageGoesUpWholeOrInChunksAndIsServedWithItsMd5() throws Exception {
        // Two sizes, 50 KiB and 250 KiB, each seeded with its own size, go through the same
        // checks.
        for (int size : new int[] {50 * 1024, 250 * 1024}) {
            final byte[] image = randomBytes(size, size);
            // Holds the returned file name, or "failed: " with the message, so the await ends
            // either way and a failure shows in the assert message.
            final AtomicReference<String> fileName = new AtomicReference<String>();
            new ImageUploader(context, "sing_album").upload(image, new ImageUploader.UploadCallback() {
                @Override
                public void onSuccess(String fileUrl) {
                    fileName.set(fileUrl);
                }

                @Override
                public void onFailure(String msg, ErrorType type) {
                    fileName.set("failed: " + msg);
                }
            });
            StubEnv.await(isSet(fileName));
            // The server stores an image under IMAGES plus the returned name; null here means it
            // has no such file.
            byte[] stored = server.file(UploadEndpoints.IMAGES + fileName.get());
            assertNotNull(fileName.get(), stored);
            // The stored bytes are compared with the image by MD5.
            assertEquals(Md5Util.md5(image), Md5Util.md5(stored));
        }
    }
}
