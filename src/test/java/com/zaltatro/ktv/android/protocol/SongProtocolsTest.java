/*
 * Exercises the song, singer, theme, lyric, short-URL and statistics request classes against the
 * stub server under Robolectric, one request at a time. Each request gets a callback from
 * callback(), a dynamic proxy that puts its first argument, or a "failed: " text, into the shared
 * value slot. await() then polls through StubEnv until the slot is filled and empties it, so the
 * next request starts from null. Direct HTTP checks on the stub's accompaniment and short-URL
 * pages go through get(). The lyric and statistics tests poll their own conditions instead of the
 * slot.
 */
package com.zaltatro.ktv.android.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.protocol.keyword.SongKeywordProtocol;
import com.zaltatro.ktv.android.protocol.search.SearchSongProtocol;
import com.zaltatro.ktv.android.protocol.search.entity.SearchSongItem;
import com.zaltatro.ktv.android.protocol.singer.HotSingerProtocol;
import com.zaltatro.ktv.android.protocol.singer.SortedSingerProtocol;
import com.zaltatro.ktv.android.protocol.song.SongInfoProtocol;
import com.zaltatro.ktv.android.request.shorturl.ShortUrlProtocol;
import com.zaltatro.ktv.android.request.shorturl.entity.ShortUrlEntity;
import com.zaltatro.ktv.android.song.SongLyricHelper;
import com.zaltatro.ktv.android.song2.HistoryThemeRequest;
import com.zaltatro.ktv.android.song2.RecordPlaySongRequest;
import com.zaltatro.ktv.android.song2.SongStatusRequest;
import com.zaltatro.ktv.android.song2.ThemeListRequest;
import com.zaltatro.ktv.android.song2.ThemeSongIndexRequest;
import com.zaltatro.ktv.android.song2.ThemeSongRecordRequest;
import com.zaltatro.ktv.android.song2.TopSongListRequest;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.proto.sing.song.Newsongs;
import com.zaltatro.proto.sing.song.Songs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ktvstub.SongEndpoints;
import ktvstub.StubEnv;
import ktvstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The song, singer, theme, lyric, short-URL and statistics requests against the stub server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SongProtocolsTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The server handle is kept for its base URL and its SongEndpoints
        // counters, and every request class is built with the Robolectric application as its
        // context.
        server = StubEnv.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The single answer slot shared by callback() and await(); null means no answer yet. Each
     * request must be awaited before the next one is sent, or a later answer would overwrite an
     * earlier one.
     */
    private final AtomicReference<Object> value = new AtomicReference<Object>();

    /** A callback of the type that keeps the data it gets, or "failed: message". */
    private <C> C callback(Class<C> type) {
        // The proxy implements only the given interface, and any call to it, whatever the method,
        // counts as the end of the request.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // onSuccess stores its first argument unchanged. Any other method name stores
                // "failed: " plus its first argument, so a failure later appears as a String where
                // the test expected a response type.
                value.set(method.getName().equals("onSuccess") ? args[0] : "failed: " + args[0]);
                return null;
            }
        }));
    }

    /** Waits for the answer to the last request and takes it. */
    @SuppressWarnings("unchecked")
    private <R> R await() throws Exception {
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.get() != null;
            }
        });
        // getAndSet(null) hands over the answer and clears the slot in one step. The unchecked
        // cast lets the caller's variable type decide, so a wrong type fails where the result is
        // assigned.
        return (R) value.getAndSet(null);
    }

    /**
     * Keeps list order, so the assertions check both which songs matched and the order they came
     * in.
     */
    private static List<String> names(List<Songs.Song> songs) {
        List<String> names = new ArrayList<String>();
        for (Songs.Song s : songs) {
            names.add(s.getSongName());
        }
        return names;
    }

    @Test
    public void keywordSearchFindsCatalogueSongsByNameOrSingerAndEmptyKeywordFindsNone() throws Exception {
        // The expected list fixes the order of the two matches, and the pager echoes the requested
        // page 1.
        new SongKeywordProtocol(context).request("lantern", 1, callback(SongKeywordProtocol.SongKeywordCallback.class));
        Songs.RespSongKeyword found = await();
        assertEquals(Arrays.asList("Quiet Harbor", "Lantern Light"), names(found.getSongPager().getSongList()));
        assertEquals(1, found.getSongPager().getSongPage());

        // An empty keyword still gets a normal answer, with a pager holding no songs rather than a
        // failure.
        new SongKeywordProtocol(context).request("", 1, callback(SongKeywordProtocol.SongKeywordCallback.class));
        Songs.RespSongKeyword none = await();
        assertEquals(0, none.getSongPager().getSongCount());

        // The web search is sent with page 1 and page size 20. Its answer is a plain list of
        // items, and the class's static searchState reads 1 after this search.
        new SearchSongProtocol(context).search("晓雨", 1, 20, callback(SearchSongProtocol.SearchCallback.class));
        List<SearchSongItem> web = await();
        assertEquals(2, web.size());
        assertEquals("夏夜晚风", web.get(0).songName);
        assertEquals("陈晓雨", web.get(0).singerName);
        assertEquals(1, SearchSongProtocol.searchState);
    }

    @Test
    public void themesHistoryAndThemeSongsOrderedByThemeRecords() throws Exception {
        new ThemeListRequest(context).queryThemeList(callback(ThemeListRequest.ThemeListCallback.class));
        List<Newsongs.ThemeInfo> themes = await();
        assertEquals(3, themes.size());

        // History themes come two to a page: page 0 holds two themes and page 1 begins with the
        // next one.
        new HistoryThemeRequest(context).queryHistoryThemes(2, 0, callback(HistoryThemeRequest.HistoryThemeCallback.class));
        Newsongs.RespHisTheme first = await();
        assertEquals("旅行", first.getThemeInfo(0).getThemeName());
        assertEquals(2, first.getThemeInfoCount());
        new HistoryThemeRequest(context).queryHistoryThemes(2, 1, callback(HistoryThemeRequest.HistoryThemeCallback.class));
        Newsongs.RespHisTheme second = await();
        assertEquals("毕业季", second.getThemeInfo(0).getThemeName());

        // The record is awaited before the index query, so the song order returned for theme 2
        // already counts it.
        new ThemeSongRecordRequest(context).recordThemeSong(107, 2, callback(ThemeSongRecordRequest.ThemeSongRecordCallback.class));
        await();
        new ThemeSongIndexRequest(context).queryThemeSongs(2, 50, 0, callback(ThemeSongIndexRequest.ThemeSongIndexCallback.class));
        Newsongs.RespThemeSongIndex songs = await();
        assertEquals(Arrays.asList("Quiet Harbor", "夏夜晚风", "雨后彩虹", "Blue Morning"), names(songs.getSongListList()));
    }

    @Test
    public void singersOfATypeByLetterWithHotOnes() throws Exception {
        // Each letter group contributes its letter and its first singer, so the expected list
        // fixes both which letters appear and the first name under each.
        new SortedSingerProtocol(context).request(Songs.SingerType.FEMALE, callback(SortedSingerProtocol.SortedSingerCallback.class));
        Songs.LetterSingerList sorted = await();
        List<String> letters = new ArrayList<String>();
        for (Songs.LetterSinger l : sorted.getLetterSingerListList()) {
            letters.add(l.getLetter() + ":" + l.getSingers(0).getSingerName());
        }
        assertEquals(Arrays.asList("C:陈晓雨", "H:Haruka Mori", "M:Mina Park"), letters);

        // The hot list for groups holds one hot singer and also carries two letter groups of its
        // own.
        new HotSingerProtocol(context).request(Songs.SingerType.GROUP, callback(HotSingerProtocol.HotSingerCallback.class));
        Songs.HotSingerList hot = await();
        assertEquals(1, hot.getHotSingerCount());
        assertEquals("The Lanterns", hot.getHotSinger(0).getSingerName());
        assertEquals(2, hot.getLetterSingerListCount());
    }

    @Test
    public void songDetailStatusAccompanimentAndTopSongsByPlays() throws Exception {
        // The song is looked up by hash alone with id 0. The answer's id, singer and 30000 ms play
        // time are reused for the accompaniment check below.
        new SongInfoProtocol(context).request(0, "e4f7608fc349b771f69298d35a550ba8", callback(SongInfoProtocol.Callback.class));
        Songs.RespSongSpecify detail = await();
        assertEquals(106, detail.getSong().getSongId());
        assertEquals("Mina Park", detail.getSong().getSingerName());
        assertEquals(30000, detail.getSong().getPlayTime());

        // Status is asked per song id: 112 answers 0, and 106, the song fetched above, answers 1.
        new SongStatusRequest(context).querySongStatus(112, callback(SongStatusRequest.SongStatusCallback.class));
        assertEquals(0, ((Newsongs.RespSongStatus) await()).getStatus());
        new SongStatusRequest(context).querySongStatus(106, callback(SongStatusRequest.SongStatusCallback.class));
        assertEquals(1, ((Newsongs.RespSongStatus) await()).getStatus());
        // Fetched straight over HTTP, using the hash from the detail answer.
        byte[] wav = get(server.baseUrl() + "/acc/i/" + detail.getSong().getHashKey());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Expected size is a 44-byte header plus 8 bytes per millisecond of play time: 44 + 30000
        // * 8 = 240044 bytes.
        assertEquals(44 + 30000 * 8, wav.length);
        // A different hash on the same path gets a 404.
        URL offShelf = new URL(server.baseUrl() + "/acc/i/83A4F812428F1A1D3F6AEEA1D5770496");
        assertEquals(404, ((HttpURLConnection) offShelf.openConnection()).getResponseCode());

        // Two plays of song 110 are recorded. Each one is awaited so both reach the server before
        // the top list is read.
        for (int i = 0; i < 2; i++) {
            new RecordPlaySongRequest(context).recordPlaySong(110, 1008, callback(RecordPlaySongRequest.RecordPlaySongCallback.class));
            await();
        }
        new TopSongListRequest(context).queryTopSongs(callback(TopSongListRequest.TopSongListCallback.class));
        Newsongs.RespSongTopList top = await();
        assertEquals("Northbound Train", top.getSongList(0).getSongName());
        // Checks both the top list's leader and one catalogue song that must not appear in it.
        assertTrue(!names(top.getSongListList()).contains("旧时光"));
    }

    @Test
    public void lyricOfACatalogueSongIsSavedAndAnUnknownSongHasNone() throws Exception {
        // The lyric file is written under krcDir, so the folder has to exist before loadLyric
        // runs.
        new File(KtvPaths.krcDir).mkdirs();
        final AtomicReference<String> result = new AtomicReference<String>();
        SongLyricHelper.LyricCallback callback = new SongLyricHelper.LyricCallback() {
            @Override
            public void onLyricLoaded(String lyricPath) {
                result.set(lyricPath);
            }

            @Override
            public void onError() {
                result.set("error");
            }
        };
        // Shared by both loads. result must be reset to null between them, or the second wait
        // would pass at once on the first answer.
        Callable<Boolean> done = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        };
        // Singer, title and 30000 ms play time match the catalogue song from the detail test. On
        // success the callback receives the saved file's path, which is read back as UTF-8.
        SongLyricHelper.loadLyric(context, "Mina Park", "Blue Morning", 30000, "E4F7608FC349B771F69298D35A550BA8", callback);
        StubEnv.await(done);
        String lyric = new String(FileUtil.readFileBytes(result.get()), "UTF-8");
        // The text opens with title, artist and total tags. Each line holds a [start,duration]
        // pair followed by <offset,duration> word timings, here 1750 + 1750 = 3500 ms for the two
        // words.
        assertTrue(lyric, lyric.startsWith("[ti:Blue Morning]\n[ar:Mina Park]\n[total:30000]\n"));
        assertTrue(lyric, lyric.contains("\n[2000,3500]<0,1750>Blue <1750,1750>Morning\n"));

        result.set(null);
        // A singer, title and hash the catalogue does not know end in onError, not in a lyric
        // path.
        SongLyricHelper.loadLyric(context, "Nobody", "No Song", 30000, "0123456789ABCDEF0123456789ABCDEF", callback);
        StubEnv.await(done);
        assertEquals("error", result.get());
    }

    @Test
    public void shortUrlResolvesToTheLongOne() throws Exception {
        // The long URL carries a query and a raw space, and the check below expects it back
        // unchanged inside the resolved page.
        String longUrl = "http://share.example/web/cdn/opus/listen?opusId=42&x=a b";
        new ShortUrlProtocol(context).request(longUrl, callback(ShortUrlProtocol.Callback.class));
        ShortUrlEntity first = await();
        assertTrue(first.url, first.url.startsWith(server.baseUrl() + "/s/"));
        // A second request for the same long URL must return the same short URL, not a new one.
        new ShortUrlProtocol(context).request(longUrl, callback(ShortUrlProtocol.Callback.class));
        assertEquals(first.url, ((ShortUrlEntity) await()).url);
        // Fetching the short URL gives a page whose text holds url= followed by the exact long URL
        // and a closing quote.
        assertTrue(new String(get(first.url), "UTF-8").contains("url=" + longUrl + "\""));
    }

    @Test
    public void statisticsPostsAreCounted() throws Exception {
        // Counters are read through SongEndpoints built over the same server.
        final SongEndpoints songs = SongEndpoints.of(server);
        // One event with a value and one without both count under the same name, hence the
        // expected count of 2.
        KtvStatistics.onEvent(context, "ktv_test_counted", "1");
        KtvStatistics.onEvent(context, "ktv_test_counted");
        StatisticsReporter.reportSuccess(context, 10022);
        // Polls until both counters reach their values rather than asserting right after the
        // calls.
        StubEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return songs.eventCount("ktv_test_counted") == 2 && songs.realtimeCount(10022, 1) == 1;
            }
        });
    }

    /**
     * Reads a whole GET body in 8192-byte chunks. The loop stops when read returns -1 at end of
     * stream, and the stream is closed after the full read.
     */
    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
