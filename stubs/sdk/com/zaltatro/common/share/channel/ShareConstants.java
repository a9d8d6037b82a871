// Part of the stand-in for the share channels (WeChat, QQ, QZone), which are not in this tree:
// the ids the app registers with the platforms.
package com.zaltatro.common.share.channel;

public class ShareConstants {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
