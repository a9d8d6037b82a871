package com.zaltatro.ktv.android.share.widget;

import com.zaltatro.ktv.R;

import java.util.Arrays;
import java.util.List;

/**
 * The sets of share targets: withKg, the sing space and the five platforms (one page); all, those
 * and copy link; platforms, the five platforms and copy link (the share-finished screen).
 */
public enum ShareItemGroup {
    withKg(1, 2, 3, 4, 5, 6),
    all(1, 2, 3, 4, 5, 6, 7),
    platforms(2, 3, 4, 5, 6, 7);

    private final int[] ids;

    ShareItemGroup(int... ids) {
        this.ids = ids;
    }

    public List<ShareItem> items() {
        ShareItem[] items = new ShareItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            items[i] = item(ids[i]);
        }
        return Arrays.asList(items);
    }

    static ShareItem item(int id) {
        switch (id) {
        case 1:
            return new ShareItem(1, R.string.ktv_share_item_kg, R.drawable.ktv_share_item_kg);
        case 2:
            return new ShareItem(2, R.string.ktv_share_item_weixin, R.drawable.ktv_share_item_weixin);
        case 3:
            return new ShareItem(3, R.string.ktv_share_item_friend, R.drawable.ktv_share_item_friend);
        case 4:
            return new ShareItem(4, R.string.ktv_share_item_qq, R.drawable.ktv_share_item_qq);
        case 5:
            return new ShareItem(5, R.string.ktv_share_item_qzone, R.drawable.ktv_share_item_qzone);
        case 6:
            return new ShareItem(6, R.string.ktv_share_item_sina, R.drawable.ktv_share_item_sina);
        default:
            return new ShareItem(7, R.string.ktv_share_item_copy, R.drawable.ktv_share_item_copy);
        }
    }
}
