/*
 * Shows the songs of one theme: a header with the theme's description and image, then a paged list
 * loaded through ThemeSongIndexRequest fifty at a time. The theme arrives as protobuf bytes in the
 * arguments built by createArguments. initViews parses it and fills the header and title,
 * bindListeners wires paging, navigation, the menu and title-bar recoloring, and
 * onFragmentFirstStart triggers the first load. The page field is shared between the refresh
 * listener and loadSongs: pull-up increments it before loading, and a failed load steps it back.
 * Tapping a song opens SongDetailFragment, and a song's button records that song against the
 * theme's type.
 */
package com.zaltatro.ktv.android.song.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.song2.ThemeSongIndexRequest;
import com.zaltatro.ktv.android.song2.ThemeSongRecordRequest;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.listener.OnSongButtonClickListener;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.unread.KtvUnreadManager;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.song.adapter.SongAdapter;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.song.Newsongs;
import com.zaltatro.proto.sing.song.Songs;

/**
 * 主题歌曲列表
 */
public class ThemeSongFragment extends KtvBaseFragment {

	/**
	 * Title bar whose background the scroll listener switches between the skin color and a
	 * drawable.
	 */
	private View titleBar;
	private View unreadTip;
	private TextView titleView;
	private Button backButton,menuButton;
	private KtvPullToRefreshListView listView;
	private SongAdapter songAdapter;
	private Newsongs.ThemeInfo themeInfo;
	private TextView   descriptionView;
	private ImageView 	  themeImage;
	private ImageLoader imageLoader;
	private EmptyLayout emptyLayout;
	/**
	 * Zero-based page sent to queryThemeSongs; 0 means replace the list, and higher values append.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ktv_theme_song_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		bindListeners();
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		// The first load runs here rather than in onViewCreated, using page 0 and the themeInfo
		// parsed in initViews.
		loadSongs();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Only a non-empty list is refreshed; the unread tip then follows KtvUnreadManager on each
		// resume.
		if(songAdapter != null && songAdapter.getCount() > 0){
			songAdapter.refresh();
		}
		unreadTip.setVisibility(KtvUnreadManager.getInstance(mActivity).hasUnread()?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void onSkinChanged(int type) {
		super.onSkinChanged(type);
		 // Rebinds the song rows after a skin change.
		 if (songAdapter != null) {
			 songAdapter.notifyDataSetChanged();
		}

	}

	private void initViews(View view) {
		listView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setLoadMoreEnable(true);
		// The header occupies list position 0, which is why item clicks subtract one before
		// indexing the adapter.
		listView.addHeaderView(LayoutInflater.from(mActivity).inflate(R.layout.ktv_theme_song_header, null));
		// Created only when absent, so a recreated view reuses the loader that onDestroy later
		// releases.
		if(imageLoader == null)
			imageLoader = new ImageLoader(mActivity, "ktvThemeType");
		titleView=(TextView) view.findViewById(R.id.common_title_text);
		backButton = (Button)view.findViewById(R.id.common_title_left_btn);
		menuButton =(Button)view.findViewById(R.id.common_title_right_btn);
		songAdapter = new SongAdapter(this);
		songAdapter.setSource("ktv_sing_theme_song");
		listView.setAdapter(songAdapter);
		ListViewUtils.setup(listView.getRefreshableView());
		descriptionView = (TextView)view.findViewById(R.id.tv_theme_describe);
		themeImage = (ImageView)view.findViewById(R.id.ktv_theme_type_img);
		// A bundle built from a null theme has no themeInfo key, so the fragment closes itself
		// instead of showing a theme.
		if(!getArguments().containsKey("themeInfo")){
			finish();
		}else{
			try {
				themeInfo = Newsongs.ThemeInfo.parseFrom(getArguments().getByteArray("themeInfo"));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			descriptionView.setText(themeInfo.getDescription());
			imageLoader.displayImage(UrlUtil.toImageUrl(themeInfo.getImgUrl()), themeImage);
			titleView.setText(themeInfo.getThemeName());
			titleBar = view.findViewById(R.id.common_title_bar);
			// The overlay wraps the inner list view and shows the loading state until loadSongs
			// reports back.
			emptyLayout = new EmptyLayout(mActivity, (AdapterView)listView.getRefreshableView());
			emptyLayout.showLoading();
			unreadTip = view.findViewById(R.id.ktv_title_un_read_tib);

		}
		

		 
	}
	
	
	private void bindListeners() {
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

            @Override
            public void onPullDownToRefresh(com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase<ListViewCompat> refreshView) {
                page = 0;
                loadSongs();
            }

            @Override
            public void onPullUpToRefresh(com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase<ListViewCompat> refreshView) {
                // The page is advanced before the request, and onFailure steps it back. A failed
                // page 3 returns page to 2, so the next pull-up asks for 3 again.
                page += 1;
                loadSongs();
            }
        });
	    
	    listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第 0 项是头部视图
                if (position >= 1) {
                    // position - 1 maps the list row to the adapter index, so row 1 is song 0; a
                    // null item opens nothing.
                    Songs.Song song = (Songs.Song) songAdapter.getItem(position - 1);
                    if(song != null) {
                        startFragment(SongDetailFragment.class, SongDetailFragment.createArguments(song));
                    }
                }
            }
        });
	    
	    backButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	    
	    menuButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(isMenuOpen()){
                    hideMenu(true);
                }else{
                    showMenu(true);
                }
            }
        });
        
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 第一首歌滚到标题栏附近时，标题栏换成皮肤颜色
                if(titleBar!=null){
                    // Example: a 48px bar gives a threshold of 120px, so the bar takes the skin
                    // color once the second visible child's top rises above 120px. getChildAt
                    // counts visible children only, so after the header scrolls off, index 1 is
                    // the second row on screen.
                    int height =titleBar.getHeight();
                    View secondView = view.getChildAt(1);
                    if(secondView!=null){
                        int secondHeight = secondView.getTop();
                        if(secondHeight<(height*2.5)) 
                            titleBar.setBackgroundColor(SkinUtils.getThemeColor());
                        else
                            titleBar.setBackgroundResource(R.drawable.ktv_theme_text_bg_top);
             
                    }
                }
            }
       });
        // Retries with the current page value, so a failed first load is reissued as page 0.
        emptyLayout.setErrorViewClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        songAdapter.setOnSongButtonClickListener(new OnSongButtonClickListener() {
            
            @Override
            public void onClick(View btn, SongInfo songInfo, DownloadState status) {
                // The song id is recorded with the theme type, and no callback is passed, so the
                // result is not handled.
                ThemeSongRecordRequest protocol = new ThemeSongRecordRequest(mActivity);
                protocol.recordThemeSong(songInfo.getSongId(),themeInfo.getThemeType(), null);
            }
        });
	}
	
	/**
	 * A null theme yields an empty bundle, which initViews treats as missing arguments.
	 */
	public static Bundle createArguments(Newsongs.ThemeInfo themeInfo) {
		Bundle data = new Bundle();
		if (themeInfo != null) {
			data.putByteArray("themeInfo", themeInfo.toByteArray());
		}
		return data;
	}
	
