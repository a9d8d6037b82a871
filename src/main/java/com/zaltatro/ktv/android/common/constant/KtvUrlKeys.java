/*
 * Declares the ConfigKey names under which each server endpoint's path segment is stored. Callers
 * pass a key to one of UrlBuilder's build methods, which resolves the segment through
 * ServerUrls.getUrl and joins it onto a KtvPaths base URL. The Java field name is only a handle;
 * the string passed to ConfigKey is what gets looked up. Grouping comments do not decide which
 * base a key is joined to, because the builder the caller chooses does.
 */
package com.zaltatro.ktv.android.common.constant;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;

/**
 * Interface fields are implicitly public static final, so each ConfigKey is created once when the
 * interface initializes and shared by all users. Extending ConfigKeys also makes the parent's
 * constants reachable through this name.
 */
public interface KtvUrlKeys extends ConfigKeys {

    // 基础信息
    ConfigKey lyricDefaultUrl = new ConfigKey("ktv.lyric.url.default");
    /**
     * The opus tracker key string ends in "trackerktv", not "tracker". Any rename must keep the
     * exact string.
     */
    ConfigKey accompanyTrackerUrl = new ConfigKey("ktv.accompany.url.tracker");
    ConfigKey opusTrackerUrl = new ConfigKey("ktv.opus.url.trackerktv");
    ConfigKey songSearchUrl = new ConfigKey("ktv.song.url.search");

    ConfigKey imageUploadStreamUrl = new ConfigKey("ktv.image.url.uploadstream");
    ConfigKey imageUploadChunkUrl = new ConfigKey("ktv.image.url.uploadchunk");
    ConfigKey singerImagePrefixUrl = new ConfigKey("ktv.image.url.singerpre");
    ConfigKey otherImagePrefixUrl = new ConfigKey("ktv.image.url.otherpre");

    /**
     * These two key strings start with local. rather than ktv., unlike the other image keys.
     * Renaming the field does not change the string looked up.
     */
    ConfigKey otherImagePrefix2Url = new ConfigKey("local.ktv.image.url.otherpre2");
    ConfigKey otherImagePrefix3Url = new ConfigKey("local.ktv.image.url.otherpre3");

    /**
     * The four stats keys share the ktv.stats.url. prefix and differ only in the last segment.
     * Each is resolved separately.
     */
    ConfigKey statsRealtimeUrl = new ConfigKey("ktv.stats.url.realtime");
    ConfigKey statsStartUrl = new ConfigKey("ktv.stats.url.start");
    ConfigKey statsEventUrl = new ConfigKey("ktv.stats.url.event");
    ConfigKey statsActivityUrl = new ConfigKey("ktv.stats.url.activity");

    ConfigKey umsStatisticsErrorUrl = new ConfigKey("ktv.ums.statistics.error");

    /**
     * These two are named as parameters, not URLs. If one is read through
     * ConfigUtil.readIntConfig, a stored zero falls back to the caller's default.
     */
    ConfigKey friendUpdateTimeParam = new ConfigKey("ktv.param.friendupdatetime");
    ConfigKey reportFriendSizeParam = new ConfigKey("ktv.param.reportfriendsize");
    /**
     * The upload key sits among the base keys, but its string uses the ktv.opus. prefix like the
     * opus group below.
     */
    ConfigKey opusUploadUrl = new ConfigKey("ktv.opus.url.upload");

    // 玩家
    ConfigKey userLoginUrl = new ConfigKey("ktv.user.url.login");
    ConfigKey updatePlayerInfoUrl = new ConfigKey("ktv.user.url.updateplayerinfo");
    ConfigKey updateAvatarUrl = new ConfigKey("ktv.user.url.updateavatar");

    ConfigKey playerInfoUrl = new ConfigKey("ktv.user.url.playerinfo");
    /**
     * The versioned keys (V2, V3) are separate entries beside the originals and each is resolved
     * on its own, so switching an endpoint version means changing which field the caller passes.
     */
    ConfigKey playerInfoV2Url = new ConfigKey("ktv.user.url.playerinfov2");
    ConfigKey myPlayerInfoUrl = new ConfigKey("ktv.user.url.myplayerinfo");
    ConfigKey iconInfoUrl = new ConfigKey("ktv.user.url.iconinfo");
    /**
     * Its key string is under ktv.relation although it is grouped with player keys. Which base it
     * lands on depends on whether the caller uses buildRelationUrl or another builder.
     */
    ConfigKey searchPlayerUrl = new ConfigKey("ktv.relation.url.searchplayer");

