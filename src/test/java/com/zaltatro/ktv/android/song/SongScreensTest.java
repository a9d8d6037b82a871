package com.zaltatro.ktv.android.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.app.KtvMainActivity;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.widget.KtvClearEditText;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.song.activity.SearchSongFragment;
import com.zaltatro.ktv.android.song.activity.SongDetailFragment;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.KtvFilePathUtil;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.ServiceBinding;
import com.zaltatro.proto.sing.song.Songs;

import java.util.concurrent.Callable;

import ktvstub.StubEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongScreensTest {

    private KtvMainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubEnv.server();
        activity = Robolectric.buildActivity(KtvMainActivity.class).setup().get();
        ServiceBinding.bind();
    }

    private Fragment open(Class<? extends Fragment> cls, Bundle args) {
        activity.startFragment(cls, args, false);
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ktv_fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Songs.Song song(int id, String name, String singer, String hash) {
        return Songs.Song.newBuilder().setSongId(id).setSongName(name).setSingerName(singer).setHashKey(hash).build();
    }

    @Test
    public void chooseTabSearchesTheLibraryAndTheWebAndOpensASong() throws Exception {
        View main = open(SongMainFragment.class, null).getView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ktv_song_main_choose).getVisibility());
        main.findViewById(R.id.ktv_song_main_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SearchSongFragment);
        View search = top().getView();
        ((KtvClearEditText) search.findViewById(R.id.ktv_search_song_edit_text)).getEditText().setText("远方");
        search.findViewById(R.id.ktv_btn_search).performClick();

        final ListView own = (ListView) search.findViewById(R.id.ktv_header_list_view);
        final ListView web = ((KtvPullToRefreshListView) search.findViewById(R.id.list_view)).getRefreshableView();
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the web list holds its two header rows before the songs
                return own.getAdapter().getCount() > 0 && web.getAdapter().getCount() > web.getHeaderViewsCount();
            }
        });
        assertEquals("远方的灯", ((Songs.Song) own.getAdapter().getItem(0)).getSongName());
        assertEquals(1, own.getAdapter().getCount());
        assertEquals(1, web.getAdapter().getCount() - web.getHeaderViewsCount());

        own.getOnItemClickListener().onItemClick(own, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SongDetailFragment);
        assertEquals("远方的灯", text(top().getView(), R.id.ktv_song_detail_song_name));
    }

    @Test
    public void downloadedTabListsTheSongsWhoseAccompanimentIsHere() throws Exception {
        SongInfo here = SongInfo.fromSong(song(101, "远方的灯", "林远", "HEREHASH"));
        KtvDataStore.addSong(here);
        FileUtil.ensureDir(KtvPaths.downloadDir, 1);
        FileUtil.writeFile(KtvFilePathUtil.getSongFilePath(here.getFileName()), new byte[2048]);
        KtvDataStore.addSong(SongInfo.fromSong(song(102, "夏夜晚风", "陈晓雨", "GONEHASH")));

        Bundle args = new Bundle();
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
}
