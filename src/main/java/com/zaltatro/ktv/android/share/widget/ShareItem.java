package com.zaltatro.ktv.android.share.widget;

/**
 * One share target. Ids: 1 sing space (or forward), 2 WeChat chat, 3 WeChat timeline, 4 QQ,
 * 5 QZone, 6 Sina Weibo, 7 copy link.
 */
public class ShareItem {
    private final int id;
    private final int nameRes;
    private final int iconRes;

    public ShareItem(int id, int nameRes, int iconRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
