package com.zaltatro.ktv.android.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.env.EnvChecker;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.widget.BadgeImageView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.common.unread.KtvUnreadManager;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicFloatView;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicPlayerAdapter;
import com.zaltatro.ktv.android.dynamic.adapter.FriendDynamicAdapter;
import com.zaltatro.ktv.android.event.FriendEventApi;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.service.AskStopListener;
import com.zaltatro.ktv.framework.service.CompletionListener;
import com.zaltatro.ktv.framework.service.ErrorListener;
import com.zaltatro.ktv.framework.service.KtvServiceUtil;
import com.zaltatro.ktv.framework.service.OnPlayerPreparedListener;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.Opus;

import java.util.List;

/**
 * 好友动态页面
 **/
public class FriendDynamicFragment extends KtvBaseTitleFragment implements View.OnClickListener {

    private EmptyLayout opusEmptyLayout;
    private EmptyLayout forwardEmptyLayout;

    /**
     * 作品列表
     */
    private KtvPullToRefreshListView opusListView;
    private KtvPullToRefreshListView forwardListView;

    private FriendDynamicAdapter opusListAdapter;
    private FriendDynamicAdapter forwardListAdapter;


    private ImageLoader imageLoader;

    private RadioButton opusRadio;
    private RadioButton forwardRadio;
    private BadgeImageView opusBadge;
    private BadgeImageView forwardBadge;

    private DynamicFloatView floatPlayer;
    private DynamicPlayerAdapter opusAdapter;
    private DynamicPlayerAdapter forwardAdapter;

