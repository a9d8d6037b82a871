/*
 * A friend-search screen: the user types a nickname or ID, and matching players load in pages of
 * 20 into a pull-up list, opening a player's zone on tap. search() starts a fresh query at page 1,
 * pull-up asks for the next page with the stored keyword, and both go through requestSearch, whose
 * callback fills or appends to the adapter and sets whether more can load. The fields pageIndex,
 * keyword and loading are shared by these paths and their callbacks. The image loader is created
 * before the views and released when the view is destroyed.
 */
package com.zaltatro.ktv.android.friend.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.ImageLoaderScrollListener;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.api.profile.SearchPlayerRequest;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.widget.KtvClearEditText;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.findfriend.FindFriendFragment;
import com.zaltatro.ktv.android.friend.adapter.SearchFriendAdapter;
import com.zaltatro.ktv.android.friend.adapter.StarInfo;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Scommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 找朋友-搜索朋友
 */
public class SearchFriendFragment extends KtvBaseTitleFragment {
	
	private KtvClearEditText searchView;
	private EditText searchEditText;
	private ImageView searchButton;
	private KtvPullToRefreshListView resultListView;

	private SearchFriendAdapter friendAdapter;
	private EmptyLayout emptyLayout;	
	
	/**
	 * Last trimmed query accepted by search(); later pages reuse it rather than the current text,
	 * so edits made after searching do not change the pages that follow.
	 */
	private String keyword;
	/**
	 * One-based page to request; 1 means a fresh search that clears the old results.
	 */
	private int pageIndex = 1;
	private Handler handler = new Handler();
	/**
	 * Set while a request is in flight so pull-up cannot start a second, overlapping request.
	 */
	private boolean loading = false;
	private ImageLoader imageLoader;
	// Built at field initialization, before imageLoader is assigned
	private AbsListView.OnScrollListener scrollListener = new ImageLoaderScrollListener(imageLoader);


