package com.zaltatro.ktv.android.recommend.presenter;

/**
 * Loads the lists of the nearby opus page for its view; tab index 0 girls, 1 boys, 2 newest.
 */
public interface RecommendPresenter {

    void start();

    void destroy();

    /** Loads the first page of the tab. */
    void loadOpusList(int tabIndex);

    /** Loads the tab's next page. */
    void loadMoreOpus(int tabIndex);

    /** A location fix came: the tab is loaded for it. */
    void onLocationReady(int tabIndex);
}