    private boolean pausedByCall;
    private BroadcastReceiver headsetReceiver;
    private long opusCursor = 0;
    private long forwardCursor = 0;
    private Opus.OpusBaseInfo currentOpus;
    private int currentPosition;
    private int currentTab = 0;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ktv_friend_dynamic_layout, container, false);
        return rootView;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Goes through onClick, which selects the opus tab and starts the first load.
        opusRadio.performClick();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        opusAdapter.refresh();
        forwardAdapter.refresh();

        if (KtvUnreadManager.getInstance(mActivity).hasNewForward()) {
            forwardBadge.show();
        } else {
            forwardBadge.hide();
        }
        // Player listeners and the headset receiver are registered again on every resume, after a
        // 1000 ms delay.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerPlayerCallbacks();
            }
        }, 1000);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EnvChecker.isReady()) {
            finish();
        }
        initViews(view);
        bindListeners();
        // Makes the volume keys change the music stream on this page.
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onReload() {
        super.onReload();
        //刷新当前tab
        stopPlayback();
        // Both cursors are reset here.
        forwardCursor = 0;
        opusCursor = 0;
       if (opusRadio.isChecked()) {
            loadOpusPage(1);
        } else {
            loadForwardPage(1);
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // 1: 延时隐藏悬浮播放条
        if (msg.what == 1 && !floatPlayer.isVisible()) {
            floatPlayer.getFloatView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        floatPlayer.resetFloat();
        syncPlaybackState();
    }

    /**
     * The checked tab's unread flag is cleared and its badge hidden. The other tab's badge is
     * shown if it has news. The title red point follows the combined unread state.
     */
    private void syncPlaybackState() {
        KtvUnreadManager instance = KtvUnreadManager.getInstance(mActivity);
        if (opusRadio.isChecked()) {
            if (instance.hasNewOpus()){
                instance.setHasNewOpus(false);
                opusBadge.hide();
            }

            if (instance.hasNewForward()) {
                forwardBadge.show();
            }
        } else {
            if (instance.hasNewOpus()) {
                opusBadge.show();
            }

            if (instance.hasNewForward()){
                forwardBadge.hide();
                instance.setHasNewForward(false);
            }
        }

        if (instance.hasUnread()) {
            getTitleDelegate().showRedPoint();
        } else {
            getTitleDelegate().hideRedPoint();
        }

    }

    private void initViews(View view) {
        imageLoader = new ImageLoader(mActivity, "ktv_image");
        initOpusList(view);
        initForwardList(view);

        opusEmptyLayout = new EmptyLayout(mActivity, (AdapterView) opusListView.getRefreshableView());
        // Both lists start in the loading state. The error view's retry reloads the first page
        // only when the list is still empty.
        opusEmptyLayout.showLoading();
        opusEmptyLayout.setEmptyMessage("这里空空哒，先去关注几个歌友再来吧");
        opusEmptyLayout.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOpusIfEmpty();
            }
        });

        forwardEmptyLayout = new EmptyLayout(mActivity, (AdapterView) forwardListView.getRefreshableView());
        forwardEmptyLayout.showLoading();
        forwardEmptyLayout.setEmptyMessage("这里空空哒，先去关注几个歌友再来吧");
        forwardEmptyLayout.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadForwardIfEmpty();
            }
        });

        opusRadio = (RadioButton) view.findViewById(R.id.ktv_rb_opus);
        forwardRadio = (RadioButton) view.findViewById(R.id.ktv_rb_forward);
        floatPlayer = new DynamicFloatView(mActivity, view);

        opusBadge = new BadgeImageView(mActivity, opusRadio);
        opusBadge.setBackgroundResource(R.drawable.ktv_red_point);
        opusBadge.setBadgeMarginDip(3, 3);
        // Badges start hidden. onFragmentResume and syncPlaybackState decide when to show them.
        opusBadge.hide();

        forwardBadge = new BadgeImageView(mActivity, forwardRadio);
        forwardBadge.setBackgroundResource(R.drawable.ktv_red_point);
        forwardBadge.setBadgeMarginDip(3, 3);
        forwardBadge.hide();
    }

    private void bindListeners() {
        opusRadio.setOnClickListener(this);
        forwardRadio.setOnClickListener(this);

        floatPlayer.setListener(new DynamicFloatView.DynamicFloatListener() {
            @Override
            public void onPlayClick(View view) {
                // If the float bar is hidden, a click only shows it with the current playing
                // state. Once it is visible, the click toggles the owning list. The pending
                // auto-hide is always cancelled first.
                boolean visibility = isFloatShown();
                uiHandler.removeMessages(1);

                if (!visibility) {
                    updateFloatPlayButton(); //更新部分
                } else {
                    if (currentTab == 1) {
                        if (forwardAdapter.isPlaying()) {
                            forwardAdapter.pause();
                            //播放转暂停
                            floatPlayer.setPlayButtonIcon(R.drawable.ktv_dynamic_float_pause_selector);
                        } else {
                            forwardAdapter.resume(currentPosition);
                            floatPlayer.setPlayButtonIcon(R.drawable.ktv_dynamic_float_play_selector);
                        }
                    } else if (currentTab == 0) {
                        if (opusAdapter.isPlaying()) {
                            opusAdapter.pause();
                            //播放转暂停
                            floatPlayer.setPlayButtonIcon(R.drawable.ktv_dynamic_float_pause_selector);
                        } else {
                            opusAdapter.resume(currentPosition);
                            floatPlayer.setPlayButtonIcon(R.drawable.ktv_dynamic_float_play_selector);
                        }
                    }
                }
            }

            @Override
            public void onCloseClick(View view) {
                floatPlayer.close();

            }

            @Override
            public void onLocateClick(View view) {
                // performClick goes through onClick, which scrolls the list to 0. setSelection
                // must come after it so the playing row wins.
                if (currentTab == 0) {
                    opusRadio.performClick();
                    opusListView.setSelection(currentPosition);
                } else {
                    forwardRadio.performClick();
                    forwardListView.setSelection(currentPosition);
                }
            }

            @Override
            public void onTitleClick(TextView view) {
                floatPlayer.close();
                openPlayPage();

            }
        });
        opusListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                // Pull-down restarts from cursor 0. It stops playback only if this list owns it.
                opusCursor = 0;
                //从头更新 停止播放
                if(currentTab ==0) {
                    pauseAll();
                }
                loadOpusPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                loadOpusPage(2);
            }
        });
        forwardListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                forwardCursor = 0;
                //从头更新 停止播放
                if(currentTab ==1){
                    pauseAll();
                }
                loadForwardPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                loadForwardPage(2);
            }
        });

        opusAdapter.setPlayListener(new DynamicPlayerAdapter.DynamicPlayListener() {
            @Override
            public void onPlay(int position, Opus.OpusBaseInfo obj) {
                // currentTab and currentPosition record which list owns playback, not which radio
                // is checked. Every play, pause and locate action routes through them.
                currentPosition = position;
                currentTab = 0;
                // Resets the other list so that only one row across both lists shows as playing.
                forwardAdapter.resetPlayState();
                playOpus(obj);
            }

            @Override
            public void onStop() {
                PlayerFacade.stopPlay();
                floatPlayer.showPausedState();
            }
        });

        forwardAdapter.setPlayListener(new DynamicPlayerAdapter.DynamicPlayListener() {
            @Override
            public void onPlay(int position, Opus.OpusBaseInfo obj) {
                currentPosition = position;
                 currentTab = 1;
                 opusAdapter.resetPlayState();
                 playOpus(obj);
            }

            @Override
            public void onStop() {
                PlayerFacade.stopPlay();
                floatPlayer.showPausedState();
            }
        });
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageLoader.pause();
                } else {
                    imageLoader.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        // Both lists share one scroll listener.
        opusListView.setOnScrollListener(scrollListener);
        forwardListView.setOnScrollListener(scrollListener);

    }


    /**
     * Resets and stops before playing by hash so that the previous opus never keeps playing under
     * the new title. Any pending hide message is removed first, so the float bar always stays up
     * the full 2000 ms after the latest play, not the earlier one.
     */
    private void playOpus(Opus.OpusBaseInfo opusBaseInfo) {
        PlayerFacade.release();
        PlayerFacade.stopPlay();
        PlayerFacade.playOnline(opusBaseInfo.getOpusHash());
        currentOpus = opusBaseInfo;
        floatPlayer.showOpus(currentOpus.getOpusName());
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 2 * 1000);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        onPauseCleanup();
        boolean isPlaying = false;
        if (opusAdapter.isPlaying() || forwardAdapter.isPlaying()) {
            isPlaying = true;
        }
        if (isPlaying) {
            // Playback stops on pause only when the checked tab's adapter has neither keepPlaying
            // nor suppressPause set.
            if (opusRadio.isChecked() && !opusAdapter.keepPlaying && !opusAdapter.suppressPause) {
                pauseAll();
            } else if (forwardRadio.isChecked() && !forwardAdapter.keepPlaying && !forwardAdapter.suppressPause) {
                pauseAll();
            }
        }
        // Drops the headset receiver that registerPlayerCallbacks registers on each resume.
        unregisterBroadcastReceiver(headsetReceiver);
    }

    @Override
    protected void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // pausedByCall makes the idle branch act only when a ringing or off-hook state
                // found the player playing. The code treats status 3 as playing.
                if (pausedByCall) {
                    PlayerFacade.startPlay();
                    pausedByCall = false;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                boolean isPlaying = PlayerFacade.getPlayStatus() == 3;
                if (isPlaying) {
                    PlayerFacade.pausePlay();
                    pausedByCall = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the player when the views go, so nothing keeps playing with no list to show it.
        stopPlayback();
        floatPlayer.hide();
        imageLoader.cancelAll();
        imageLoader.release();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        KtvUnreadManager instance = KtvUnreadManager.getInstance(mActivity);
        if (id == R.id.ktv_rb_opus) {
            // Both radios are checked by hand, so exactly one is checked after any click.
            forwardRadio.setChecked(false);
            opusRadio.setChecked(true);
            // Loads only when the list is empty, so switching tabs keeps loaded rows and their
            // scroll data.
            loadOpusIfEmpty();
            forwardListView.setVisibility(View.GONE);
            opusListView.setVisibility(View.VISIBLE);
            opusListView.setSelection(0);
            opusBadge.hide();
            instance.setHasNewOpus(false);
            // The title red point is hidden only when neither tab has unread items left.
            if (!instance.hasUnread()) {
                getTitleDelegate().hideRedPoint();
            }
        } else if (id == R.id.ktv_rb_forward) {
            opusRadio.setChecked(false);
            forwardRadio.setChecked(true);
            loadForwardIfEmpty();
            forwardListView.setVisibility(View.VISIBLE);
            forwardListView.setSelection(0);
            opusListView.setVisibility(View.GONE);
            forwardBadge.hide();
            instance.setHasNewForward(false);
            if (!instance.hasUnread()) {
                getTitleDelegate().hideRedPoint();
            }
        }
    }

    private void openPlayPage() {
        if(currentTab ==1){
            //忽略停止
            forwardAdapter.suppressPause = true;
            forwardAdapter.pause();
        }else {
            opusAdapter.suppressPause = true;
            opusAdapter.pause();
        }
        Bundle bundle = new Bundle();
        long opusId = currentOpus.getOpusId();
        // Type 2 opens the parent opus id instead of the item's own id.
        if (currentOpus.getType() == 2) {
            opusId = currentOpus.getOpusParentId();
        }
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putString("PLAY_OPUS_NAME_KEY", currentOpus.getOpusName());
        startFragment(PlayOpusFragment.class, bundle);
    }


    private void updateFloatPlayButton() {
        floatPlayer.showPlayState(forwardAdapter.isPlaying() || opusAdapter.isPlaying());

    }

    private boolean isFloatShown() {
        return floatPlayer.getFloatContentView().isShown();
    }


    private void initOpusList(View rootView) {
        opusAdapter = new DynamicPlayerAdapter(this);
        opusListView = (KtvPullToRefreshListView) rootView.findViewById(
                R.id.ktv_dynamic_opus_list);
        opusListView.setLoadMoreEnable(true);
        opusListAdapter = new FriendDynamicAdapter(this);
        // Each list adapter delegates to its own DynamicPlayerAdapter, which also holds the list
        // view and list adapter it redraws.
        opusListAdapter.setDelegate(opusAdapter);
        opusListAdapter.setImageLoader(imageLoader);
        opusListView.setAdapter(opusListAdapter);
        ListViewUtils.setup(opusListView.getRefreshableView());
        initTitle();
        opusAdapter.setListView(opusListView);
        opusAdapter.setListAdapter(opusListAdapter);
    }

    private void initForwardList(View rootView) {
        forwardAdapter = new DynamicPlayerAdapter(this);
        forwardListView = (KtvPullToRefreshListView) rootView.findViewById(
                R.id.ktv_dynamic_forward_list);
        forwardListView.setLoadMoreEnable(true);
        forwardListAdapter = new FriendDynamicAdapter(this);
        forwardListAdapter.setDelegate(forwardAdapter);
        forwardListAdapter.setImageLoader(imageLoader);
        forwardListView.setAdapter(forwardListAdapter);
        ListViewUtils.setup(forwardListView.getRefreshableView());
        initTitle();
        forwardAdapter.setListView(forwardListView);
        forwardAdapter.setListAdapter(forwardListAdapter);
    }

    protected void initTitle() {
        initTitleBar();
        getTitleDelegate().setTitle(getString(R.string.ktv_friend_dynamic));
    }

    private void stopPlayback() {
        PlayerFacade.stopPlay();
    }

    private void loadOpusIfEmpty() {
        if (opusListAdapter.isEmpty()) {
            loadOpusPage(1);
        }
    }


    protected void loadOpusPage(final int uploadEventPageType) {
        FriendEventApi protocol = new FriendEventApi(mActivity);
        final int userId = GlobalUser.getKtvUserId();
        // A user id of zero or less stops before any request. onRefreshComplete is still called so
        // the pull-to-refresh indicator does not hang.
        if (userId <= 0) {
            ToastUtils.show(mActivity, "用户未登录");
            opusListView.onRefreshComplete();
            if (opusListAdapter.isEmpty()) {
                opusEmptyLayout.showEmpty();
            }
            return;
        }
        protocol.queryFriendEvents(uploadEventPageType, 20, opusCursor, userId, new FriendEventApi.FriendEventCallback() {
            @Override
            public void onSuccess(List<Event.EventInfo> object) {
                opusListView.onRefreshComplete();
                // An empty result on a pull-up page (type 2) keeps the rows already shown and only
                // turns off load-more. Only a first page (type 1) clears the list.
                if (CollectionUtils.isEmpty(object)) {
                    opusListView.setLoadMoreEnable(false);
                    if (uploadEventPageType == 1) {
                        opusListAdapter.setData(null);
                        opusEmptyLayout.showEmpty();
                        return;
                    }
                } else {
                    // The cursor for the next page is the createTime of the last event in the raw,
                    // unfiltered page. Items that the filter drops are still skipped over. For
                    // example, 20 events ending at createTime T make the next pull-up query start
                    // from T.
                    opusCursor = object.get(object.size() - 1).getOpusBaseInfo().getCreateTime();
                    // The first event is the newest. Its createTime is stored as the latest opus
                    // time for unread tracking.
                    KtvUnreadManager.getInstance(mActivity).setLatestOpusTime(object.get(0).getOpusBaseInfo().getCreateTime());
                    // Load-more stays on only when a full page of 20 came back. A page of 13 means
                    // the end was reached.
                    opusListView.setLoadMoreEnable(object.size() == 20);
                    // Filtering happens after the cursor and the load-more flag are set. A first
                    // page the filter fully empties is treated as empty.
                    List<Event.EventInfo> listDatas = DynamicEventFilter.filter(object);
                    if (uploadEventPageType == 1) {
                        if (CollectionUtils.isEmpty(listDatas)) {
                            opusListView.setLoadMoreEnable(false);
                            opusEmptyLayout.showEmpty();
                            return;
                        }
                        opusListAdapter.setData(listDatas);
                    } else {
                        opusListAdapter.appendData(listDatas);
                    }
                }
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                opusListView.onRefreshComplete();
                // The error view is shown only when nothing is listed. Otherwise a toast is shown
                // and the existing rows stay.
                if (opusListAdapter.getCount() == 0) {
                    opusEmptyLayout.showError();
                } else {
                    ToastUtils.show(mActivity, "获取好友动态失败" + msg);
                }
            }
        });
    }

    private void loadForwardIfEmpty() {
        if (forwardListAdapter.isEmpty()) {
            loadForwardPage(1);
        }
    }

    private void loadForwardPage(final int forwardEventPageType) {
        FriendEventApi protocol = new FriendEventApi(mActivity);
        final int userId = GlobalUser.getKtvUserId();
        if (userId <= 0) {
            ToastUtils.show(mActivity, "用户未登录");
            forwardListView.onRefreshComplete();
            if (forwardListAdapter.isEmpty()) {
                forwardEmptyLayout.showEmpty();
            }
            return;
        }
        protocol.queryFriendNotices(forwardEventPageType, 20, forwardCursor, userId, new FriendEventApi.FriendEventCallback() {
            @Override
            public void onSuccess(List<Event.EventInfo> object) {
                forwardListView.onRefreshComplete();
                if (CollectionUtils.isEmpty(object)) {
                    forwardListView.setLoadMoreEnable(false);
                    if (forwardEventPageType == 1) {
                        forwardListAdapter.setData(null);
                        forwardEmptyLayout.showEmpty();
                        return;
                    }
                } else {
                    // Same cursor rule as the opus list, but notices are not filtered. The cursor
                    // and the rows shown always match.
                    forwardCursor = object.get(object.size() - 1).getOpusBaseInfo().getCreateTime();
                    KtvUnreadManager.getInstance(mActivity).setLatestForwardTime(object.get(0).getOpusBaseInfo().getCreateTime());
                    forwardListView.setLoadMoreEnable(object.size() == 20);
                    if (forwardEventPageType == 1) {
                        forwardListAdapter.setData(object);
                    } else {
                        forwardListAdapter.appendData(object);
                    }
                }
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                forwardListView.onRefreshComplete();
                if (forwardListAdapter.getCount() == 0) {
                    forwardEmptyLayout.showError();
                } else {
                    ToastUtils.show(mActivity, "获取好友动态失败" + msg);
                }
            }
        });
    }


    private void registerPlayerCallbacks() {
        PlayerFacade.setLocal(false);
        PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {
            @Override
            public void onPlayerPrepared() throws RemoteException {
                LogUtils.debug("onPrepared...");
                // Player callbacks arrive through binder stubs, off the UI thread. All adapter and
                // view updates are posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // markStarted runs only when the session state is 3. notifyPrepared and
                        // the playing icon always run.
                        if (KtvServiceUtil.getPlayerOwner() == 3) {
                            if(currentTab == 1 && forwardAdapter != null ) {
                              forwardAdapter.markStarted(currentPosition);
                            }else if(currentTab ==0 && opusAdapter != null ) {
                                opusAdapter.markStarted(currentPosition);
                            }
                        }
                        if(currentTab == 1 && forwardAdapter != null ) {
                            forwardAdapter.notifyPrepared();
                        }else if(currentTab ==0 && opusAdapter != null ) {
                            opusAdapter.notifyPrepared();
                        }
                        floatPlayer.showPlayingState();
                    }
                });
            }
        });

        PlayerFacade.setCompletionListener(new CompletionListener.OnCompletionListener() {
            @Override
            public void onCompletion() throws RemoteException {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug("onCompletion...");
                        refreshPlayingItem();
                        floatPlayer.showPausedState();
                    }
                });

            }
        });

        PlayerFacade.setErrorListener(new ErrorListener.OnPlayErrorListener() {
            @Override
            public void onError(final int what, final int extra) throws RemoteException {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pauseAll();
                        if (what == 1) {
                            ToastUtils.show(mActivity, "文件不存在");
                        } else if (what == 2) {
                            ToastUtils.show(mActivity, "格式不支持");
                        } else if (what == 104) {
                            if (!DeviceUtils.hasSdCard()) {
                                ToastUtils.show(mActivity, "未检测到SD卡，请检查是否正确插入");
                            }
                        } else {
                            // Codes other than 1, 2 and 104 are blamed on the network first. An SD
                            // card message replaces the generic failure only while a network is
                            // available.
                            if (DeviceUtils.isNetworkAvailable(getActivity())) {
                                String msg = "作品播放失败！";
                                if (!DeviceUtils.hasSdCard()) {
                                    msg = "未检测到SD卡，请检查是否正确插入";
                                }
                                ToastUtils.showLong(mActivity, msg);
                            } else {
                                ToastUtils.showLong(mActivity, "未找到可用网络连接");
                            }
                        }
                    }
                });

            }
        });

        PlayerFacade.setAskStopListener(new AskStopListener.OnStopListener() {
            @Override
            public void onAskStop() throws RemoteException {
                LogUtils.debug("DynamicFragment askStop 被叫停了");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayingItem();
                        floatPlayer.showPausedState();
                    }
                });
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.ktv.action.action_headset_control");
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String cmd = intent.getStringExtra("command");
                // A toggle acts on the list that owns playback. It pauses it if it is playing and
                // resumes it otherwise, keeping the float icon in step.
                if ("togglepause".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(cmd)) {
                    if (currentTab == 1) {
                        if (forwardAdapter.isPlaying()) {
                            forwardAdapter.pauseByHeadset();
                            floatPlayer.showPausedState();
                        } else {
                            forwardAdapter.resumeByHeadset();
                            floatPlayer.showPlayingState();
                        }
                    } else if (currentTab == 0) {
                        if (opusAdapter.isPlaying()) {
                            opusAdapter.pauseByHeadset();
                            floatPlayer.showPausedState();
                        } else {
                            opusAdapter.resumeByHeadset();
                            floatPlayer.showPlayingState();
                        }
                    }
                } else if ("pause".equals(cmd) || "stop".equals(cmd)) {
                    floatPlayer.showPausedState();
                    if (currentTab == 1 && forwardAdapter.isPlaying()) {
                        forwardAdapter.resetPlayState();
                    } else if (currentTab == 0 && opusAdapter.isPlaying()) {
                        opusAdapter.resetPlayState();
                    }
                } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(cmd)) {
                    KGCommonApplication.exitApp(mActivity.getApplicationContext());
                }
            }
        };
        mActivity.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * Stops the player, then clears the owning row and the float icon so the UI matches the
     * stopped player.
     */
    private void pauseAll() {
        PlayerFacade.stopPlay();
        refreshPlayingItem();
        floatPlayer.showPausedState();
    }

    /**
     * Any currentTab other than 0 is treated as the forward list.
     */
    public void refreshPlayingItem() {
        if(currentTab ==0) {
            opusAdapter.resetPlayState();
        }else{
            forwardAdapter.resetPlayState();
        }
    }

    @Override
    protected void refreshRedTips() {
        syncPlaybackState();
        //同步红点状态
    }
}