	/**
	 * Hides the keyboard before the fragment leaves so it does not stay open over the next screen.
	 */
	@Override
	public void finish() {
		InputMethodUtils.closeSoftInput(mActivity);
		super.finish();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.ktv_search_friend_fragment, container, false);
	}	
	

	/**
	 * The image loader must exist before initViews builds the adapter with it, and listeners are
	 * bound last because they use the views found there.
	 */
	@Override	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState); 
		initImageLoader();		
		initViews(view);
		bindListeners(view);
	}
	
	
	@Override	
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		searchEditText.requestFocus();
	}	
	
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The keyboard is shown after a 100 ms delay instead of at once on resume.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodUtils.showSoftInput(getActivity(), searchEditText);
			}
		}, 100);
		// Rows are only redrawn when the adapter already holds results.
		if(friendAdapter != null) {
			if (friendAdapter.getCount() > 0) {
				friendAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	
	@Override
	protected void onSkinChanged(int theme) {
		super.onSkinChanged(theme);
		// Only themes 0 and 2 redraw the rows; other values leave the list as it is.
		if (theme == 2 || theme == 0) {
			friendAdapter.notifyDataSetChanged();
		}
	};


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending loads and drops the loader once the views it drew into are gone.
		releaseImageLoader();
	}

	
	
	private void bindListeners(View view) {
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pageIndex = 1;
				search();
			}
		});
		
		resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
				// Pull-up is ignored while loading; otherwise pageIndex is advanced before the
				// request, and onFailure steps it back if that page fails.
				if(!loading) {
					if(TextUtils.isEmpty(keyword)) {
						showToast(mActivity, "请输入搜索关键字");
						return;
					}
					pageIndex ++;
					requestSearch(keyword);
				}
			}
		});
		
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				// Rows that are not StarInfo are ignored, so only player rows open a zone.
				if(obj != null && obj instanceof StarInfo) {
					StarInfo si = (StarInfo) obj;
					openZone(si.getPlayerId());
				}
			}
			
		});
		
		resultListView.setOnScrollListener(new ImageLoaderScrollListener(imageLoader));
		
		getTitleDelegate().getMenuView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodUtils.closeSoftInput(mActivity);
				showMenu(true);
			}
		});
		
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter is consumed on both down and up, but only the down event searches, so one
				// key press runs one search.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						pageIndex = 1;
						search();
					}
					handled = true;
				}
				return handled;
			}
		});
		
		emptyLayout.setErrorViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loading state first; retryLoad may replace it with the error
				// view again when offline.
				emptyLayout.showLoading();
				retryLoad();
			}
		});
		
	}
   
   
	
	
	
	
	
	/**
	 * 初始化视图
	 */
	private void initViews(View view) {
		initTitleBar();
		getTitleDelegate().setTitle("搜索用户");
		searchButton = (ImageView) view.findViewById(R.id.ktv_btn_search);		
		searchView = (KtvClearEditText) view.findViewById(R.id.ktv_search_friend_edit_text);
		searchEditText = searchView.getEditText();
		searchEditText.setHint("搜索KTV用户(昵称/ID号)");
	    
		friendAdapter = new SearchFriendAdapter(mActivity, imageLoader);
	    resultListView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
	    resultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	    resultListView.setLoadMoreEnable(true);
	    resultListView.setAdapter(friendAdapter);
	    ListViewUtils.setup(resultListView.getRefreshableView());
	    
	    emptyLayout = new EmptyLayout(mActivity, resultListView);
	    
	    searchEditText.requestFocus();	
	    
	    // The screen starts on the blank view with paging off until a search succeeds.
	    showBlankView();
	}	
	
	
	
	private void showBlankView() {
		emptyLayout.setEmptyDrawable(R.drawable.ktv_blank_bg);
		emptyLayout.setEmptyMessage("");
		emptyLayout.showEmpty();
	    resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	
	
	/**
	 * Shown only when a first page comes back empty.
	 */
	private void showNoDataView() {
		emptyLayout.setEmptyDrawable(R.drawable.ktv_no_data_search);
		emptyLayout.setEmptyMessage(getString(R.string.ktv_find_friend_search_no_data));
		emptyLayout.showEmpty();
	    resultListView.setMode(PullToRefreshBase.Mode.DISABLED);		
	}
	
	
	@Override
	protected void onFragmentHidden() {
		super.onFragmentHidden();
		InputMethodUtils.hideSoftInput(getActivity(), searchEditText);		
	}

	@Override
	public void onScreenStateChanged(int which) {
		super.onScreenStateChanged(which);
		InputMethodUtils.hideSoftInput(getActivity(), searchEditText);		
	}	
	
	
	

	/**
	 * 搜索按钮事件
	 */
	public void search() {
		// Callers set pageIndex to 1 first; an empty or whitespace-only query just shows a toast
		// and leaves the list untouched.
		keyword = searchEditText.getText().toString().trim();
		if(TextUtils.isEmpty(keyword)) {
			showToast(mActivity, "请输入搜索关键字");
			return;
		}
		
		// A first page clears the old rows and shows loading; later pages keep the rows already
		// shown.
		if(pageIndex == 1) {
			friendAdapter.clear();
			emptyLayout.showLoading();
		}
		
		InputMethodUtils.hideSoftInput(getActivity(), searchEditText);
		KtvStatistics.onEvent(mActivity, "ktv_findfriend_search");
		requestSearch(keyword);    	    
	}    
	
   
	
	
	/**
	 * The keyword parameter hides the field, so the request uses exactly what the caller passed.
	 */
	private void requestSearch(String keyword) {
  	   SearchPlayerRequest protocol = new SearchPlayerRequest(mActivity);
 	   loading = true;
 	   SearchPlayerRequest.SearchPlayerCallback callback = new SearchPlayerRequest.SearchPlayerCallback() {
			
			@Override
			public void onSuccess(Player.SEsPlayer object) {
				loading = false;
				resultListView.onRefreshComplete();
				List<Player.SEsPlayerInfo> lst = object.getPlayerInfoList();
				if(CollectionUtils.isEmpty(lst)) {
					resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
					resultListView.setLoadMoreEnable(false);
					// An empty later page only stops paging; the no-data view appears only when
					// the first page is empty and nothing is listed.
					if(pageIndex == 1 && friendAdapter.isEmpty()) {
						showNoDataView();
					}
				} else {
					List<StarInfo> friendLst = convertPlayers(lst);
					// Example: a first page of 12 players is shown and paging stops at once; a
					// first page of 20 falls through and enables load-more.
					if (pageIndex == 1) {
		            	friendAdapter.setData(friendLst);
		            	resultListView.setSelection(0);
						if(friendLst.size() < 20) {
							resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
							resultListView.setLoadMoreEnable(false);
							return;
						}
		            } else {
		            	friendAdapter.appendData(friendLst);
		            }  
					// Pull mode stays disabled and load-more is enabled only when the page was
					// full: pages of 20, then 20, then 7 allow a third pull but not a fourth.
					resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
					resultListView.setLoadMoreEnable(friendLst.size() == 20);
				}
			}
			
			@Override
			public void onFailure(String msg, ErrorType erroeType) {
				LogUtils.debug("SearchFriendFragment", "doSearch fail msg:"+msg+" type:"+erroeType);
				loading = false;
				// The page that failed is asked for again by the next pull-up.
				if (pageIndex > 1) {
					pageIndex--;
				}
				resultListView.onRefreshComplete();
				// With no rows the error view replaces the list; with rows they stay and only a
				// network toast appears when offline.
				if(friendAdapter.getCount() == 0){
					showErrorView();
				} else {
					if(!DeviceUtils.isNetworkAvailable(mActivity)) {
						showToast(mActivity, "网络状况不佳, 请联网重试");
					}
				}
				// Server errors also show the server's own message, on top of any view or toast
				// above.
				if(erroeType == ErrorType.server) {
    				showToast(mActivity, msg);
    			}
			}
		};
 	   // Requests the current page of 20, the same count the callback checks to decide whether
 	   // more remain.
 	   protocol.searchPlayer(keyword, pageIndex, 20, callback);
    }   
	
	
	
	private void showErrorView() {
		// The message depends on connectivity at the time of the error: offline gets the
		// network-broken text, otherwise a generic load failure.
		if(DeviceUtils.isNetworkAvailable(mActivity)) {
			emptyLayout.setErrorMessage(getResources().getString(R.string.ktv_zone_loading_data_fail));
		} else {
			emptyLayout.setErrorMessage(getResources().getString(R.string.ktv_zone_network_breaked));
		}
		emptyLayout.showError();
		resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	
	

	
	private void initImageLoader() {
		imageLoader = new ImageLoader(getActivity(), "ktv_search_list");
		setHeadImageSize();
	}
	
	private void setHeadImageSize() {
		imageLoader.setDefaultImage(R.drawable.ktv_circular_head_size_96);
	}

	private void releaseImageLoader() {
		imageLoader.cancelAll();
		imageLoader.release();
		imageLoader = null;
	}
	

	
	
	/**
	 * Offline retries go straight back to the error view without a request; online they restart at
	 * page 1.
	 */
	private void retryLoad() {
		if(!DeviceUtils.isNetworkAvailable(mActivity)) {
			showErrorView();
		} else {
			pageIndex = 1;
			search();
		}
	}
	

	private void openZone(int friendId) {
		Bundle bundle = new Bundle();
		bundle.putInt("zone_player_id", friendId);
		bundle.putBoolean("flag_new_instance", true);
		// The origin passed to the zone screen is FindFriendFragment, not this class.
		bundle.putString("zone_from_fragment", FindFriendFragment.class.getName());
		startFragment(ZoneFragment.class, bundle);
	}	
	
	
	
	
	/**
	 * A null list gives an empty result; each player's base fields are copied into a new StarInfo
	 * in the same order.
	 */
	private List<StarInfo> convertPlayers(List<Player.SEsPlayerInfo> lst) {
		List<StarInfo> retLst = new ArrayList<StarInfo>();
		if(lst != null) {
			for(Player.SEsPlayerInfo si : lst) {
				Scommon.PlayerBase player = si.getPlayerBase();
				StarInfo e = new StarInfo();
				e.setHeadImg(player.getHeadImg());
				e.setNickname(player.getNickname());
				e.setPlayerId(player.getPlayerId());
				e.setSex(player.getSex());
				e.setIsStar(player.getIsStar());
				e.setIsFx(player.getIsFx());
				e.setShowFxIcon(player.getShowFxIcon());
				retLst.add(e);
			}
		}
		return retLst;
	}	
	
	
	private void showToast(Context context, String msg) {
		// A new centered short toast is made on each call, so quick calls can stack.
		Toast mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
	}	
	
}
