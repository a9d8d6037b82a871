/*
 * Builds the find-friends screen: a list header with up to four recommended stars and a search
 * entry, above a pinned-header list of Sina Weibo contacts to follow and to invite. On view
 * creation the stars load at once. The code then shows a login tip, or asks friendManager whether
 * a Weibo account is associated. An association loads the follow list and the invite list and
 * posts FOLLOW_ADVICE_LOW, so friends are uploaded again once the upload interval has passed.
 * uiHandler is handed to friendManager and turns messages into reloads, the rebind dialog, bind
 * results and the error or empty views. Weibo authorization through StartSinaAuthActivity either
 * reports a first association or changes the current one. Row buttons follow a user through
 * FocusApi or post an invite through the Weibo StatusesAPI.
 */
package com.zaltatro.ktv.android.findfriend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.ktv.android.common.location.BitmapUtil;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.ConfigUtil;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pinnedHeaderListView.PinnedHeaderListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPTRPinnedHeaderListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.friend.activity.SearchFriendFragment;
import com.zaltatro.ktv.android.friend.activity.StarSquareFragment;
import com.zaltatro.ktv.android.protocol.star.TopStarListApi;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.friend.AssociatedInfoApi;
import com.zaltatro.ktv.android.friend.ChangeAssociatedApi;
import com.zaltatro.ktv.android.friend.FocusApi;
import com.zaltatro.ktv.android.friend.OpenFocusListApi;
import com.zaltatro.ktv.android.friend.OpenInvitateListApi;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Scommon;
import com.zaltatro.proto.sing.Star;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

/**
 * 找人列表
 */
public class FindFriendFragment extends KtvBaseTitleFragment implements View.OnClickListener {

    /**
     * Pull-down refresh is disabled here. Pulling up loads the next invite page through
     * loadInvitations, while the follow section asks for more rows through the adapter's
     * onLoadMore callback.
     */
    private KtvPTRPinnedHeaderListView listView;
    private FriendListAdapter adapter;
    private EmptyLayout emptyView;
    /**
     * Holds tipText and tipButton for the not-logged-in and not-associated states. showLoading,
     * showError and showEmpty each hide it again.
     */
    private View tipLayout;
    private TextView tipText;
    private Button tipButton;
    /** 上传间隔秒数，默认1周 */
    private int uploadIntervalSeconds = ConfigUtil.readIntConfig(KtvUrlKeys.friendUpdateTimeParam, 604800);

    /**
     * Created in initImageLoader, which runs before initViews because the adapter is built with
     * it. It is released and set to null in onDestroyView.
     */
    private ImageLoader imageLoader;

    /**
     * Stays hidden until loadTopStars gets at least one star.
     */
    private View starSquareLayout;
    private NetworkImageView starImage1;
    private NetworkImageView starImage2;
    private NetworkImageView starImage3;
    private NetworkImageView starImage4;
    private ImageView starVip1;
    private ImageView starVip2;
    private ImageView starVip3;
    private ImageView starVip4;
    private TextView starName1;
    private TextView starName2;
    private TextView starName3;
    private TextView starName4;
    private Button moreStarButton;
    private View searchFriendView;

    /**
     * Manager obtained from mActivity and given uiHandler in initViews. It keeps the Weibo token,
     * the uid, the advice type and the retry flag that the list loaders read.
     */
    private SinaFriendManager friendManager;
    /**
     * Counts the delayed retries after empty first-page follow results. It is capped at 3 in
     * loadFollowList, and is reset to 0 only after a successful UID_CHANGE.
     */
    private int followRetryCount = 0;
    /**
     * Counts the delayed retries after empty invite results. It is capped at 3 in loadInvitations,
     * and is reset together with followRetryCount.
     */
    private int inviteRetryCount = 0;
    /**
     * 1-based page number for the invite list. It is set to 1 before a fresh load and raised by
     * one after each non-empty page.
     */
    private int invitePage = 1;
    /**
     * Player id of the last follow row received, sent as the cursor for the next page. Cursor 0
     * means the first page, which replaces the adapter's rows instead of appending.
     */
    private int followCursor = 0;

    /**
     * Stars from the last successful loadTopStars call, or null before one arrives. onClick only
     * reads it for slots that loadTopStars made clickable.
     */
    private List<Star.StarInfo> starInfos;

    /**
     * Only inflates the layout. The views are found and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_find_friend_list, container, false);
    }

    /**
     * Order matters here. The image loader must exist before initViews builds the adapter, and
     * initViews must find the views before bindListeners sets listeners on them. Stars are loaded
     * whether or not the user is logged in.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();
        initImageLoader();
        initViews(view);
        bindListeners(view);
        loadTopStars();

        if (!GlobalUser.isKtvLoggedIn()) {
            showNotLoggedIn();
        } else {
            loadAssociatedInfo();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }
    
    /**
     * Asking for the association again shows the loading view. On success it rebuilds both lists
     * from their first page.
     */
    @Override
    public void onReload() {
        super.onReload();
        loadAssociatedInfo();
    }

