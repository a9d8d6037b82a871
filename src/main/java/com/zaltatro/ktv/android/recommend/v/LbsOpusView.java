package com.zaltatro.ktv.android.recommend.v;

import com.zaltatro.proto.sing.Rank;

import java.util.List;

/**
 * The nearby opus page as its presenter sees it; tab index 0 girls, 1 boys, 2 newest.
 */
public interface LbsOpusView {

    /** The first page of the tab. */
    void onOpusListLoaded(int tabIndex, List<Rank.LBSOpus> opusList);

    /** The next page of the tab. */
    void onMoreOpusLoaded(int tabIndex, List<Rank.LBSOpus> opusList);

    /** The first page failed: the message, or "locationError" when there is no location. */
    void onLoadError(int tabIndex, String alertMessage);

    /** The next page failed. */
    void onLoadFailed(int tabIndex);

    /** The opus recommended when a tab has none nearby. */
    void onReferralLoaded(List<Rank.ReferralOpus> referralList);
}
