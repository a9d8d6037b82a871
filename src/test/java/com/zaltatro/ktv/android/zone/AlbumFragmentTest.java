/*
 * Opens player albums in KtvMainActivity against the stub server and checks both the grid and the
 * server state. signIn signs a new account in, builds a fresh activity and waits until GlobalUser
 * holds that account's player id, so each test and each later signIn works with a logged-in
 * player. openAlbum starts AlbumFragment for a player id, countIs waits on the grid's adapter
 * count, and confirm presses the positive button of the latest dialog. Photos are either seeded in
 * the server state or added through addPhotoFromTheCamera, which feeds a written file to
 * onActivityResult as a camera result.
 */
package com.zaltatro.ktv.android.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltatro.common.account.AccountInfo;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.location.BitmapUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.protocol.Outcome;
import com.zaltatro.ktv.android.zone.activity.AlbumFragment;
import com.zaltatro.ktv.android.zone.activity.PhotoDetailFragment;
import com.zaltatro.ktv.android.zone.utils.ZoneImageCapture;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import ktvstub.StubEnv;
import ktvstub.StubServer;
import ktvstub.StubState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A player's album against the stub server: the own album adds, shows and deletes photos; another's is reported. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    private StubServer server;
    private KtvMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubEnv.server();
        signIn("album");
    }

    private void signIn(String name) throws Exception {
        // Outcome.unique(name) is the account name; the activity is built after it, so its login
        // uses this account.
        AccountInfo.signIn(Outcome.unique(name));
        activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login is done once the logged-in player id equals the signed-in account's
                // user id.
                return GlobalUser.getKtvUserId() == AccountInfo.getUserId();
            }
        });
    }

    private AlbumFragment openAlbum(int playerId) {
        Bundle args = new Bundle();
        // AlbumFragment reads the player id under the key "play_id".
        args.putInt("play_id", playerId);
        activity.startFragment(AlbumFragment.class, args, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlbumFragment) top();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    private static Callable<Boolean> countIs(final GridView grid, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == count;
            }
        };
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownAlbumAddsAPhotoFromTheCameraDeletesOneAndOpensOne() throws Exception {
        final int me = GlobalUser.getKtvUserId();
        // One photo is seeded, so the grid must show one cell first and two after the camera
        // photo.
        server.state().addAlbum(me, "/sing_album/first.jpg");
        AlbumFragment album = openAlbum(me);
        final GridView grid = (GridView) album.getView().findViewById(R.id.ktv_zone_album_grid);
        StubEnv.await(countIs(grid, 1));

        // the camera wrote its photo: it is uploaded and added to the album
        addPhotoFromTheCamera(album);
        StubEnv.await(countIs(grid, 2));
        assertEquals(2, server.state().albums(me).size());
        // The uploaded photo must be stored on the server under the album path prefix.
        assertTrue(server.state().albums(me).get(0).url.startsWith("/sing_album/"));

        // a long press deletes the photo after the confirm
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        confirm();
        StubEnv.await(countIs(grid, 1));
        assertEquals(1, server.state().albums(me).size());

        // A plain click on the remaining photo opens its detail page.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof PhotoDetailFragment);
    }

    private void addPhotoFromTheCamera(AlbumFragment album) throws Exception {
        // Writes a 40×30 JPEG; its width of 40 is checked later on the detail page.
        File photo = File.createTempFile("capture", ".jpg");
        BitmapUtil.save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo.getPath(), Bitmap.CompressFormat.JPEG);
        // Sets the static capture path and flag that a camera return would leave, then delivers
        // the result with REQUEST_CAMERA, RESULT_OK and no data.
        ZoneImageCapture.capturePath = photo.getPath();
        ZoneImageCapture.hasCapture = true;
        album.onActivityResult(ZoneImageCapture.REQUEST_CAMERA, Activity.RESULT_OK, null);
    }

    /**
     * Waits for both photos and the first cell's served thumbnail, opens that photo, waits for the
     * served picture, and saves it with a long press.
     */
    private void openAndSaveTheFirstPhoto(final GridView grid) throws Exception {
        StubEnv.await(countIs(grid, 2));
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid has no children until it is laid out, so the cell stays null until
                // then.
                ImageView cell = grid.getChildCount() == 0 ? null
                        : (ImageView) grid.getChildAt(0).findViewById(R.id.ktv_zone_album_item_image);
                return cell != null && cell.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 280
                        && ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight() == 280;
            }
        });
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final ImageView photo = (ImageView) top().getView().findViewById(R.id.photo);
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The full picture must have the captured width of 40, not the thumbnail's 280.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Clears earlier toasts so the wait below matches only the save toast.
        ShadowToast.reset();
        // Only ACTION_DOWN is sent. Idling one second after it lets the long-press timeout fire,
        // which opens the save dialog.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("保存图片成功 ");
            }
        });
        // The toast text after the prefix is the saved path, which must lie under the ktv
        // directory and have content.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("保存图片成功 ".length()));
        assertTrue(saved.getPath().startsWith(KtvPaths.ktvDir + "/"));
        assertTrue(saved.length() > 0);
    }

    /** At xhdpi the loader keeps a 280×280 thumbnail whole (its 110dp placeholder is 220 pixels). */
    @Test
    @Config(qualifiers = "xhdpi")
    public void anUploadedPhotoShowsFromTheImageHostAndItsOwnerAndAnotherPlayerSaveIt() throws Exception {
        final int me = GlobalUser.getKtvUserId();
        AlbumFragment album = openAlbum(me);
        GridView grid = (GridView) album.getView().findViewById(R.id.ktv_zone_album_grid);
        addPhotoFromTheCamera(album);
        StubEnv.await(countIs(grid, 1));
        addPhotoFromTheCamera(album);
        StubEnv.await(countIs(grid, 2));
        // no copy on the device: the picture comes from the server
        new File(ZoneImageCapture.capturePath).delete();
        // The files kept in the ktv_album folder are deleted too; listFiles returns null when the
        // folder is missing, which the loop condition allows.
        File[] kept = new File(KtvPaths.ktvDir, "ktv_album").listFiles();
        for (int i = 0; kept != null && i < kept.length; i++) {
            kept[i].delete();
        }
        openAndSaveTheFirstPhoto(grid);

        // A second account with a fresh activity opens the same player's album, so the save must
        // also work for a visitor.
        signIn("visitor");
        openAndSaveTheFirstPhoto((GridView) openAlbum(me).getView().findViewById(R.id.ktv_zone_album_grid));
    }

    @Test
    public void anotherPlayersPhotoIsReported() throws Exception {
        // A second player is added to the server state with one seeded photo; its album is not the
        // logged-in player's own.
        StubState.PlayerRecord other = server.state().addPlayer(0, Outcome.unique("imei"));
        final StubState.AlbumRecord photo = server.state().addAlbum(other.id, "/sing_album/other.jpg");
        AlbumFragment album = openAlbum(other.id);
        GridView grid = (GridView) album.getView().findViewById(R.id.ktv_zone_album_grid);
        StubEnv.await(countIs(grid, 1));
        // Another player's album hides the add button.
        assertEquals(android.view.View.GONE, album.getView().findViewById(R.id.ktv_zone_album_add).getVisibility());

        // A long press and confirm on another player's photo files a report instead of deleting
        // it. The wait looks for a report carrying this photo's id with kind "album".
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StubState.ReportRecord r : server.state().reports()) {
                    if (r.id == photo.id && "album".equals(r.what)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

