/*
 * Drives the song screens inside KtvMainActivity: search, the downloaded and records tabs, song
 * detail, the singer list and file deletion. setUp takes the stub server, builds the activity and
 * binds the service. open and songsPage reach a screen either by starting a fragment directly or
 * by clicking through the main window, and top reads whichever fragment currently sits in the
 * fragment container. Each navigation idles the main looper so the fragment transaction has run
 * before top looks. Tests seed KtvDataStore and files under KtvPaths themselves, then check list
 * adapters and files.
 */
package com.zaltatro.ktv.android.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.download.KtvDownloadManager;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.widget.KtvClearEditText;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.singer.activity.SingerChineseHotFragment;
import com.zaltatro.ktv.android.song.SongLyricHelper;
import com.zaltatro.ktv.android.song.activity.SearchSongFragment;
import com.zaltatro.ktv.android.song.activity.SongDetailFragment;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.KtvFilePathUtil;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.ServiceBinding;
import com.zaltatro.proto.sing.song.Songs;

import java.io.File;
import java.util.concurrent.Callable;

import ktvstub.SongCatalogue;
import ktvstub.StubEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SongScreensTest {

    private KtvMainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubEnv.server();
        activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
    }

    /**
     * Starts the fragment with the given arguments and returns the container's top fragment, which
     * is the new one only after the idle.
     */
    private Fragment open(Class<? extends Fragment> cls, Bundle args) {
        activity.startFragment(cls, args, false);
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    /** The songs page from the launcher's main window, on the tab of this tab button (0: none). */
    private View songsPage(int tabId) {
        activity.findViewById(R.id.ktv_main_songs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (tabId != 0) {
            top().getView().findViewById(tabId).performClick();
        }
        return top().getView();
    }

    /**
     * File.length is zero for a missing file as well as an empty one, so this waits until the file
     * exists and has some content.
     */
    private static Callable<Boolean> exists(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(path).length() > 0;
            }
        };
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the minimal protobuf Song the screens need: id, name, singer and hash key.
     */
    private static Songs.Song song(int id, String name, String singer, String hash) {
        return Songs.Song.newBuilder().setSongId(id).setSongName(name).setSingerName(singer).setHashKey(hash).build();
    }

    @Test
    public void chooseTabSearchesTheLibraryAndTheWebAndOpensASong() throws Exception {
        // With no arguments the main page opens on its choose section.
        View main = open(SongMainFragment.class, null).getView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ktv_song_main_choose).getVisibility());
        main.findViewById(R.id.ktv_song_main_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SearchSongFragment);
        View search = top().getView();
        ((KtvClearEditText) search.findViewById(R.id.ktv_search_song_edit_text)).getEditText().setText("远方");
        // The test expects one library match and one web match for this query.
        search.findViewById(R.id.ktv_btn_search).performClick();

        final ListView own = (ListView) search.findViewById(R.id.ktv_header_list_view);
        final ListView web = ((KtvPullToRefreshListView) search.findViewById(R.id.list_view)).getRefreshableView();
        // Both lists fill asynchronously, so the wait needs both to hold at least one song row.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the web list holds its two header rows before the songs
                return own.getAdapter().getCount() > 0 && web.getAdapter().getCount() > web.getHeaderViewsCount();
            }
        });
        assertEquals("远方的灯", ((Songs.Song) own.getAdapter().getItem(0)).getSongName());
        assertEquals(1, own.getAdapter().getCount());
        // The web adapter count includes its header rows; for example, a count of 3 with 2 headers
        // leaves one song.
        assertEquals(1, web.getAdapter().getCount() - web.getHeaderViewsCount());

        // Calls the click listener directly with position 0 and no row view.
        own.getOnItemClickListener().onItemClick(own, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SongDetailFragment);
        assertEquals("远方的灯", text(top().getView(), R.id.ktv_song_detail_song_name));
    }

    @Test
    public void downloadedTabListsTheSongsWhoseAccompanimentIsHere() throws Exception {
        // Both songs are stored, but only the first gets a 2048-byte accompaniment file at its
        // song file path, so the downloaded tab must list only that one.
        SongInfo here = SongInfo.fromSong(song(101, "远方的灯", "林远", "HEREHASH"));
        KtvDataStore.addSong(here);
        FileUtil.ensureDir(KtvPaths.downloadDir, 1);
        FileUtil.writeFile(KtvFilePathUtil.getSongFilePath(here.getFileName()), new byte[2048]);
        KtvDataStore.addSong(SongInfo.fromSong(song(102, "夏夜晚风", "陈晓雨", "GONEHASH")));

        Bundle args = new Bundle();
        // Tab key 1 opens the downloaded tab, where the choose section is hidden.
        args.putInt(KtvIntent.songMainTabKey, 1);
        View main = open(SongMainFragment.class, args).getView();

        assertEquals(View.GONE, main.findViewById(R.id.ktv_song_main_choose).getVisibility());
        ListView list = (ListView) main.findViewById(R.id.ktv_song_main_downloaded_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(101, ((SongInfo) list.getAdapter().getItem(0)).getSongId());
    }

    @Test
    public void songDetailShowsTheSongAndItsSinger() {
        View detail = open(SongDetailFragment.class,
                SongDetailFragment.createArguments(song(105, "海边小镇", "周南", "BD81A2317E13040E96BE68D466A6A621"))).getView();
        assertEquals("海边小镇", text(detail, R.id.ktv_common_title_text));
        assertEquals("海边小镇", text(detail, R.id.ktv_song_detail_song_name));
        assertEquals("周南", text(detail, R.id.ktv_song_detail_singer_name));
    }

    @Test
    public void singerListShowsItsTitleAndBackClosesIt() {
        // songsPage(0) stays on the page's first tab. The female singer button opens the singer
        // list, and the title back button must return to SongMainFragment.
        songsPage(0).findViewById(R.id.ktv_song_main_singer_female).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SingerChineseHotFragment);
        assertEquals("华语女歌手", text(top().getView(), R.id.ktv_common_title_text));
        top().getView().findViewById(R.id.ktv_common_title_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SongMainFragment);
    }

    @Test
    public void longPressOnASavedTakeDeletesItOnlyWhenConfirmed() {
        // nanoTime keeps the take's path distinct from earlier takes in the same record directory.
        String take = KtvPaths.recordDir + System.nanoTime() + ".m4a";
        FileUtil.ensureDir(KtvPaths.recordDir, 1);
        FileUtil.writeFile(take, new byte[1600]);
        KtvDataStore.saveRecord(1, take, 100, 0, 50, 50, 1f, 1f, 0, 0, SongInfo.fromSong(song(101, "远方的灯", "林远", "HASH")));
        ListView list = (ListView) songsPage(R.id.ktv_song_main_tab_records).findViewById(R.id.ktv_song_main_record_list);
        // Counting before the long presses lets earlier records stay in the list without breaking
        // the checks.
        int rows = list.getAdapter().getCount();
        int row = 0; // newest first

        // The negative button must leave both the file and the row in place.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(take).exists());
        assertEquals(rows, list.getAdapter().getCount());

        // The positive button must remove the file, its stored record and its row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(take).exists());
        assertNull(KtvDataStore.findLocalSong(activity, take));
        assertEquals(rows - 1, list.getAdapter().getCount());
    }

    @Test
    public void deletingADownloadedAccompanimentDeletesItsLyric() throws Exception {
        // The catalogue record supplies the name, singer, duration and hash that the download and
        // the lyric load need.
        SongCatalogue.SongRecord record = SongCatalogue.load().songs.get(106);
        Songs.Song song = Songs.Song.newBuilder().setSongId(record.id).setSongName(record.name)
                .setSingerName(record.singer.name).setPlayTime(record.duration).setHashKey(record.hash).build();
        SongInfo info = SongInfo.fromSong(song);
        KtvDataStore.addSong(info);
        // Both downloads run asynchronously; the test waits until both files have content before
        // opening the tab.
        KtvDownloadManager.getInstance(activity).download(info);
        SongLyricHelper.loadLyric(activity, record.singer.name, record.name, record.duration, record.hash, null);
        String accompaniment = KtvFilePathUtil.getSongFilePath(info.getFileName());
        String lyric = SongLyricHelper.getLyricPath(record.hash);
        StubEnv.await(exists(accompaniment));
        StubEnv.await(exists(lyric));

        ListView list = (ListView) songsPage(R.id.ktv_song_main_tab_downloaded).findViewById(R.id.ktv_song_main_downloaded_list);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a fresh row for position 0 and its delete button is clicked. The file
        // checks follow with no looper idle, so the handler must delete both files before
        // performClick returns.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ktv_download_song_delete).performClick();
        assertFalse(new File(accompaniment).exists());
        assertFalse(new File(lyric).exists());
    }
}
