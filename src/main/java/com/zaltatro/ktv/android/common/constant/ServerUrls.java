/*
 * Lazily builds one static map from config-key strings to URL strings the first time a URL is
 * requested, filling it with hard-coded defaults. getUrl is the only public entry point. It is
 * synchronized, so the one-time fill and every later lookup run under the class lock. Some
 * defaults are absolute http addresses. Most are bare paths starting with "/", which are stored
 * and returned exactly as written, with no host added. A key that is missing or maps to an empty
 * value comes back as "" rather than null.
 */
package com.zaltatro.ktv.android.common.constant;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;

import java.util.HashMap;

/**
 * Central store for server api URLs.
 */
public class ServerUrls implements KtvUrlKeys {

    /**
     * Stays null until the first getUrl call, is filled exactly once, and is never cleared or
     * rebuilt afterwards.
     */
    private static HashMap<String, String> urlCache = null;

    /**
     * Returns the configured url for the given key.
     */
    public static synchronized String getUrl(ConfigKey cfgkey) {
        // Must run before the lookup because urlCache is null until then; doing it inside this
        // synchronized method keeps two threads from both building the map.
        ensureLoaded();
        // putUrl never stores a null or empty key, so a lookup with such a key finds nothing and
        // falls through to "".
        String url = urlCache.get(cfgkey.key);
        // Both an unknown key (get returns null) and a key registered with an empty value end up
        // as "", so callers never receive null.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }

    /**
     * Not synchronized itself, so it relies on being reached only through the synchronized getUrl.
     */
    private static void ensureLoaded() {
        if (urlCache == null) {
            // The map is assigned before registerDefaultUrls runs, because putUrl writes straight
            // into urlCache and would fail on null.
            urlCache = new HashMap<String, String>();
            registerDefaultUrls();
        }
    }

    /**
     * Keys that are null or empty are silently skipped; registering the same key twice keeps the
     * later URL, since HashMap.put replaces the old value.
     */
    private static void putUrl(ConfigKey cfgkey, String url) {
        if (!TextUtils.isEmpty(cfgkey.key)) {
            urlCache.put(cfgkey.key, url);
        }
    }

    /**
     * Called once from ensureLoaded; order only matters if two entries share a key, where the last
     * one wins.
     */
    private static void registerDefaultUrls() {
        // ----------- CDN 默认地址 start----------
        putUrl(lyricDefaultUrl, "http://mobilecdn.musicapp.example/new/app/i/krc.php");
        // Accompaniment and opus trackers live on different hosts; both values end in "/" and are
        // returned unchanged.
        putUrl(accompanyTrackerUrl, "http://trackercdn.musicapp.example/i/");
        putUrl(opusTrackerUrl, "http://trackerktv.musicapp.example/i/");

        //歌曲搜索
        putUrl(songSearchUrl, "http://mobilecdn.musicapp.example/api/v3/search/song");


        // Whole-stream and chunked image upload are registered under separate keys so each can be
        // looked up independently.
        putUrl(imageUploadStreamUrl, "http://image.upload.musicapp.example/v2/stream_upload");
        putUrl(imageUploadChunkUrl, "http://image.upload.musicapp.example/v2/stream_upload_chunk");
        putUrl(singerImagePrefixUrl, "http://singerimg.musicapp.example/uploadpic/pass/softhead/");
        // Three image-store prefixes differ only in the numbered host and are kept as separate
        // keys.
        putUrl(otherImagePrefixUrl, "http://s1.imgstore.example/v2");
        putUrl(otherImagePrefix2Url, "http://s2.imgstore.example/v2");
        putUrl(otherImagePrefix3Url, "http://s3.imgstore.example/v2");

        //----------  主站 ktv php ---------started
        putUrl(statsRealtimeUrl, "http://rtmonitor.musicapp.example/seven.html");
        //ums
        putUrl(statsStartUrl, "/postClientData.php");
        // These statistics entries are host-less paths; getUrl hands them back exactly as stored.
        putUrl(statsEventUrl, "/postEvent.php");
        putUrl(statsActivityUrl, "/postActivityLog.php");
        putUrl(umsStatisticsErrorUrl, "/postErrorLog.php");

        //opus
        putUrl(opusUploadUrl, "/upload");

        //user
        putUrl(userLoginUrl, "/user/login");
        putUrl(updatePlayerInfoUrl, "/user/update_playerinfo");
        putUrl(updateAvatarUrl, "/user/update_headimg");
        putUrl(playerInfoUrl, "/cdn/user/get_playerinfo");
        // Versioned endpoints such as "/v02" and "/v03" get their own keys next to the unversioned
        // ones, so both paths stay reachable.
        putUrl(playerInfoV2Url, "/cdn/user/get_playerinfo/v02");
        putUrl(myPlayerInfoUrl, "/user/get_my_playerinfo");
        putUrl(iconInfoUrl, "/cdn/user/get_iconinfo");
        putUrl(searchPlayerUrl, "/cdn/es/searchPlayer");
        putUrl(updatePlayerDetailUrl, "/user/update_playerdetail");
        putUrl(getPlayerDetailUrl, "/cdn/user/get_playerdetail");
        putUrl(getMyDetailUrl, "/user/get_my_playerdetail");

        //相册
        putUrl(photoAddUrl, "/player/add_playerAlbumInfo");
        putUrl(photoDeleteUrl, "/player/delete_playerAlbuminfo");
        putUrl(myPhotoListUrl, "/player/get_login_albumList");
        putUrl(playerPhotoListUrl, "/cdn/player/get_player_albumList");
        putUrl(photoReportUrl, "/photo/report_album");

        //歌词
        putUrl(lyricReportUrl, "/error_lyrics");

        putUrl(getAnchorInfoUrl, "/cdn/fx/get_fx_star_info");


        //作品
        putUrl(opusInfoUrl, "/cdn/opus/get_opusinfo");
        putUrl(opusInfoV2Url, "/cdn/opus/get_opusinfo/v02");
        // Third variant of the opus-info path, selected by its own key rather than by a parameter.
        putUrl(opusInfoV3Url, "/cdn/opus/get_opusinfo/v03");
        putUrl(privateOpusInfoUrl, "/opus/get_privateinfo");
        putUrl(myOpusInfoUrl, "/opus/get_login_opusinfo");
        putUrl(playerOpusListUrl, "/cdn/opus/get_player_opuslist");
        putUrl(playerOpusListV2Url, "/cdn/opus/get_player_opuslist/v02");
        putUrl(myOpusListUrl, "/opus/get_my_opuslist");
        putUrl(addCommentUrl, "/opus/add_comment");
        putUrl(commentListUrl, "/cdn/opus/comment_list");
        // Same base path as commentListUrl plus a "/v02" suffix.
        putUrl(commentListV2Url, "/cdn/opus/comment_list/v02");
        putUrl(forwardCountUrl, "/opus/forward_count");
        putUrl(shareUrl, "/opus/share");
        putUrl(shortUrl, "/short_url");
        putUrl(praiseUrl, "/opus/praise");
        putUrl(praiseListUrl, "/cdn/opus/praiseList");
        putUrl(praiseStatusUrl, "/opus/praiseStatus");
        putUrl(forwardUrl, "/opus/forward");
        putUrl(referralListUrl, "/cdn/opus/get_referral_opus_list");
        putUrl(newOpusListUrl, "/cdn/opus/getNewOpusList");
        putUrl(hotListUrl, "/cdn/opus/get_hot_opus_list");
        putUrl(recordListenUrl, "/opus/recordListen");
        putUrl(deleteOpusUrl, "/opus/del_opus");
        putUrl(reportOpusUrl, "/opus/report_opus");
        putUrl(opusStatusUrl, "/opus/getOpusStatus");
        putUrl(lbsListUrl, "/lbs/get_lbs_opus_list");
        putUrl(opusPraiseFocusUrl, "/opus/get_opus_praise_focus");

        //动态
        putUrl(friendEventListUrl, "/event/friend_event_list");
        putUrl(playerForwardEventUrl, "/event/player_forward_event");

        //推荐明星
        putUrl(starEventUrl, "/cdn/event/star_event_list");

        //关注
        putUrl(focusUrl, "/friend/focus");
        putUrl(focusListUrl, "/cdn/friend/get_focus_list");
        // Versioned focus list; the plain focusListUrl above remains registered too.
        putUrl(focusListV2Url, "/cdn/friend/get_focus_list/v02");
        putUrl(myFocusListUrl, "/friend/get_my_focus_list");
        putUrl(fansListUrl, "/cdn/friend/get_fans_list");
        putUrl(focusStatusUrl, "/friend/getFocusStatus");
        putUrl(reportAssocUrl, "/reportAssociated");
        putUrl(relationReportUrl, "/adviceRelation");
        putUrl(getAssocUrl, "/get_self_associatedInfo");
        putUrl(getFocusUrl, "/getOpenFocusList");
        putUrl(getInviteUrl, "/getOpenInvitateList");
        putUrl(multiFocusUrl, "/multi_focus");
        putUrl(removeAssocUrl, "/disreportAssociated");
        putUrl(batchFocusStatusUrl, "/friend/getBatchFocusStatus");
        putUrl(changeAssocUrl, "/changeAssociated");

        //消息
        putUrl(deleteMyMessageUrl, "/delete/myMessage");
        putUrl(myMessageUrl, "/user/myMessage");
        putUrl(sysMessageUrl, "/cdn/user/sysMessage");
        // A second system-message path that is not under "/cdn", registered as a distinct key from
        // sysMessageUrl.
        putUrl(sysMessageV2Url, "/system/sysMessage");
        putUrl(sendMessageUrl, "/send_message");

        //排行
        putUrl(starTopUrl, "/cdn/star/star_list");
        putUrl(starRecommendUrl, "/cdn/star/top_star");

        //歌手
        putUrl(singerListUrl, "/cdn/singerList");
        putUrl(hotSingerUrl, "/cdn/all_hot_singer_list");
        // Shares the base path of hotSingerUrl, differing only by the "/v02" suffix.
        putUrl(allHotSingerUrl, "/cdn/all_hot_singer_list/v02");
        putUrl(allSingerUrl, "/cdn/sortedSingerList");

        //搜索
        putUrl(scopeUrl, "/cdn/scope");
        putUrl(keywordUrl, "/cdn/keyword");
        putUrl(singerUrl, "/cdn/singer");
        putUrl(specifyUrl, "/cdn/specify");

        //歌曲
        putUrl(songRecordUrl, "/record");
        putUrl(songTopUrl, "/cdn/songTop");//热唱排行榜
        putUrl(singerTopUrl, "/cdn/singerTop");//热门歌手排行
        putUrl(themeCategoryUrl, "/cdn/theme_list");//主题列表
        putUrl(themeSongListUrl, "/cdn/themeSongIndex");//主题歌曲列表
        putUrl(songStatusUrl, "/cdn/get_song_status");//歌曲的状态

        // Registered without a "/cdn" prefix, unlike the song lookups just above it.
        putUrl(genSongIdUrl, "/genSongId");

        //主题录音
        putUrl(themeSongRecordUrl, "/theme/theme_song_record");

        //历史主题
        putUrl(historyThemeUrl, "/cdn/his_theme_list");


        //----------  主站 ktv php ---------end

    }

}
