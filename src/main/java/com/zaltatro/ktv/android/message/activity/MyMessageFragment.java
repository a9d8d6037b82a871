/*
 * Shows the user's own message list as a pull-to-refresh list that pages backwards by message
 * time, and turns taps on row buttons into navigation, replies, deletions and contact-info sends.
 * The first start and every pull-down call loadMessages(true), and a pull-up asks for the next
 * page. Three fields hold state between these calls. lastMessageTime is the paging cursor,
 * isRefreshing decides whether a page replaces or extends the adapter, and newestMessageTime is
 * persisted under "my_message_newest" and given to the adapter as its new-message threshold.
 * initViews must run before any listener, request callback or lifecycle hook touches adapter,
 * listView or emptyLayout.
 */
package com.zaltatro.ktv.android.message.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.dialog.CommentInputDialog;
import com.zaltatro.ktv.android.common.dialog.CommentInputFragment;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.unread.KtvUnreadManager;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.message.MyMessageAdapter;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.opus.CommentProtocol;
import com.zaltatro.ktv.android.message2.DelMyMessageRequest;
import com.zaltatro.ktv.android.message2.MyMessageRequest;
import com.zaltatro.ktv.android.message2.SendMessageRequest;
import com.zaltatro.ktv.android.zone.activity.AlbumFragment;
import com.zaltatro.ktv.android.zone.activity.EditInformationFragment;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.proto.sing.News;
import com.zaltatro.proto.sing.Opus;

import java.util.List;

public class MyMessageFragment extends KtvBaseTitleFragment {
    private KtvPullToRefreshListView listView;
    private MyMessageAdapter adapter;
    private EmptyLayout emptyLayout;
    private CommentInputFragment replyInputFragment;