    /**
     * Gets the shared friend manager, builds the list with its star header and adapter, and puts
     * the tip panel and empty view in their hidden starting state.
     */
    private void initViews(View view) {
        friendManager = SinaFriendManager.getInstance(mActivity);
        friendManager.setHandler(uiHandler);

        //设置listview的title
        getTitleDelegate().setTitle(getString(R.string.ktv_find_friend));
        // Inflated without a parent and added below as a list header, so the star square and the
        // search entry scroll with the list.
        View viewTitle = LayoutInflater.from(mActivity).inflate(R.layout.ktv_find_friend_title, null);


        listView = (KtvPTRPinnedHeaderListView) view.findViewById(R.id.ktv_find_friend_list);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setLoadMoreEnable(true);
        listView.addHeaderView(viewTitle);
        // Needs imageLoader to exist already, which is why initImageLoader runs before this
        // method.
        adapter = new FriendListAdapter(mActivity , imageLoader);
        listView.setAdapter(adapter);
        ListViewUtils.setup(listView.getRefreshableView());

        tipLayout = view.findViewById(R.id.ktv_find_friend_tip_layout);
        tipLayout.setVisibility(View.GONE);
        tipText = (TextView) view.findViewById(R.id.ktv_find_friend_tip_tv);
        tipButton = (Button) view.findViewById(R.id.ktv_find_friend_tip_btn);
        
        
        //初始化title里面的控件
        initStarViews(viewTitle);

        emptyView = (EmptyLayout) view.findViewById(R.id.ktv_empty_view);//emptyView 和错误情况用到
        // Nothing is shown until a later step picks the login tip, the loading view or an error.
        emptyView.hideAllView();
    }

    /**
     * Finds the four star slots in the header. Each slot gets one drawable as its current, default
     * and error image, so a slot with no star or a failed download keeps its placeholder.
     */
    private void initStarViews(View viewTitle) {
        starSquareLayout = viewTitle.findViewById(R.id.ktv_star_square_layout);
        searchFriendView = viewTitle.findViewById(R.id.ktv_btn_search_friend);
        moreStarButton = (Button) viewTitle.findViewById(R.id.ktv_more_star_btn);
        starImage1 = (NetworkImageView) viewTitle.findViewById(R.id.ktv_star_img1);
        starImage2 = (NetworkImageView) viewTitle.findViewById(R.id.ktv_star_img2);
        starImage3 = (NetworkImageView) viewTitle.findViewById(R.id.ktv_star_img3);
        starImage4 = (NetworkImageView) viewTitle.findViewById(R.id.ktv_star_img4);
        starVip1 = (ImageView) viewTitle.findViewById(R.id.ktv_star_vip1);
        starVip2 = (ImageView) viewTitle.findViewById(R.id.ktv_star_vip2);
        starVip3 = (ImageView) viewTitle.findViewById(R.id.ktv_star_vip3);
        starVip4 = (ImageView) viewTitle.findViewById(R.id.ktv_star_vip4);
        starName1 = (TextView) viewTitle.findViewById(R.id.ktv_star_name1);
        starName2 = (TextView) viewTitle.findViewById(R.id.ktv_star_name2);
        starName3 = (TextView) viewTitle.findViewById(R.id.ktv_star_name3);
        starName4 = (TextView) viewTitle.findViewById(R.id.ktv_star_name4);

        starImage1.setImageResource(R.drawable.ktv_circular_head_size_96);
        starImage1.setDefaultImageResId(R.drawable.ktv_circular_head_size_96);
        starImage1.setErrorImageResId(R.drawable.ktv_circular_head_size_96);
        starImage2.setImageResource(R.drawable.ktv_find_friend_star_square_man_default);
        starImage2.setDefaultImageResId(R.drawable.ktv_find_friend_star_square_man_default);
        starImage2.setErrorImageResId(R.drawable.ktv_find_friend_star_square_man_default);
        starImage3.setImageResource(R.drawable.ktv_find_friend_star_square_female_default);
        starImage3.setDefaultImageResId(R.drawable.ktv_find_friend_star_square_female_default);
        starImage3.setErrorImageResId(R.drawable.ktv_find_friend_star_square_female_default);
        starImage4.setImageResource(R.drawable.ktv_find_friend_star_square_female2_default);
        starImage4.setDefaultImageResId(R.drawable.ktv_find_friend_star_square_female2_default);
        starImage4.setErrorImageResId(R.drawable.ktv_find_friend_star_square_female2_default);
        // Shown again only by loadTopStars once at least one star is returned.
        hideStarSquare();
    }