    ConfigKey updatePlayerDetailUrl = new ConfigKey("ktv.user.url.updateplayerdetail");
    ConfigKey getPlayerDetailUrl = new ConfigKey("ktv.user.url.getplayerdetail");
    ConfigKey getMyDetailUrl = new ConfigKey("ktv.user.url.getmydetail");

    ConfigKey photoAddUrl = new ConfigKey("ktv.photo.url.add");
    ConfigKey photoDeleteUrl = new ConfigKey("ktv.photo.url.delete");
    ConfigKey myPhotoListUrl = new ConfigKey("ktv.photo.url.mylist");
    ConfigKey playerPhotoListUrl = new ConfigKey("ktv.photo.url.playerlist");
    ConfigKey photoReportUrl = new ConfigKey("ktv.photo.url.report");

    ConfigKey lyricReportUrl = new ConfigKey("ktv.lyric.url.report");

    // 明星

    ConfigKey getAnchorInfoUrl = new ConfigKey("ktv.star.url.getanchorinfo");

    // 作品
    ConfigKey opusInfoUrl = new ConfigKey("ktv.opus.url.opusinfo");
    /**
     * V2 and V3 of opus info are independent keys. An empty value for one does not fall back to
     * another, and the builders then return "".
     */
    ConfigKey opusInfoV2Url = new ConfigKey("ktv.opus.url.opusinfov2");
    ConfigKey opusInfoV3Url = new ConfigKey("ktv.opus.url.opusinfov3");
    ConfigKey privateOpusInfoUrl = new ConfigKey("ktv.opus.url.privateinfo");
    ConfigKey myOpusInfoUrl = new ConfigKey("ktv.opus.url.myopusinfo");
    ConfigKey playerOpusListUrl = new ConfigKey("ktv.opus.url.playeropuslist");
    ConfigKey playerOpusListV2Url = new ConfigKey("ktv.opus.url.playeropuslistv2");
    ConfigKey myOpusListUrl = new ConfigKey("ktv.opus.url.myopuslist");
    ConfigKey addCommentUrl = new ConfigKey("ktv.opus.url.addcomment");
    ConfigKey commentListUrl = new ConfigKey("ktv.opus.url.commentlist");
    ConfigKey commentListV2Url = new ConfigKey("ktv.opus.url.commentlistv2");

    ConfigKey forwardCountUrl = new ConfigKey("ktv.opus.url.forwardcount");
    ConfigKey shareUrl = new ConfigKey("ktv.opus.url.share");
    ConfigKey listenUrl = new ConfigKey("ktv.opus.url.listen");
    /**
     * The short-link key uses the ktv.share. prefix while sitting with the opus keys.
     */
    ConfigKey shortUrl = new ConfigKey("ktv.share.url.short");

    ConfigKey praiseUrl = new ConfigKey("ktv.opus.url.praise");
    ConfigKey praiseListUrl = new ConfigKey("ktv.opus.url.praiselist");
    ConfigKey praiseStatusUrl = new ConfigKey("ktv.opus.url.praisestatus");
    ConfigKey forwardUrl = new ConfigKey("ktv.opus.url.forward");

    ConfigKey hotListUrl = new ConfigKey("ktv.opus.url.hotlist");
    ConfigKey referralListUrl = new ConfigKey("ktv.opus.url.referrallist");
    ConfigKey newOpusListUrl = new ConfigKey("ktv.opus.url.newopuslist");
    ConfigKey recordListenUrl = new ConfigKey("ktv.opus.url.recordlisten");

    ConfigKey deleteOpusUrl = new ConfigKey("ktv.opus.url.delopus");
    ConfigKey reportOpusUrl = new ConfigKey("ktv.opus.url.reportopus");

    ConfigKey opusStatusUrl = new ConfigKey("ktv.opus.url.opusstatus");
    ConfigKey lbsListUrl = new ConfigKey("ktv.opus.url.lbslist");
    /**
     * The key string uses the local. prefix and a dotted multi-word tail, unlike the
     * ktv.opus.url.* keys around it.
     */
    ConfigKey opusPraiseFocusUrl = new ConfigKey("local.opus.url.get.opus.praise.focus");

    // 动态
    ConfigKey friendEventListUrl = new ConfigKey("ktv.friend.url.eventlist");
    /**
     * The forward-event key belongs to the opus namespace even though it is listed under events.
     */
    ConfigKey playerForwardEventUrl = new ConfigKey("ktv.opus.url.playerforwardevent");

    // 明星
    ConfigKey starEventUrl = new ConfigKey("ktv.star.url.event");

