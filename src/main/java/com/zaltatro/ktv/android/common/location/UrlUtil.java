/*
 * Builds full image, thumbnail, singer-avatar and share URLs from relative names, with prefixes
 * taken from ConfigManager or UrlBuilder. A random image-host index is chosen once, stored in
 * KtvDataStore and cached in imageBaseUrl, so a device keeps using the same one of three prefixes.
 * Names that already start with "http" pass through unchanged, and joined results that fail
 * isInvalidUrl become empty strings.
 */
package com.zaltatro.ktv.android.common.location;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.framework.service.KtvDataStore;

import java.util.Random;

public final class UrlUtil {

    /**
     * Empty until the first toImageUrl call with a relative name; because it is public, setting it
     * skips the prefix choice.
     */
    public static String imageBaseUrl = "";

    /**
     * 拼接url，保证pre与suf之间只有一个/
     * 
     * @param pre
     * @param suf
     * @return
     */
    public static String joinUrl(String pre, String suf) {
        // An empty pre returns suf unchanged, and an empty or null suf is returned as it is.
        if (TextUtils.isEmpty(pre) || TextUtils.isEmpty(suf)) {
            return suf;
        }

        // url前缀已包含版本
        if (suf.startsWith("/v2")) {
            // Drops a leading "/v2" because the prefix already carries the version: "/v2/a"
            // becomes "/a".
            suf = suf.substring(3);
        }

        StringBuilder sb = new StringBuilder(pre);
        String separator = "/";
        // Keeps exactly one slash at the join: "base/" with "/a" gives "base/a", and "base" with
        // "a" gives "base/a".
        if (pre.endsWith(separator) && suf.startsWith(separator)) {
            sb.append(suf.substring(1));
        } else if (pre.endsWith(separator) && !suf.startsWith(separator)) {
            sb.append(suf);
        } else if (!pre.endsWith(separator) && suf.startsWith(separator)) {
            sb.append(suf);
        } else if (!pre.endsWith(separator) && !suf.startsWith(separator)) {
            sb.append(separator).append(suf);
        }

        return sb.toString();
    }

    /**
     * 把图片地址转换为完整的路径
     * 
     * @param fileName
     * @return
     */
    public static String toImageUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
        	return fileName;
        }

        String imgUrl = "";
        
        // 已经是url的
        if (fileName.startsWith("http")) {
            imgUrl = fileName;
            return imgUrl;
        }

        if (TextUtils.isEmpty(imageBaseUrl)) {
            // The index persists across launches; -1 means none chosen yet, in which case a value
            // from 0 to 2 is drawn and stored.
            int index = KtvDataStore.getInt("keyKtvImageUrlIndex", -1);
            if (index == -1) {
                Random random = new Random();
                index = random.nextInt(3);
                KtvDataStore.putInt("keyKtvImageUrlIndex", index);
            }
            if (index % 3 == 0) {
                imageBaseUrl = getImagePrefix(KtvUrlKeys.otherImagePrefixUrl);
            } else if (index % 3 == 1) {
                imageBaseUrl = getImagePrefix(KtvUrlKeys.otherImagePrefix2Url);
            } else {
                imageBaseUrl = getImagePrefix(KtvUrlKeys.otherImagePrefix3Url);
            }
        }

        imgUrl = joinUrl(imageBaseUrl, fileName);
        // Invalid results become "" so that callers get an empty string rather than a malformed
        // URL.
        if (isInvalidUrl(imgUrl)) {
            imgUrl = "";
        }

        return imgUrl;
    }

    /**
     * The configured image prefix for the key, else ServerUrls's.
     */
    private static String getImagePrefix(ConfigKey key) {
        String prefix = ConfigManager.getInstance().getUrl(key);
        // Falls back to UrlBuilder's value when ConfigManager has no URL for the key.
        return TextUtils.isEmpty(prefix) ? UrlBuilder.getConfigValue(key) : prefix;
    }

    /**
     * 获得歌手头像
     * 
     * @param singerImg
     * @return
     */
    public static String toSingerImageUrl(String singerImg) {
        if (TextUtils.isEmpty(singerImg)){
        	return singerImg;
        }
        
    	if (singerImg.startsWith("http")){
    		return singerImg;
    	}
        
        String domain = UrlBuilder.getConfigValue(KtvUrlKeys.singerImagePrefixUrl);
        // The result is the domain, "/120/", the first eight characters and then the full name;
        // singerImg must have at least eight characters, since substring(0, 8) throws otherwise.
        String imgUrl = String.format("%s/120/%s/%s", domain, singerImg.substring(0, 8), singerImg);
        return imgUrl;
    }

    /**
     * 缩略图
     * 
     * @param fileName
     * @return
     */
    public static String toSmallThumb(String fileName) {
        int thumbWidth = 88;
        return toThumbUrl(fileName, thumbWidth);
    }

    public static String toMediumThumb(String fileName) {
        int thumbWidth = 160;
        return toThumbUrl(fileName, thumbWidth);
    }

    public static String toLargeThumb(String fileName) {
        int thumbWidth = 280;
        return toThumbUrl(fileName, thumbWidth);
    }

    private static String toThumbUrl(String fileName, int thumbWidth) {
        String imgUrl = toImageUrl(fileName);
        // Empty names skip the suffix step and return whatever toImageUrl gave.
        if (TextUtils.isEmpty(fileName)) {
            return imgUrl;
        }

        if (isThumbSupported(fileName, thumbWidth)) {
            if (fileName.endsWith(".jpg")) {
                // Appends a size suffix after the full URL: "/sing_img/a.jpg" at width 160 becomes
                // the image URL followed by "_160x160.jpg"; other extensions get no suffix.
                imgUrl = String.format("%s_%dx%d.jpg", imgUrl, thumbWidth, thumbWidth);
            } else if (fileName.endsWith(".png")) {
                imgUrl = String.format("%s_%dx%d.png", imgUrl, thumbWidth, thumbWidth);
            }
        }

        return imgUrl;
    }

    private static boolean isThumbSupported(String fileName, int width) {
        boolean ret = false;
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.startsWith("/sing_img/")) {
                // Singer images have thumbnails at all three widths, album images only at 280, and
                // other paths none.
                if (width == 88 || width == 160 || width == 280) {
                    ret = true;
                }
            } else if (fileName.startsWith("/sing_album/")) {
                if (width == 280) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean isInvalidUrl(String url) {
        // Besides failing Android's URL check, one exact address and any URL containing a doubled
        // usericon prefix are rejected.
        if (!URLUtil.isValidUrl(url)) {
            return true;
        }

        if (url.equalsIgnoreCase("http://img.music.example/usericon/100/20100101/20100101144839177870.jpg")) {
            return true;
        }

        if (url.contains("/usericon/100/http://i/http://img.music.example/usericon")) {
            return true;
        }

        return false;
    }
    
	public static String buildShareUrl(long opusId) {
		String shareUrl = "";
		// An opusId of 0 yields an empty string.
		if (opusId != 0) {
			shareUrl = KtvPaths.baseUrl + "/web/cdn/opus/listen?opusId=" + opusId;
			LogUtils.debug("shareUrl:" + shareUrl);
			
		}
		return shareUrl;
	}
}
