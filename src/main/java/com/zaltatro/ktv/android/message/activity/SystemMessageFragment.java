/*
 * Loads system messages page by page through SysMessageRequest, with lastMessageTime as the
 * cursor. refreshMessages starts again from the first page, and loadMessages fetches the page
 * after the cursor. A first-page load replaces the list and stores its newest time, which the next
 * refresh gives the adapter as the read mark; later pages are appended. Pull-down, the error view
 * and onReload all refresh, and pull-up loads the next page.
 */
package com.zaltatro.ktv.android.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.message.SystemMessageAdapter;
import com.zaltatro.ktv.android.message2.SysMessageRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.proto.sing.News;

import java.util.List;

/**
 * The system messages tab of the message center: the messages newest first, paged by time, those
 * newer than the newest one of the last first-page load marked as new.
 */
public class SystemMessageFragment extends KtvBaseFragment {
    private KtvPullToRefreshListView listView;
    private SystemMessageAdapter adapter;
    private EmptyLayout emptyLayout;

    /** Time of the newest message of the last first-page load, kept as "system_message_newest". */
    private long newestMessageTime;
    /** Paging cursor: 0 for the first page, else the time of the last loaded message. */
    private long lastMessageTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_sysmessage_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (KtvPullToRefreshListView) view.findViewById(R.id.ktv_sysmessage_list_view);
        // Load more starts enabled; each answer then turns it on or off by the size of its page.
        listView.setLoadMoreEnable(true);
        adapter = new SystemMessageAdapter(this, listView.getRefreshableView());
        listView.setAdapter(adapter);
        ListViewUtils.setup(listView.getRefreshableView());
        emptyLayout = new EmptyLayout(mActivity, listView);
        emptyLayout.setEmptyMessage("暂时没有系统消息");
        emptyLayout.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                refreshMessages();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                refreshMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                loadMessages();
            }
        });
        emptyLayout.showLoading();
        refreshMessages();
    }

    @Override
    public void onReload() {
        refreshMessages();
    }

    private void refreshMessages() {
        // A zero cursor makes loadMessages treat the next answer as the first page.
        lastMessageTime = 0;
        newestMessageTime = KtvDataStore.getLong("system_message_newest", 0L);
        // The read mark is set before the load, because a first-page answer overwrites the stored
        // value; this way the mark still holds the previous load's newest time.
        adapter.setLastReadTime(newestMessageTime);
        loadMessages();
    }

    private void loadMessages() {
        // Captured before the request, so the answer is handled as the page it was requested as,
        // even if a refresh resets the cursor in the meantime.
        final boolean firstPage = lastMessageTime == 0;
        new SysMessageRequest(mActivity).querySysMessages(lastMessageTime, new SysMessageRequest.SysMessageCallback() {
            @Override
            public void onSuccess(List<News.SysMessage> messages) {
                // Answers that arrive after the fragment is gone are dropped before any view is
                // touched.
                if (!isAlive()) {
                    return;
                }
                listView.onRefreshComplete();
                // An empty later page keeps the loaded list and only ends paging; an empty first
                // page clears the list and shows the empty view.
                if (CollectionUtils.isEmpty(messages)) {
                    if (firstPage) {
                        adapter.clear();
                        emptyLayout.showEmpty();
                    }
                    listView.setLoadMoreEnable(false);
                    return;
                }
                // Newest first: the last one is the next cursor, the first one the newest seen.
                lastMessageTime = messages.get(messages.size() - 1).getTime();
                if (firstPage) {
                    adapter.setData(messages);
                    KtvDataStore.putLong("system_message_newest", messages.get(0).getTime());
                } else {
                    adapter.appendData(messages);
                }
                // A page of 20 or more leaves paging on, and a shorter one ends it, e.g. 13
                // messages turn load more off.
                listView.setLoadMoreEnable(messages.size() >= 20);
            }

            @Override
            public void onFailure(String errmsg, ErrorType errorType) {
                LogUtils.debug("getNewMessage->system fail:" + errmsg);
                // The failure is logged even when the fragment is gone, but views are touched only
                // while it is alive.
                if (!isAlive()) {
                    return;
                }
                ToastUtils.show(mActivity, TextUtils.isEmpty(errmsg) ? "数据加载失败" : errmsg);
                listView.onRefreshComplete();
                // Messages already shown stay; the error view only replaces an empty list.
                if (adapter.isEmpty()) {
                    emptyLayout.showError();
                }
            }
        });
    }
}