    /**
     * Shows the loading view, then asks friendManager for the Sina association. With info, it
     * stores the token, turns retries off, loads both lists and posts FOLLOW_ADVICE_LOW so an
     * upload check runs. Without info, it shows the associate tip. A failure shows the error view,
     * and a tap on that view calls this method again.
     */
    private void loadAssociatedInfo() {
        showLoading();

        friendManager.requestAssociation(mActivity, new AssociatedInfoApi.AssociatedInfoCallback() {

            @Override
            public void onSuccess(Friend.SGetAssociatedInfo object) {
                if (object.hasInfo()) {
                    friendManager.updateToken(object.getInfo());
                    friendManager.setNeedRetry(false);
                    onAssociateSuccess();
                    uiHandler.sendEmptyMessage(FOLLOW_ADVICE_LOW);
                } else {
                    showNotAssociated();
                    friendManager.clearSession();
                }
            }

            @Override
            public void onFailure(String error, ErrorType errorType) {
                showError();
                LogUtils.debug("findFriend", "获取绑定信息失败");
            }
        });
    }

    /**
     * Wires the tip panel, the adapter's row callbacks, the invite paging, the retry on the error
     * view, and the header controls. Every view click goes to onClick.
     */
    private void bindListeners(View view) {
        tipText.setOnClickListener(this);
        tipButton.setOnClickListener(this);

        adapter.setItemClickListener(new FriendListAdapter.FriendItemListener() {
            @Override
            public void onFocusButtonClick(int section, int position, View view) {
                KtvStatistics.onEvent(mActivity, "ktv_weibo_follow");
                // The position from the adapter is used directly as an index into its focus list.
                Friend.OpenFocusUserInfo item = adapter.getFocusList().get(position);
                followUser(item.getPlayerBase(), position, view);
            }

            @Override
            public void onLoadMore() {
                adapter.setLoadingFocusList(true);
                // followCursor holds the last player id of the previous page, so this asks for the
                // rows after it and appends them.
                loadFollowList(followCursor);
            }

            @Override
            public void onInviteButtonClick(int section, int position, View view) {
                KtvStatistics.onEvent(mActivity, "ktv_weibo_invite");
                // The nickname of the tapped invite row becomes the @ mention in the posted Weibo.
                sendInviteWeibo(mActivity, adapter.getInviteList().get(position).getNickname(), view);
            }

            // Opens the user's zone page as a new instance, with the same arguments as
            // openZoneByPlayerId but without its id check.
            @Override
            public void onUserClick(int playerId) {
                Bundle bundle = new Bundle();
                bundle.putInt("zone_player_id", playerId);
                bundle.putBoolean("flag_new_instance", true);
                startFragment(ZoneFragment.class, bundle);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
                // We don't need to.
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
                // Loads the invite page numbered by invitePage, which the previous success raised
                // by one.
                loadInvitations();
            }
        });

        emptyView.setErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAssociatedInfo();
            }
        });

        searchFriendView.setOnClickListener(this);
        moreStarButton.setOnClickListener(this);
        starImage1.setOnClickListener(this);
        starImage2.setOnClickListener(this);
        starImage3.setOnClickListener(this);
        starImage4.setOnClickListener(this);

        // Slots start untappable. loadTopStars enables only the slots that received a player, so
        // onClick never runs for an empty slot.
        starImage1.setClickable(false);
        starImage2.setClickable(false);
        starImage3.setClickable(false);
        starImage4.setClickable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending image requests and drops the loader along with the view.
        releaseImageLoader();
    }


    /**
     * 弹出重新绑定dialog
     */
    private void showRebindDialog() {
        // Repeated WEIBO_REBIND_DIALOG messages do not stack dialogs: a new one is built only when
        // none is showing. Confirming dismisses it and starts Weibo authorization again.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = DialogHelper.showConfirmDialog(mActivity, "主人，太久没来，要重新关联你的微博账号哦",
                    getString(R.string.ktv_find_friend_immediately_related), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startWeiboAuth();
                        }
                    }, getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * The tag TIP_BUTTON_LOGIN tells onTipButtonClick to start login instead of Weibo
     * authorization.
     */
    private void showNotLoggedIn() {
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText("想知道哪些好友已经在乐乐K歌了吗");
        tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ktv_find_friend_no_login, 0, 0);
        tipButton.setText("立即登录");
        tipButton.setTag(TIP_BUTTON_LOGIN);
        emptyView.hideAllView();
    }

    /**
     * The tag TIP_BUTTON_ASSOCIATE makes the tip button start Weibo authorization. The manager's
     * session is cleared so a later auth is treated as a first association.
     */
    private void showNotAssociated() {
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText("您还没有关联新浪微博账号哦！");
        tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ktv_find_friend_no_associate, 0, 0);
        tipButton.setText("立即关联");
        tipButton.setTag(TIP_BUTTON_ASSOCIATE);
        emptyView.hideAllView();
        friendManager.clearSession();//清理session
    }

    /**
     * Loading, error and empty each replace whatever the empty view showed before and hide the tip
     * panel.
     */
    public void showLoading() {
        emptyView.showLoading();
        emptyView.setLoadingMessage("努力搜寻好友中…");
        tipLayout.setVisibility(View.GONE);
    }

    public void showError() {
        emptyView.showError();
        emptyView.setErrorMessage("网络连接出错，点击重试");
        tipLayout.setVisibility(View.GONE);
    }

    public void showEmpty() {
        emptyView.showEmpty();
        tipLayout.setVisibility(View.GONE);
        emptyView.setEmptyMessage("哎呀，没有可关注的好友，改天再来看看吧");
    }

    private void hideStarSquare() {
        starSquareLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the four star slots from the top stars and shows them; 更多 shows when the server has
     * more. Slots past the list keep their default image and take no taps.
     */
    private void loadTopStars() {
        // Asks the server for 4 top stars. For example, if 2 are returned, slots 1 and 2 get a
        // head image, a name and a tappable view, while slots 3 and 4 keep their placeholders with
        // the VIP badge hidden.
        new TopStarListApi(mActivity).loadTopStars(4, new TopStarListApi.Callback() {
            @Override
            public void onSuccess(Star.STopStarList object) {
                starInfos = object.getStarInfoList();
                NetworkImageView[] images = {starImage1, starImage2, starImage3, starImage4};
                ImageView[] vips = {starVip1, starVip2, starVip3, starVip4};
                TextView[] names = {starName1, starName2, starName3, starName4};
                for (int i = 0; i < images.length; i++) {
                    // Slots past the end of the returned list get a null player. Such slots are
                    // skipped below, apart from hiding their badge.
                    Scommon.PlayerBase player = i < starInfos.size() ? starInfos.get(i).getPlayer() : null;
                    // The badge shows only for a present player whose isStar flag FlagUtils
                    // accepts. It is hidden in every other case, so stale badges never remain.
                    vips[i].setVisibility(player != null && FlagUtils.isStar(player.getIsStar()) ? View.VISIBLE : View.GONE);
                    if (player != null) {
                        images[i].setImageUrl(UrlUtil.toImageUrl(player.getHeadImg()), imageLoader);
                        images[i].setClickable(true);
                        names[i].setText(player.getNickname());
                    }
                }
                moreStarButton.setVisibility(object.getMore() ? View.VISIBLE : View.GONE);
                // An empty list, or the failure path below, leaves the whole star square hidden.
                if (!starInfos.isEmpty()) {
                    starSquareLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String error, ErrorType errorType) {
                LogUtils.debug("findFriend", "获取推荐明星失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Sends the tip button to onTipButtonClick. A star slot opens that star's zone only when
        // starInfos has an entry at the slot's index. The more button and the search entry open
        // their own fragments.
        int id = v.getId();
        if (id == R.id.ktv_find_friend_tip_btn) {
            onTipButtonClick(v);
        } else if (id == R.id.ktv_star_img1) {
            if (starInfos.size() > 0 && starInfos.get(0) != null) {
                int playerId = starInfos.get(0).getPlayer().getPlayerId();
                openZoneByPlayerId(playerId);
            }
        } else if (id == R.id.ktv_star_img2) {
            if (starInfos.size() > 1 && starInfos.get(1) != null) {
                int playerId = starInfos.get(1).getPlayer().getPlayerId();
                openZoneByPlayerId(playerId);
            }
        } else if (id == R.id.ktv_star_img3) {
            if (starInfos.size() > 2 && starInfos.get(2) != null) {
                int playerId = starInfos.get(2).getPlayer().getPlayerId();
                openZoneByPlayerId(playerId);
            }
        } else if (id == R.id.ktv_star_img4) {
            if (starInfos.size() > 3 && starInfos.get(3) != null) {
                int playerId = starInfos.get(3).getPlayer().getPlayerId();
                openZoneByPlayerId(playerId);
            }
        } else if (id == R.id.ktv_more_star_btn) {
            startFragment(StarSquareFragment.class, null);
        } else if (id == R.id.ktv_btn_search_friend) {
            startFragment(SearchFriendFragment.class, null);
        }
    }

    private void onTipButtonClick(View v) {
        // The tag is the Integer set by showNotLoggedIn or showNotAssociated. Any value other than
        // TIP_BUTTON_LOGIN starts Weibo authorization.
        Integer tag = (Integer) v.getTag();//tag在没有数据时设置的
        if (tag.intValue() == TIP_BUTTON_LOGIN) {
            LoginHelper.login(mActivity, new Runnable() {
                @Override
                public void run() {
                    // 如登录成功，目前不做任何事情...
                }
            });
        } else {
            startWeiboAuth();
        }
    }


    /**
     * The two TIP_BUTTON values are tags for tipButton. The rest are message codes handled by
     * uiHandler.
     */
    private static final int TIP_BUTTON_LOGIN = 1;
    private static final int TIP_BUTTON_ASSOCIATE = 2;
    private static final int FOLLOW_ADVICE_HIGH = 100;
    private static final int INVITE_ADVICE_HIGH = 101;
    private static final int WEIBO_AUTH_FAILED = 102;
    private static final int WEIBO_ASSOCIATE_HANDLE = 104;
    private static final int WEIBO_REBIND_DIALOG = 105;
    private static final int EMPTY_VIEW = 106;
    private static final int FOLLOW_ADVICE_LOW = 108;
    private static final int SEVER_EXCEPTION = 109;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment. Views are updated here for messages sent from callbacks and from
     * friendManager.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FOLLOW_ADVICE_HIGH:
                    // A reload from cursor 0 happens only while the manager reports high advice.
                    // The new rows then replace the old ones.
                    if (friendManager.isHighAdvice()) {
                        followCursor = 0;
                        loadFollowList(followCursor);
                    }
                    // The upload time is recorded even when advice is not high, so isUploadDue
                    // measures from this message.
                    KtvDataStore.putLong("findFriendLastUploadTime", System.currentTimeMillis());
                    break;
                case INVITE_ADVICE_HIGH:
                    if (friendManager.isHighAdvice()) {
                        // Page 1 makes loadInvitations replace the invite list and reset its
                        // total.
                        invitePage = 1;
                        loadInvitations();
                    }
                    break;
                case WEIBO_REBIND_DIALOG:
                    showRebindDialog();
                    // Drops any other queued rebind requests, because the dialog now shown covers
                    // them.
                    this.removeMessages(WEIBO_REBIND_DIALOG);
                    break;
                case WEIBO_ASSOCIATE_HANDLE:
                    // msg.obj is the ReportResult that changeAssociation passes with this code.
                    handleReportResult((Friend.ReportResult) msg.obj);
                    break;
                case WEIBO_AUTH_FAILED:
                    showNotAssociated();
                    ToastUtils.show(mActivity, "绑定失败");
                    break;
                case SEVER_EXCEPTION:
                    showError();
                    break;
                case EMPTY_VIEW:
                    showEmpty();
                    break;
                case FOLLOW_ADVICE_LOW:
                    // Runs right after a successful association check. The friend refresh is done
                    // only when the stored upload time is older than uploadIntervalSeconds.
                    if (isUploadDue()) {
                        friendManager.setAdviceType(Friend.AdviceType.LOW);
                        friendManager.setNeedRetry(false);
                        friendManager.refreshFriends();
                        // A LOW refresh posts no FOLLOW_ADVICE_HIGH, so the upload time is kept here.
                        KtvDataStore.putLong("findFriendLastUploadTime", System.currentTimeMillis());
                    }
                    break;
            }
        }
    };

    /**
     * 超过上传时间间隔
     */
    private boolean isUploadDue() {
        // A missing key reads as 0, so the first check is always due. With the default 604800
        // seconds the limit is 604,800,000 ms; an upload 3 days ago (259,200,000 ms) is not due.
        long lastTime = KtvDataStore.getLong("findFriendLastUploadTime", 0L);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastTime >= (uploadIntervalSeconds * 1000);
    }

    /**
     * SUCCESS only shows the loading view, because changeAssociation starts the refresh itself.
     * ASSOCIATED reloads both lists. LIMIT and UNKNOWN show a toast and return to the associate
     * tip. Any other result changes nothing.
     */
    private void handleReportResult(Friend.ReportResult result) {
        
        if (result == Friend.ReportResult.SUCCESS) {
            showLoading();
        } else if (result == Friend.ReportResult.ASSOCIATED) {
            onAssociateSuccess();
        } else if (result == Friend.ReportResult.LIMIT) {
            ToastUtils.showLong(mActivity, "你的微博账号已经绑定过乐乐账号，如有需要，可联系客服修改。客服QQ：800000000；");
            showNotAssociated();
        } else if (result == Friend.ReportResult.UNKNOWN) {
            ToastUtils.show(mActivity, "绑定失败，未知错误");
            showNotAssociated();
        }
    }
    
    /**
     * Returns early with a hint when there is no network or the app is offline. The listener is
     * set statically on StartSinaAuthActivity before the activity is started, and results come
     * back through WeiboAuthHandler.
     */
    private void startWeiboAuth() {
        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.show(mActivity, R.string.ktv_no_network);
            return;
        }
        if (!CommonSettings.isOnlineMode()) {
            InputMethodUtils.showOfflineHint(mActivity);
            return;
        }

        StartSinaAuthActivity.setAuthListener(new WeiboAuthHandler());
        startActivity(new Intent(mActivity, StartSinaAuthActivity.class));
    }

    private class WeiboAuthHandler implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // All three values are read as strings. The uid is later parsed with Long.valueOf,
            // which throws NumberFormatException if it is not numeric.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");

            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);

            if (accessToken.isSessionValid()) {
            }

            ToastUtils.show(mActivity, "授权成功");
            // A manager uid above 0 means an account is already associated. The same uid renews
            // the token with TOKEN_DELAY. A different uid is a UID_CHANGE, so the old account's
            // rows are cleared and the loading view is shown while the change is sent.
            if (friendManager.getUid() > 0) {//已经绑定过了
                Friend.ChangeType changeType;
                if (friendManager.getUid() == Long.valueOf(uid).longValue()) {
                    changeType = Friend.ChangeType.TOKEN_DELAY;
                } else {
                    changeType = Friend.ChangeType.UID_CHANGE;
                    showLoading();
                    adapter.clearAll();
                }
                changeAssociation(changeType, accessToken, uid);
            } else {
                // For a first association, the token and uid are stored before the manager reports
                // the association to the server.
                friendManager.setAccessToken(accessToken);
                friendManager.setUid(Long.valueOf(uid).longValue());
                friendManager.reportAssociated(mActivity, true);
            }
        }

        @Override
        public void onCancel() {
            ToastUtils.show(mActivity, "取消授权");
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets both paging states and loads the first page of each list. The two requests run
     * independently, and either can finish first.
     */
    private void onAssociateSuccess() {
        invitePage = 1;
        followCursor = 0;
        loadFollowList(followCursor);
        loadInvitations();
    }

    /**
     * Requests 10 follow rows after the given cursor for the logged-in user on Sina. Every result
     * clears the adapter's loading-more state.
     */
    private void loadFollowList(final int cursor) {
        OpenFocusListApi protocol = new OpenFocusListApi(mActivity);
        protocol.queryOpenFocusList(GlobalUser.getKtvUserId(), Friend.OpenPlatform.SINA, 0, 10, cursor,
                new OpenFocusListApi.OpenFocusListCallback() {
                    @Override
                    public void onSuccess(Friend.SGetOpenFocusList object) {
                        adapter.setLoadingFocusList(false);
                        if (object == null || CollectionUtils.isEmpty(object.getOpenFocusUserInfoList())) {
                            // A retry happens only for the first page, only while the manager's
                            // retry flag is set, and at most 3 times. Each retry posts
                            // FOLLOW_ADVICE_HIGH after 3000 ms. With the flag set, three empty
                            // replies are retried; a fourth empty reply shows the empty view if
                            // there are no rows.
                            if (friendManager.isNeedRetry() && followRetryCount < 3 && cursor == 0) {
                                followRetryCount++;
                                LogUtils.debug("findFriend", "关注列表第" + followRetryCount + "次重试");
                                uiHandler.sendEmptyMessageDelayed(FOLLOW_ADVICE_HIGH, 3000);
                            } else if (adapter.getFocusCount() == 0) {
                                adapter.setFocusTotalCount(0);
                                showEmpty();
                            }
                        } else {
                            emptyView.hideAllView();

                            // The last row's player id becomes the next cursor. For example, a
                            // page ending with player 5123 makes the next request send 5123.
                            followCursor = object.getOpenFocusUserInfoList().get(object.getOpenFocusUserInfoCount() - 1).getPlayerBase()
                                    .getPlayerId();
                            if (cursor == 0) {
                                adapter.setFocusTotalCount(object.getTotal());
                                adapter.setFocusList(object.getOpenFocusUserInfoList());
                            } else {
                                adapter.appendFocusList(object.getOpenFocusUserInfoList());
                            }

                        }
                    }

                    @Override
                    public void onFailure(String error, ErrorType errorType) {
                        // On failure the error text from the server is shown, or a default when it
                        // is empty. The error view replaces the list only when no follow rows are
                        // shown.
                        adapter.setLoadingFocusList(false);
                        if (TextUtils.isEmpty(error)) {
                            error = "获取数据失败";
                        }
                        ToastUtils.show(mActivity, error);
                        if (adapter.getFocusCount() == 0) {
                            showError();
                        }
                    }
                });
    }

    /**
     * Requests 10 invite rows for page invitePage on Sina. A non-empty reply sets or appends rows
     * and moves to the next page.
     */
    private void loadInvitations() {
        OpenInvitateListApi protocol = new OpenInvitateListApi(mActivity);
        protocol.queryOpenInvitateList(GlobalUser.getKtvUserId(), Friend.OpenPlatform.SINA, invitePage, 10,
                new OpenInvitateListApi.OpenInvitateListCallback() {
                    @Override
                    public void onSuccess(Friend.SGetOpenInvitateList object) {
                        // Clears the finished flag first, so each reply decides again whether more
                        // pages remain.
                        listView.setLoadMoreFinish(false);
                        if (object == null || CollectionUtils.isEmpty(object.getOpenUserList())) {
                            // Unlike the follow list, retries are not limited to the first page.
                            // They post INVITE_ADVICE_HIGH after 3000 ms, up to 3 times.
                            if (friendManager.isNeedRetry() && inviteRetryCount < 3) {
                                inviteRetryCount++;
                                LogUtils.debug("findFriend", "关注列表第" + inviteRetryCount + "次重试");
                                uiHandler.sendEmptyMessageDelayed(INVITE_ADVICE_HIGH, 3000);
                            } else {
                                listView.setLoadMoreFinish(true);
                            }
                        } else {
                            if (invitePage == 1) {
                                adapter.setInviteTotalCount(object.getTotal());
                                adapter.setInviteList(object.getOpenUserList());
                            } else {
                                adapter.appendInviteList(object.getOpenUserList());
                            }

                            // Loading stops once the loaded count reaches the server total. With a
                            // total of 23, pages of 10, 10 and 3 reach 23 on page 3.
                            if (adapter.getInviteCount() == adapter.getInviteTotalCount()) {
                                listView.setLoadMoreFinish(true);
                            }

                            invitePage++;
                        }
                    }

                    @Override
                    public void onFailure(String error, ErrorType errorType) {
                        if (TextUtils.isEmpty(error)) {
                            error = "获取数据失败";
                        }
                        ToastUtils.show(mActivity, error);
                    }
                });
    }
    
    

    /**
     * Stores the new token and uid in the manager before the server call. An AssociatedInfo with
     * expiry, token and open id is built for every change type except UID_DELETE, which sends
     * null.
     */
    private void changeAssociation(final Friend.ChangeType changeType, Oauth2AccessToken accessToken, String uid) {
        friendManager.setAccessToken(accessToken);
        friendManager.setUid(Long.valueOf(uid).longValue());
        Friend.AssociatedInfo associatedInfo = null;
        if (changeType != Friend.ChangeType.UID_DELETE) {
            Friend.AssociatedInfo.Builder builder = Friend.AssociatedInfo.newBuilder();
            builder.setExpiresIn(accessToken.getExpiresTime());
            builder.setAccessToken(accessToken.getToken());
            builder.setOpenId(uid);
            associatedInfo = builder.build();
        }

        ChangeAssociatedApi protocol = new ChangeAssociatedApi(mActivity);
        protocol.changeAssociated(GlobalUser.getKtvUserId(), changeType, Friend.OpenPlatform.SINA, associatedInfo, new ChangeAssociatedApi.ChangeAssociatedCallback() {

            @Override
            public void onSuccess(Friend.SChangeAssociated object) {
                Friend.ReportResult result = object.getResult();
                LogUtils.debug("findFriend", "绑定结果" + result);

                // The result goes to uiHandler for the UI reaction, such as loading or tips. The
                // refresh steps below run in this callback.
                Message.obtain(uiHandler, WEIBO_ASSOCIATE_HANDLE, result).sendToTarget();

                // After a UID_CHANGE, the manager is set to HIGH advice and retries are turned on.
                // Both retry counters are reset so the empty-result retries can run again. A
                // TOKEN_DELAY only needs a LOW refresh.
                if (result == Friend.ReportResult.SUCCESS) {
                    if (changeType == Friend.ChangeType.UID_CHANGE) {
                        friendManager.setAdviceType(Friend.AdviceType.HIGH);
                        friendManager.setNeedRetry(true);
                        followRetryCount = 0;
                        inviteRetryCount = 0;
                        friendManager.refreshFriends();
                    } else if (changeType == Friend.ChangeType.TOKEN_DELAY){
                        friendManager.setAdviceType(Friend.AdviceType.LOW);
                        friendManager.refreshFriends();
                        // A LOW refresh posts no reload, so the lists are reloaded here; that
                        // clears the loading view handleReportResult shows for SUCCESS.
                        onAssociateSuccess();
                    }
                } else if (result != Friend.ReportResult.ASSOCIATED) {
                    // Any result other than SUCCESS or ASSOCIATED shows the associate tip again.
                    showNotAssociated();
                }
            }

            @Override
            public void onFailure(String error, ErrorType errorType) {
                ToastUtils.show(mActivity, "绑定失败");
                LogUtils.debug("findFriend", "绑定失败");
                // Only UID_CHANGE cleared the list and showed loading before the call, so only it
                // needs the error view. A failed token renewal keeps the current lists.
                if (changeType == Friend.ChangeType.UID_CHANGE) {
                    showError();
                }
            }
        });
    }

    /**
     * Logs a star or anchor follow event from the player flags, then disables the button while
     * FocusApi runs. A failed or non-zero result enables the button again. A success removes the
     * row and lowers the total, so the button goes away with it.
     */
    private void followUser(Scommon.PlayerBase friend, final int position, final View view) {

        final int friendId = friend.getPlayerId();
        int isStar = friend.getIsStar();
        int isFx = friend.getIsFx();
        if (isStar == 1) {
            KtvStatistics.onEvent(mActivity, "ktv_star_follow");
        } else if (isFx == 1) {
            KtvStatistics.onEvent(mActivity, "ktv_anchor_follow");
        }
        view.setEnabled(false);
        FocusApi protocol = new FocusApi(mActivity);
        protocol.requestFocus(friendId, 0, new FocusApi.FocusCallback() {
            @Override
            public void onSuccess(Friend.SFocus object) {
                if (object == null || object.getResult() != 0) {
                    ToastUtils.show(mActivity, "关注失败");
                    view.setEnabled(true);
                } else {
                    ToastUtils.show(mActivity, "关注成功");
                    // The row is looked up by player id because the position captured at the click
                    // can be stale once other rows are removed. -1 means it is already gone.
                    int index = indexOfFocus(friendId);
                    if (index >= 0) {
                        adapter.setFocusTotalCount(adapter.getFocusTotalCount() - 1);
                        adapter.removeFocusAt(index);
                    }
                    // Following the last row leaves the section empty, so the empty view is shown.
                    if (adapter.getFocusCount() == 0) {
                        showEmpty();
                    }
                }
            }

            @Override
            public void onFailure(String error, ErrorType errorType) {
                ToastUtils.show(mActivity, TextUtils.isEmpty(error) ? "关注失败" : error);
                view.setEnabled(true);
            }
        });
    }

    /**
     * 发送微博
     * @param name 昵称
     */
    public void sendInviteWeibo(final Activity activity, String name, final View view) {
        // Checks the network first, then disables the invite button until the upload reports back.
        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
		    ToastUtils.show(mActivity, R.string.ktv_no_network);
		    return;
		}
		view.setEnabled(false);

        // 生成微博图片
        String savePath = KtvPaths.ktvDir + File.separator + "ktv_image" + File.separator + "ktv_sina_upload_image";
        // The upload image is written again from the drawable on each invite. Any old file at the
        // path is deleted first.
        if (FileUtil.exists(savePath)) {
            FileUtil.delete(savePath);
        }
        BitmapUtil.save(BitmapUtil.decodeResource(mActivity, R.drawable.ktv_sina_upload_image), savePath, Bitmap.CompressFormat.JPEG);

        // 开始上传
        StatusesAPI statusesAPI = new StatusesAPI(friendManager.getAccessToken());
        String content = "@" + name + " ，我在用手机乐乐录歌，你也快来一起K歌吧。下载地址：http://download.example/";
        // Posts the text with the image using the manager's token. Each callback touches views
        // only inside runOnUiThread, and each one enables the button again.
        statusesAPI.upload(content, savePath, "0", "0", new RequestListener() {
            public void onIOException(IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        ToastUtils.show(activity, "邀请失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onError(final WeiboException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        try {
                            String message = e.getMessage();
                            // The Weibo error message is parsed as JSON to read error_code. An
                            // auth error code opens the rebind dialog. If the message is not JSON,
                            // the stack trace is printed and the failure toast appears.
                            int code = new JSONObject(message).optInt("error_code");
                            if (SinaFriendManager.isAuthErrorCode(code)) {
                                uiHandler.sendEmptyMessage(WEIBO_REBIND_DIALOG);
                            } else {
                                ToastUtils.show(activity, "邀请失败，请稍后重试");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtils.show(activity, "邀请失败，请稍后重试");
                        }
                    }
                });
            }

			@Override
			public void onComplete(String arg0) {
				// A completed upload shows the sent toast whatever the response body contains.
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        ToastUtils.show(activity, "已发送邀请");
                    }
                });
			}
        });
    }

    /**
     * Uses getActivity(), so it must run while the fragment is attached. It is called from
     * onViewCreated.
     */
    private void initImageLoader() {
        imageLoader = new ImageLoader(getActivity(), "ktv_findFriend");
        setImageLoaderDefaults();
    }

    private void setImageLoaderDefaults() {
        imageLoader.setDefaultImage(R.drawable.ktv_circular_head_size_96);
    }

    /**
     * Cancels pending loads before release. The loader is then null until the next onViewCreated.
     */
    private void releaseImageLoader() {
        imageLoader.cancelAll();
        imageLoader.release();
        imageLoader = null;
    }

    /**
     * Scans the adapter's focus list in order and returns the first row whose player id matches,
     * or -1.
     */
    private int indexOfFocus(int playerId) {
        for (int i = 0; i < adapter.getFocusList().size(); i++) {
            if (adapter.getFocusList().get(i).getPlayerBase().getPlayerId() == playerId) {
                return i;
            }
        }
        return -1;
    }

    private void openZoneByPlayerId(int playerId) {
        // A player id below 1, such as 0 from a star entry with no id, opens nothing.
        if (playerId < 1) {//非法的playerId就不响应
            return;
        }
        Bundle args = new Bundle();
        args.putInt("zone_player_id", playerId);
        args.putBoolean("flag_new_instance", true);
        startFragment(ZoneFragment.class, args);
    }
}
