// The stand-in server for tests and runs of the app: the settings file that points the app at it.
// The app's real server can't be had; ConfigManager reads this file (system property ktv.config or
// the KTV_CONFIG variable) and RequestPackage.getUrl then sends every request here.
package ktvstub;

/**
 * The properties text for ConfigManager: one line per KtvUrlKeys key that ServerUrls registers,
 * with the URL UrlBuilder would build for it, on http://127.0.0.1:PORT instead of the real hosts.
 * Keys ServerUrls has no value for (app.id, ktv.opus.url.listen, ktv.param.*) are left out.
 */
public final class StubConfig {

    // Where UrlBuilder puts a ServerUrls path (KtvPaths.baseUrl, rankUrl, songUrl, relationUrl).
    private static final String SERVER = "/sing7";
    private static final String RANK = "/sing7/rank";
    private static final String SONG = "/sing7/song"; // and ".do" after the path
    private static final String RELATION = "/sing7/relation";
    /** UrlBuilder.buildLogUrl: the path right under the log host. */
    private static final String LOG = "";
    /** ServerUrls holds a whole URL: its path right under this server. */
    private static final String HOST = "";

    /**
     * key, where UrlBuilder puts it, the ServerUrls path (the path part, for HOST). In
     * ServerUrls's order. The builders were read off the request classes
     * (UrlBuilder.build*Url(KtvUrlKeys.x)); for keys no class uses yet the key's name decides
     * (ktv.relation.* -> relation, ktv.song.* -> song, ktv.stats.* -> log), else SERVER.
     */
    private static final String[][] TABLE = {
        {"ktv.lyric.url.default", HOST, "/new/app/i/krc.php"},
        {"ktv.accompany.url.tracker", HOST, "/acc/i/"},
        {"ktv.opus.url.trackerktv", HOST, "/opus/i/"},
        {"ktv.song.url.search", HOST, "/api/v3/search/song"},
        {"ktv.image.url.uploadstream", HOST, "/v2/stream_upload"},
        {"ktv.image.url.uploadchunk", HOST, "/v2/stream_upload_chunk"},
        {"ktv.image.url.singerpre", HOST, "/uploadpic/pass/softhead/"},
        {"ktv.image.url.otherpre", HOST, "/v2"},
        {"local.ktv.image.url.otherpre2", HOST, "/v2"},
        {"local.ktv.image.url.otherpre3", HOST, "/v2"},
        {"ktv.stats.url.realtime", HOST, "/seven.html"},
        {"ktv.stats.url.start", LOG, "/postClientData.php"},
        {"ktv.stats.url.event", LOG, "/postEvent.php"},
        {"ktv.stats.url.activity", LOG, "/postActivityLog.php"},
        {"ktv.ums.statistics.error", LOG, "/postErrorLog.php"},
        {"ktv.opus.url.upload", SERVER, "/upload"},
        {"weibo.api.url", HOST, "/weibo/2"},
        // user
        {"ktv.user.url.login", SERVER, "/user/login"},
        {"ktv.user.url.updateplayerinfo", SERVER, "/user/update_playerinfo"},
        {"ktv.user.url.updateavatar", SERVER, "/user/update_headimg"},
        {"ktv.user.url.playerinfo", SERVER, "/cdn/user/get_playerinfo"},
        {"ktv.user.url.playerinfov2", SERVER, "/cdn/user/get_playerinfo/v02"},
        {"ktv.user.url.myplayerinfo", SERVER, "/user/get_my_playerinfo"},
        {"ktv.user.url.iconinfo", SERVER, "/cdn/user/get_iconinfo"},
        {"ktv.relation.url.searchplayer", RELATION, "/cdn/es/searchPlayer"},
        {"ktv.user.url.updateplayerdetail", SERVER, "/user/update_playerdetail"},
        {"ktv.user.url.getplayerdetail", SERVER, "/cdn/user/get_playerdetail"},
        {"ktv.user.url.getmydetail", SERVER, "/user/get_my_playerdetail"},
        // album
        {"ktv.photo.url.add", SERVER, "/player/add_playerAlbumInfo"},
        {"ktv.photo.url.delete", SERVER, "/player/delete_playerAlbuminfo"},
        {"ktv.photo.url.mylist", SERVER, "/player/get_login_albumList"},
        {"ktv.photo.url.playerlist", SERVER, "/cdn/player/get_player_albumList"},
        {"ktv.photo.url.report", SERVER, "/photo/report_album"},
        {"ktv.lyric.url.report", SERVER, "/error_lyrics"},
        {"ktv.star.url.getanchorinfo", SERVER, "/cdn/fx/get_fx_star_info"},
        // opus
        {"ktv.opus.url.opusinfo", SERVER, "/cdn/opus/get_opusinfo"},
        {"ktv.opus.url.opusinfov2", SERVER, "/cdn/opus/get_opusinfo/v02"},
        {"ktv.opus.url.opusinfov3", SERVER, "/cdn/opus/get_opusinfo/v03"},
        {"ktv.opus.url.privateinfo", SERVER, "/opus/get_privateinfo"},
        {"ktv.opus.url.myopusinfo", SERVER, "/opus/get_login_opusinfo"},
        {"ktv.opus.url.playeropuslist", SERVER, "/cdn/opus/get_player_opuslist"},
        {"ktv.opus.url.playeropuslistv2", SERVER, "/cdn/opus/get_player_opuslist/v02"},
        {"ktv.opus.url.myopuslist", SERVER, "/opus/get_my_opuslist"},
        {"ktv.opus.url.addcomment", SERVER, "/opus/add_comment"},
        {"ktv.opus.url.commentlist", SERVER, "/cdn/opus/comment_list"},
        {"ktv.opus.url.commentlistv2", SERVER, "/cdn/opus/comment_list/v02"},
        {"ktv.opus.url.forwardcount", SERVER, "/opus/forward_count"},
        {"ktv.opus.url.share", SERVER, "/opus/share"},
        {"ktv.share.url.short", SERVER, "/short_url"},
        {"ktv.opus.url.praise", SERVER, "/opus/praise"},
        {"ktv.opus.url.praiselist", SERVER, "/cdn/opus/praiseList"},
        {"ktv.opus.url.praisestatus", SERVER, "/opus/praiseStatus"},
        {"ktv.opus.url.forward", SERVER, "/opus/forward"},
        {"ktv.opus.url.referrallist", SERVER, "/cdn/opus/get_referral_opus_list"},
        {"ktv.opus.url.newopuslist", RANK, "/cdn/opus/getNewOpusList"},
        {"ktv.opus.url.hotlist", SERVER, "/cdn/opus/get_hot_opus_list"},
        {"ktv.opus.url.recordlisten", SERVER, "/opus/recordListen"},
        {"ktv.opus.url.delopus", SERVER, "/opus/del_opus"},
        {"ktv.opus.url.reportopus", SERVER, "/opus/report_opus"},
        {"ktv.opus.url.opusstatus", SERVER, "/opus/getOpusStatus"},
        {"ktv.opus.url.lbslist", RANK, "/lbs/get_lbs_opus_list"},
        {"local.opus.url.get.opus.praise.focus", SERVER, "/opus/get_opus_praise_focus"},
        // events
        {"ktv.friend.url.eventlist", SERVER, "/event/friend_event_list"},
        {"ktv.opus.url.playerforwardevent", SERVER, "/event/player_forward_event"},
        {"ktv.star.url.event", SERVER, "/cdn/event/star_event_list"},
        // follows and friends
        {"ktv.friend.url.focus", SERVER, "/friend/focus"},
        {"ktv.friend.url.focuslist", SERVER, "/cdn/friend/get_focus_list"},
        {"ktv.friend.url.focuslistv2", SERVER, "/cdn/friend/get_focus_list/v02"},
        {"ktv.friend.url.myfocuslist", SERVER, "/friend/get_my_focus_list"},
        {"ktv.friend.url.fanslist", SERVER, "/cdn/friend/get_fans_list"},
        {"ktv.friend.url.focusstatus", SERVER, "/friend/getFocusStatus"},
        {"ktv.relation.url.reportassoc", RELATION, "/reportAssociated"},
        {"ktv.relation.url.report", RELATION, "/adviceRelation"},
        {"ktv.relation.url.getassoc", RELATION, "/get_self_associatedInfo"},
        {"ktv.relation.url.getfocus", RELATION, "/getOpenFocusList"},
        {"ktv.relation.url.getinvite", RELATION, "/getOpenInvitateList"},
        {"local.friend.url.multi.focus", SERVER, "/multi_focus"},
        {"ktv.relation.url.removeassoc", RELATION, "/disreportAssociated"},
        {"local.friend.url.get.batch.focus.status", SERVER, "/friend/getBatchFocusStatus"},
        {"ktv.relation.url.changeassoc", RELATION, "/changeAssociated"},
        // messages
        {"ktv.message.url.delmy", SERVER, "/delete/myMessage"},
        {"ktv.message.url.my", SERVER, "/user/myMessage"},
        {"ktv.message.url.sys", SERVER, "/cdn/user/sysMessage"},
        {"ktv.message.url.sysv2", SERVER, "/system/sysMessage"},
        {"ktv.message.url.send", SERVER, "/send_message"},
        // stars
        {"ktv.star.url.top", SERVER, "/cdn/star/star_list"},
        {"ktv.star.url.recommend", SERVER, "/cdn/star/top_star"},
        // singers, search, songs, themes
        {"ktv.song.url.singerlist", SONG, "/cdn/singerList"},
        {"ktv.song.url.hotsinger", SONG, "/cdn/all_hot_singer_list"},
        {"ktv.song.url.allhotsinger", SONG, "/cdn/all_hot_singer_list/v02"},
        {"ktv.song.url.allsinger", SONG, "/cdn/sortedSingerList"},
        {"ktv.song.url.scope", SONG, "/cdn/scope"},
        {"ktv.song.url.keyword", SONG, "/cdn/keyword"},
        {"ktv.song.url.singer", SONG, "/cdn/singer"},
        {"ktv.song.url.specify", SONG, "/cdn/specify"},
        {"ktv.song.url.record", SONG, "/record"},
        {"ktv.song.url.top", SONG, "/cdn/songTop"},
        {"ktv.singer.url.top", SONG, "/cdn/singerTop"},
        {"ktv.theme.url.category", SONG, "/cdn/theme_list"},
        {"ktv.theme.url.songlist", SONG, "/cdn/themeSongIndex"},
        {"ktv.song.url.status", SONG, "/cdn/get_song_status"},
        {"ktv.song.url.gensongid", SONG, "/genSongId"},
        {"ktv.theme.url.songrecord", SONG, "/theme/theme_song_record"},
        {"ktv.song.url.historytheme", SONG, "/cdn/his_theme_list"},
    };

    private StubConfig() {
    }

    /** The path (from the leading slash) this server is reached on for the key, or null. */
    public static String path(String key) {
        for (String[] row : TABLE) {
            if (row[0].equals(key)) {
                return row[1] + row[2] + (SONG.equals(row[1]) ? ".do" : "");
            }
        }
        return null;
    }

    /** The properties text, every URL on http://127.0.0.1:port. */
    public static String text(int port) {
        StringBuilder sb = new StringBuilder();
        sb.append("# The stand-in server's settings for the app (ConfigManager): every server URL\n");
        sb.append("# points at the stub server on 127.0.0.1:").append(port).append(".\n");
        sb.append("# Written by ktvstub.StubServer.writeConfig; start the server with\n");
        sb.append("# ktvstub.StubServer ").append(port).append(".\n");
        for (String[] row : TABLE) {
            sb.append(row[0]).append("=http://127.0.0.1:").append(port).append(path(row[0])).append('\n');
        }
        return sb.toString();
    }
}
