/*
 * Drives the nearby opus page: start fetches the recommended list once, loadOpusList fetches page
 * 1 of a tab when a location fix exists, and loadMoreOpus fetches the page after the last one
 * loaded. A tab index selects both the LBSType in TYPES and the slot in pages, so it must be 0 to
 * 2. Every callback checks the destroyed flag before touching the view, and destroy only sets that
 * flag.
 */
package com.zaltatro.ktv.android.recommend.presenter;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.ktv.android.api.rank.LbsOpusRequest;
import com.zaltatro.ktv.android.api.rank.ReferralOpusRequest;
import com.zaltatro.ktv.android.common.location.LbsLocator;
import com.zaltatro.ktv.android.recommend.v.LbsOpusView;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.proto.sing.Rank;

import java.util.List;

/**
 * Asks the rank server for the opus near the located point, by tab and in pages of 50 from
 * page 1, and for the recommended opus shown when a tab is empty. Answers that come after
 * destroy are dropped.
 */
public class RecommendPresenterImpl implements RecommendPresenter {

    private static final int PAGE_SIZE = 50;
    /**
     * The order must match the tab indexes; an index outside 0..2 throws
     * ArrayIndexOutOfBoundsException here and in pages.
     */
    private static final Rank.LBSType[] TYPES = {Rank.LBSType.LBS_GIRL, Rank.LBSType.LBS_BOY, Rank.LBSType.LBS_NEW};

    private final Context context;
    private final LbsOpusView view;
    /**
     * Last page loaded per tab; it starts at 1, so the first loadMoreOpus of a tab asks for page
     * 2.
     */
    private final int[] pages = {1, 1, 1};
    private boolean destroyed = false;

    public RecommendPresenterImpl(Context context, LbsOpusView view, Bundle args) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        new ReferralOpusRequest(context).getReferralOpusList(Rank.ReferralType.REFERRAL_LBS, PAGE_SIZE, 0,
                new ReferralOpusRequest.ReferralOpusCallback() {
                    @Override
                    public void onSuccess(List<Rank.ReferralOpus> list) {
                        if (!destroyed) {
                            view.onReferralLoaded(list);
                        }
                    }

                    // A failed recommended list is ignored; the view simply gets no
                    // onReferralLoaded call.
                    @Override
                    public void onFailure(String msg, ErrorType type) {
                    }
                });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public void loadOpusList(final int tabIndex) {
        LbsLocator locator = LbsLocator.getInstance(context);
        // Without a fix nothing is requested, and the view gets the "locationError" message
        // instead.
        if (!locator.isLocated()) {
            view.onLoadError(tabIndex, "locationError");
            return;
        }
        new LbsOpusRequest(context).getLbsOpusList(TYPES[tabIndex], 1, PAGE_SIZE, locator.getLongitude(),
                locator.getLatitude(), new LbsOpusRequest.LbsOpusCallback() {
                    @Override
                    public void onSuccess(Rank.SLBSOpus result) {
                        if (!destroyed) {
                            // A fresh first page resets the tab's page counter, so a following
                            // loadMoreOpus asks for page 2 again.
                            pages[tabIndex] = 1;
                            view.onOpusListLoaded(tabIndex, result.getLbsOpusList());
                        }
                    }

                    @Override
                    public void onFailure(String msg, ErrorType type) {
                        if (!destroyed) {
                            view.onLoadError(tabIndex, msg);
                        }
                    }
                });
    }

    @Override
    public void loadMoreOpus(final int tabIndex) {
        LbsLocator locator = LbsLocator.getInstance(context);
        // The next page is computed now but stored only on success, e.g. with pages[tab] = 3 this
        // asks for page 4; if it fails, pages[tab] stays 3 and the next call asks for page 4
        // again.
        final int page = pages[tabIndex] + 1;
        new LbsOpusRequest(context).getLbsOpusList(TYPES[tabIndex], page, PAGE_SIZE, locator.getLongitude(),
                locator.getLatitude(), new LbsOpusRequest.LbsOpusCallback() {
                    @Override
                    public void onSuccess(Rank.SLBSOpus result) {
                        if (!destroyed) {
                            pages[tabIndex] = page;
                            view.onMoreOpusLoaded(tabIndex, result.getLbsOpusList());
                        }
                    }

                    @Override
                    public void onFailure(String msg, ErrorType type) {
                        if (!destroyed) {
                            view.onLoadFailed(tabIndex);
                        }
                    }
                });
    }

    @Override
    public void onLocationReady(int tabIndex) {
        loadOpusList(tabIndex);
    }
}
