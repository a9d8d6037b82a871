/*
 * Holds what is needed to share one opus (title, text, cover image, link, ids) and builds the
 * share text from random phrase templates. Two static template arrays each take the opus name in a
 * single %s slot. randomPhrase picks a template by type, and the format methods fill it in.
 * fromOpusInfo fills a new instance from a protobuf opus record. getShareUrl prefers a short URL
 * once setShortUrl has stored one, and otherwise falls back to the plain link.
 */
package com.zaltatro.ktv.android.share;

import android.text.TextUtils;

import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.proto.sing.Opus;

import java.util.Random;

public class ShareContent {
    
    /**
     * Templates for type 1. Each holds exactly one %s, which receives the opus name.
     */
    public static final String [] sharePhrasesSelf = {
        "听听我唱的《%s》吧,快来点赞帮我上榜啊!",
        "这是我用手机唱的《%s》,快点来围观!",
        "快听听我唱的《%s》,感觉自己棒棒哒!",
        "我用手机唱了一首《%s》,一起来星音K歌吧!",
        "这是我用手机唱的《%s》,敢来PK吗!"
    };
    
    /**
     * Templates for type 2, each also holding exactly one %s.
     */
    public static final String [] sharePhrasesPhone = {
        "这是用手机唱的《%s》,快点来围观!",
        "快听听这首用手机唱的《%s》,感觉棒棒哒!",
        "星音也能K歌啦,快听听这首手机录的《%s》!"
    };
    
    private int songId;
    private String musicUrl;
    private String title;
    private String nickName;
    private String opusName;
    private String content;
    private String url;
    private String bitmapUrl;
    private long   opusId;
    private String opusHash;
    private String shortUrl;
    
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The link to the opus that a short URL is asked for; the same as the share url. */
    public String getShareKey() {
        return url;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    /** The short URL when one was got, else the opus link. */
    public String getShareUrl() {
        return TextUtils.isEmpty(shortUrl) ? url : shortUrl;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }
    
    public String getImageUrl() {
        return bitmapUrl;
    }
    public void setImageUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    /**
     * Returns the same field as getContent.
     */
    public String getShareText(){
        return content;
    }
    public long getOpusId() {
        return opusId;
    }
    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }
    
    public String getOpusHash() {
        return opusHash;
    }
    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }
    public void setSongId(int songId) {
        this.songId = songId;
    }
    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
    
    
    /**
     * Creates a new Random on each call. Any type other than 1 or 2 yields the bare "%s", so the
     * formatted text is then just the source string.
     */
    public static String randomPhrase(int type){
        Random r = new Random();
        if(type==1){
            return sharePhrasesSelf[r.nextInt(sharePhrasesSelf.length)];
        }else if(type==2){
            return sharePhrasesPhone[r.nextInt(sharePhrasesPhone.length)];
        }
        return "%s";
    }
    
    /**
     * For a source of "Song", the result is one of the five type-1 templates with "Song" in place
     * of %s.
     */
    public static String formatSelfShareText(String source){
        return String.format(randomPhrase(1), source);
    }
    
    public static String formatPhoneShareText(String source){
        return String.format(randomPhrase(2), source);
    }
    
    /**
     * Unlike ShareManager.buildShareModel, this sets no url, so getShareUrl returns null until
     * setUrl or setShortUrl is called. The nickname and image come from the record's player rather
     * than from the signed-in user.
     */
    public static ShareContent fromOpusInfo(Opus.OpusBaseInfo opusBaseInfo){
        String content = formatSelfShareText(opusBaseInfo.getOpusName());
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(opusBaseInfo.getOpusName());
        shareContent.setNickName(opusBaseInfo.getPlayer().getNickname());
        shareContent.setContent(content);
        shareContent.setImageUrl(UrlUtil.toImageUrl(opusBaseInfo.getPlayer().getHeadImg()));
        shareContent.setOpusId(opusBaseInfo.getOpusId());
        shareContent.setSongId(opusBaseInfo.getSongId());
        shareContent.setOpusName(opusBaseInfo.getOpusName());
        shareContent.setOpusHash(opusBaseInfo.getOpusHash());
        return shareContent;
    }
}