    // 关注粉丝
    ConfigKey focusUrl = new ConfigKey("ktv.friend.url.focus");
    /**
     * The focus and fans keys all use the ktv.friend.url. prefix, including the V2 variant.
     */
    ConfigKey focusListUrl = new ConfigKey("ktv.friend.url.focuslist");
    ConfigKey focusListV2Url = new ConfigKey("ktv.friend.url.focuslistv2");
    ConfigKey myFocusListUrl = new ConfigKey("ktv.friend.url.myfocuslist");
    ConfigKey fansListUrl = new ConfigKey("ktv.friend.url.fanslist");
    ConfigKey focusStatusUrl = new ConfigKey("ktv.friend.url.focusstatus");

    // 好友
    ConfigKey reportAssocUrl = new ConfigKey("ktv.relation.url.reportassoc");
    ConfigKey relationReportUrl = new ConfigKey("ktv.relation.url.report");
    ConfigKey getAssocUrl = new ConfigKey("ktv.relation.url.getassoc");
    ConfigKey getFocusUrl = new ConfigKey("ktv.relation.url.getfocus");
    ConfigKey getInviteUrl = new ConfigKey("ktv.relation.url.getinvite");
    /**
     * The multi-focus and batch-status keys are local. entries mixed into the relation group;
     * their strings carry the friend segment, not relation.
     */
    ConfigKey multiFocusUrl = new ConfigKey("local.friend.url.multi.focus");
    ConfigKey removeAssocUrl = new ConfigKey("ktv.relation.url.removeassoc");
    ConfigKey batchFocusStatusUrl = new ConfigKey("local.friend.url.get.batch.focus.status");
    ConfigKey changeAssocUrl = new ConfigKey("ktv.relation.url.changeassoc");

    // 消息
    ConfigKey deleteMyMessageUrl = new ConfigKey("ktv.message.url.delmy");
    ConfigKey myMessageUrl = new ConfigKey("ktv.message.url.my");
    ConfigKey sysMessageUrl = new ConfigKey("ktv.message.url.sys");
    /**
     * The V2 system-message key is separate from sysMessageUrl, and a caller must pick one.
     */
    ConfigKey sysMessageV2Url = new ConfigKey("ktv.message.url.sysv2");
    ConfigKey sendMessageUrl = new ConfigKey("ktv.message.url.send");

    // 歌手
    ConfigKey singerListUrl = new ConfigKey("ktv.song.url.singerlist");
    ConfigKey hotSingerUrl = new ConfigKey("ktv.song.url.hotsinger");
    ConfigKey allHotSingerUrl = new ConfigKey("ktv.song.url.allhotsinger");
    ConfigKey allSingerUrl = new ConfigKey("ktv.song.url.allsinger");

    // 歌曲
    ConfigKey scopeUrl = new ConfigKey("ktv.song.url.scope");
    /**
     * Song keys are meant for buildSongUrl, which appends ".do" to the resolved segment. For
     * example, a value "keyword" becomes songUrl joined with "keyword.do".
     */
    ConfigKey keywordUrl = new ConfigKey("ktv.song.url.keyword");
    ConfigKey singerUrl = new ConfigKey("ktv.song.url.singer");
    ConfigKey specifyUrl = new ConfigKey("ktv.song.url.specify");
    ConfigKey songRecordUrl = new ConfigKey("ktv.song.url.record");
    ConfigKey songTopUrl = new ConfigKey("ktv.song.url.top");

    // 艺人

    ConfigKey singerTopUrl = new ConfigKey("ktv.singer.url.top");

    // 明星

    ConfigKey starTopUrl = new ConfigKey("ktv.star.url.top");
    ConfigKey starRecommendUrl = new ConfigKey("ktv.star.url.recommend");

    // 主题
    ConfigKey themeCategoryUrl = new ConfigKey("ktv.theme.url.category");
    ConfigKey themeSongListUrl = new ConfigKey("ktv.theme.url.songlist");

    // 歌曲
    ConfigKey songStatusUrl = new ConfigKey("ktv.song.url.status");
    /**
     * This key shares the ktv.song.url. prefix with the song status key above, although it is
     * declared after the theme keys.
     */
    ConfigKey genSongIdUrl = new ConfigKey("ktv.song.url.gensongid");

    // 主题
    ConfigKey themeSongRecordUrl = new ConfigKey("ktv.theme.url.songrecord");

    // 历史主题
    ConfigKey historyThemeUrl = new ConfigKey("ktv.song.url.historytheme");

}