	public void loadSongs() {
		ThemeSongIndexRequest protocol = new ThemeSongIndexRequest(mActivity);
		// The request uses the current page and a size of 50; onSuccess replaces the list on page
		// 0 and appends otherwise.
		protocol.queryThemeSongs(themeInfo.getThemeType(), 50, page, new ThemeSongIndexRequest.ThemeSongIndexCallback() {
			
			@Override
			public void onSuccess(Newsongs.RespThemeSongIndex object) {
				listView.onRefreshComplete();
				// An empty response shows the empty view only on the first page. On later pages it
				// just turns load-more off and keeps the songs already loaded.
				if(object==null || object.getSongListCount()==0){
						if (page == 0) emptyLayout.showEmpty();
						listView.setLoadMoreEnable(false);
				}else{
					int count= object.getSongListCount();
					// A full page keeps load-more on: 50 songs leave it enabled, while 23 disable
					// it.
					listView.setLoadMoreEnable(count>=50?true:false);
					if(page>0)
						songAdapter.appendData(object.getSongListList());
					else
						songAdapter.setData(object.getSongListList());
				}
			}
			
			
			@Override
			public void onFailure(final String msg, ErrorType type) {
				listView.onRefreshComplete();
				// Undoes the increment made by pull-up so the failed page is requested again next
				// time; page 0 stays 0.
				if(page > 0)
					page -= 1;
				ToastUtils.show(mActivity, msg);
				// The error overlay, with a message chosen by network availability, appears only
				// when the list is empty; otherwise only the toast shows.
				if(songAdapter != null && songAdapter.getCount() == 0){
					if(!DeviceUtils.isNetworkAvailable(mActivity)){
						emptyLayout.setErrorMessage("网络连接出错，点击屏幕重试");
					}
					else{
						emptyLayout.setErrorMessage("加载失败，点击图片重新加载");
					}
					emptyLayout.showError();
				}
			}
		});
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader created in initViews is stopped and freed with the fragment.
		imageLoader.cancelAll();
		imageLoader.release();
	}

    @Override
    protected void onDownloadInfoChanged(KtvDownloadInfo downloadInfo) {
        super.onDownloadInfoChanged(downloadInfo);
        // Passes the inner list view and the changed download info to the adapter.
        songAdapter.updateDownloadInfo(listView.getRefreshableView(), downloadInfo);
    }
}
