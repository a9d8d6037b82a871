package com.zaltatro.ktv.android.common.adapter;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

/**
 * A {@link ViewHolderAdapter} of a page that its rows act on, e.g. to open another page.
 */
public abstract class KtvBaseAdapter<T> extends ViewHolderAdapter<T> {

    protected KtvBaseFragment fragment;

    public KtvBaseAdapter(KtvBaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }
}