    /**
     * Time of the newest message seen at the last refresh. It is read from KtvDataStore, rewritten
     * after each successful refresh, and handed to the adapter as its new-message threshold.
     */
    private long newestMessageTime;
    /**
     * Paging cursor sent with every query. A value of 0 asks for the first page, and after each
     * non-empty page it holds the time of that page's last message.
     */
    private long lastMessageTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ktv_mymessage_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindListeners();
        showLoadingView();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // The first load runs with lastMessageTime at 0 and isRefreshing still false, so its page
        // is appended to the still-empty adapter.
        loadMessages(true);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // -1 clears any expanded row, so returning to this screen never shows a row menu left
        // open.
        adapter.setExpandedPosition(-1);
    }

    private ImageLoader imageLoader;

    private void initViews(View view) {
        listView = (KtvPullToRefreshListView) view.findViewById(R.id.ktv_mymessage_list_view);
        listView.setLoadMoreEnable(true);
        adapter = new MyMessageAdapter(this, listView.getRefreshableView());

        // The time saved by an earlier refresh becomes the threshold for the first load, so it can
        // survive restarts.
        newestMessageTime = KtvDataStore.getLong("my_message_newest", 0L);

        imageLoader = new ImageLoader(mActivity, "ktv_image");
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
        ListViewUtils.setup(listView.getRefreshableView());
        emptyLayout = new EmptyLayout(mActivity, listView);
        emptyLayout.setEmptyDrawable(R.drawable.ktv_message_my_empty);
        emptyLayout.showLoading();
        emptyLayout.setEmptyMessage("这里空空哒，多多公开作品，就会有人关注啦");
        // The retry on the error view behaves like a pull-down: it shows loading and then reloads
        // from the first page.
        emptyLayout.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                refreshMessages();
            }
        });
    }

    private void showEmptyView() {
        emptyLayout.showEmpty();
    }

    private void showLoadingView() {
        emptyLayout.showLoading();
    }

    private void showErrorView() {
        emptyLayout.showError();
    }

    private void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                refreshMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                // A pull-up keeps lastMessageTime, so the query continues after the last loaded
                // message. Clearing isRefreshing makes the page be appended instead of replacing
                // the list.
                isRefreshing = false;
                loadMessages(false);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setExpandedPosition(-1); //收起展开的菜单
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain row tap only tells the adapter which position is expanded. The row's own
                // buttons arrive through the child-click listener below.
                adapter.setExpandedPosition(position);
            }
        });
        adapter.setItemChildClickListener(new MyMessageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int position, View view) {
                int id = view.getId();
                final News.MyMessage message = (News.MyMessage) adapter.getItemAt(position);
                // Each fragment started from here gets a bundle of its own.
                Bundle args = new Bundle();
                // The avatar and the zone button both open the sender's zone, with
                // flag_new_instance set to true.
                if (id == R.id.ktv_message_user_img ||
                        id == R.id.message_item_bar_zone_btn) {
                    args.putInt("zone_player_id", message.getPlayerBase().getPlayerId());
                    args.putBoolean("flag_new_instance", true);
                    startFragment(ZoneFragment.class, args);
                } else if (id == R.id.ktv_message_opus || id == R.id.message_item_bar_listen_btn) {
                    args.putLong("PLAY_OPUS_ID_KEY", message.getOpusId());
                    args.putString("PLAY_OPUS_NAME_KEY", message.getOpusName());
                    startFragment(PlayOpusFragment.class, args);
                } else if (id == R.id.message_item_bar_delete_btn) {
                    confirmDelete(message);
                } else if (id == R.id.ktv_message_reply_btn ||
                        id == R.id.message_item_bar_reply_btn) {
                    showReplyInput(message);
                } else if (id == R.id.ktv_message_multi_action_btn) {
                    handleMultiAction(message, view);
                } else if (id == R.id.message_item_bar_upload_photo_btn) {
                    openAlbum();
                } else if (id == R.id.message_item_bar_edit_information_btn) {
                    startFragment(EditInformationFragment.class, null);
                } else if (id == R.id.message_item_bar_send_theme_btn) {
                    sendContactInfo(message);
                }
            }
        });
    }

    private void handleMultiAction(News.MyMessage message, View view) {
        // The button must carry an Integer tag under ktv_tag_message_action, because the
        // comparisons unbox it. Tag values other than 8, 9 and 11 do nothing.
        Integer action = (Integer) view.getTag(R.id.ktv_tag_message_action);
        if (action == 8) {
            openAlbum();
        } else if (action == 9) {
            sendContactInfo(message);
        } else if (action == 11) {
            startFragment(EditInformationFragment.class, null);
        }
    }

    private void openAlbum() {
        Bundle args = new Bundle();
        // Opens the current user's own album, not the sender's, with the upload menu shown.
        args.putInt("play_id", GlobalUser.getKtvUserId());
        args.putBoolean("show_upload_menu", true);
        startFragment(AlbumFragment.class, args);
    }

    private void sendContactInfo(final News.MyMessage message) {
        SendMessageRequest protocol = new SendMessageRequest(mActivity);
        // The request targets the message sender. A false result and a failed request both end in
        // a toast, and a failure uses the server text when it is not empty.
        protocol.sendMessage(message.getPlayerBase().getPlayerId(), 10, new SendMessageRequest.SendMessageCallback() {
            @Override
            public void onSuccess(Boolean object) {
                if (object) {
                    ToastUtils.show(mActivity, "发送联系方式成功");
                } else {
                    ToastUtils.show(mActivity, "发送联系方式失败");
                }
            }

            @Override
            public void onFailure(String msg, ErrorType errorType) {
                msg = TextUtils.isEmpty(msg) ? "发送联系方式失败" : msg;
                ToastUtils.show(mActivity, msg);
            }
        });
    }

    private void showReplyInput(final News.MyMessage message) {
        FragmentManager fragMgr = getFragmentManager();
        // With no FragmentManager, for example while the fragment is detached, no reply input is
        // shown.
        if (fragMgr != null) {
            // The input is kept in a field because sendReply dismisses it later. Opening another
            // reply replaces the reference.
            replyInputFragment = CommentInputFragment.newInstance(
                    mActivity, new CommentInputDialog.OnCommentSendListener() {

                @Override
                public void onSend(View button, String msg) {
                    sendReply(msg, message);
                }
            });
            replyInputFragment.setHintText(getString(R.string.ktv_reply_commend_hint,
                    message.getPlayerBase().getNickname()));
            replyInputFragment.show(fragMgr, "dialog");
        }
    }

    private void sendReply(String content, final News.MyMessage message) {
        // Null, empty and whitespace-only text is rejected before dismiss, so the input stays open
        // for the user to keep typing.
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            ToastUtils.show(mActivity, "什么都没写呢");
            return;
        }
        final String text = content;
        replyInputFragment.dismiss();
        long opusId = message.getOpusId();
        int from = 2;
        // A forwarded opus takes priority: with forwardOpusId 5 the comment goes to opus 5 with
        // from = 1. With forwardOpusId 0 it goes to getOpusId() with from = 2.
        if (message.getForwardOpusId() > 0) {
            opusId = message.getForwardOpusId();
            from = 1;
        }
        final CommentProtocol cp = new CommentProtocol(mActivity);
        cp.setStatisticsTag("ktv_message_comment");
        cp.request(opusId, text, message.getCommentId(), GlobalUser.getKtvUserId(),
                message.getPlayerBase().getPlayerId(), from, 0, new CommentProtocol.Callback (){
                    @Override
                    public void onSuccess(Opus.SAddOpusComment object) {
                        ToastUtils.show(mActivity, "回复成功");
                        // The message time serves as the message's identifier. It is added to the
                        // persisted "replyMessageIds" set and to the adapter, so the row can show
                        // it was answered.
                        KtvDataStore.addStringToSet("replyMessageIds", String.valueOf(message.getTime()));
                        adapter.addReplyMessageId(message.getTime());
                    }

                    @Override
                    public void onFailure(String errmsg, ErrorType errorType) {
                        errmsg = TextUtils.isEmpty(errmsg) ?"回复失败" : errmsg;
                        ToastUtils.show(mActivity, errmsg);
                    }
                });
    }

    private boolean isRefreshing;

    private void refreshMessages(){
        // Resetting the cursor to 0 and setting isRefreshing makes the next response replace the
        // whole list. newestMessageTime is reread from the store before loadMessages copies it
        // into the adapter.
        lastMessageTime = 0;
        isRefreshing = true;
        newestMessageTime = KtvDataStore.getLong("my_message_newest", 0L);
        loadMessages(true);
    }

    private void confirmDelete(final News.MyMessage myMessage) {
        // The confirmation dialog, and with it the delete request, is reached only through
        // LoginHelper.runAfterLogin.
        LoginHelper.runAfterLogin(mActivity, new Runnable() {
            @Override
            public void run() {
                deleteMessage(myMessage);
            }
        });
    }

    private void deleteMessage(final News.MyMessage myMessage) {
        DialogHelper.showConfirmDialog(getActivity(), "确定删除这条消息？", getString(R.string.ktv_delete)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DelMyMessageRequest protocol = new DelMyMessageRequest(mActivity);
                        // Messages are deleted by their time, the same key used to track replies.
                        protocol.deleteMessages(myMessage.getTime(), new DelMyMessageRequest.DelMyMessageCallback() {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    ToastUtils.show(mActivity, "删除成功");
                                    // On success the row is removed locally without reloading. If
                                    // that leaves the adapter empty, the empty view is shown.
                                    adapter.removeItem(myMessage);
                                    if (adapter.isEmpty()) {
                                        emptyLayout.showEmpty();
                                    }
                                } else {
                                    ToastUtils.show(mActivity, "删除消息失败");
                                }
                            }

                            @Override
                            public void onFailure(String errmsg, ErrorType errorType) {
                                errmsg = TextUtils.isEmpty(errmsg) ?"删除消息失败" : errmsg;
                                ToastUtils.show(mActivity, errmsg);
                            }
                        });
                    }
                }, getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void loadMessages(final boolean refreshData) {
        LogUtils.debug("getNewMessage->my:" + refreshData);
        if(refreshData) {
            // The threshold is set from the value held before this response. newestMessageTime is
            // overwritten only after success, so the adapter compares against the previous newest
            // time.
            adapter.setNewMessageThreshold(newestMessageTime);
        }
        MyMessageRequest protocol = new MyMessageRequest(mActivity);
        protocol.queryMyMessages(lastMessageTime, new MyMessageRequest.MyMessageCallback() {
            @Override
            public void onSuccess(List<News.MyMessage> messages) {
                LogUtils.debug("getNewMessage->my success:");
                listView.onRefreshComplete();
                // An empty page on the first request (cursor 0) clears the list and shows the
                // empty view. An empty later page keeps what is already loaded. In both cases
                // load-more is turned off.
                if (CollectionUtils.isEmpty(messages)) {
                    if (lastMessageTime == 0) {
                        adapter.clear();
                        showEmptyView();
                    }
                    listView.setLoadMoreEnable(false);
                } else {
                    // The code treats index 0 as the newest message and the last element as the
                    // oldest. The cursor therefore moves to the oldest time on this page.
                    lastMessageTime = messages.get(messages.size() - 1).getTime();
                    if(isRefreshing) {
                        adapter.setData(messages);
                    } else {
                        adapter.appendData(messages);
                    }
                    // Only a refresh updates the newest time. It is passed to KtvUnreadManager and
                    // persisted, so the next refresh or a later start uses it as the threshold.
                    if (refreshData) {
                        newestMessageTime = messages.get(0).getTime();
                        //将最新信息时间回传给管理类读取
                        KtvUnreadManager.getInstance(mActivity).setMyMessageNewestTime(newestMessageTime);
                        KtvDataStore.putLong("my_message_newest", newestMessageTime);
                    }
                    // Fewer than 20 items marks the last page. For example, 20 items keep
                    // load-more on, while 13 items turn it off.
                    if (messages.size() < 20) {
                        listView.setLoadMoreEnable(false);
                    } else {
                        listView.setLoadMoreEnable(true);
                    }
                }
            }

            @Override
            public void onFailure(String errmsg, ErrorType errorType) {
                // Any failure, including one on a load-more page, shows the error view. The toast
                // falls back to a default text when errmsg is empty.
                LogUtils.debug("getNewMessage->my fail:" + errmsg);
                errmsg = TextUtils.isEmpty(errmsg) ?"数据加载失败" : errmsg;
                ToastUtils.show(mActivity, errmsg);
                listView.onRefreshComplete();
                showErrorView();
            }
        });
    }

    @Override
    public void onReload() {
        // A reload behaves exactly like a pull-down refresh.
        refreshMessages();
    }

    @Override
    public void onStateRestore() {
        super.onStateRestore();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The isAlive and null checks skip this when the views are not set up or the fragment is
        // gone. Otherwise the threshold is reapplied with the current newestMessageTime, which
        // after a refresh is the newest loaded time, and the rows are redrawn.
        if (!hidden && isAlive() && adapter != null) {
            //我的消息显示出来时，同步更改下adapter的阈值
            adapter.setNewMessageThreshold(newestMessageTime);
            adapter.notifyDataSetChanged();
        }
    }
}
