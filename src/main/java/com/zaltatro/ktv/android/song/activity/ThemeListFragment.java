/*
 * Shows a paged staggered grid of themes fetched through HistoryThemeRequest, ten per request, and
 * opens ThemeSongFragment for a tapped theme. onViewCreated sets up the title, the grid and an
 * EmptyLayout over it, then requests page 0. onThemesLoaded fills or extends ThemeAdapter and
 * advances the shared page counter. Pull-down resets page to 0, pull-up fetches the next page
 * guarded by loadingMore, and the error view's click retries from page 0. The ImageLoader is
 * created in onCreateView and released in onDestroyView, so it is tied to the view's lifetime.
 */
package com.zaltatro.ktv.android.song.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.toolbox.ImageLoaderScrollListener;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.song2.HistoryThemeRequest;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPTRStaggeredGridView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.zaltatro.ktv.android.common.widget.staggered.StaggeredGridView;
import com.zaltatro.ktv.android.song.adapter.ThemeAdapter;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.song.Newsongs.RespHisTheme;
import com.zaltatro.proto.sing.song.Newsongs.ThemeInfo;

import java.util.List;

/**
 * 主题列表
 */
public class ThemeListFragment extends KtvBaseTitleFragment {

	private ThemeAdapter adapter;
	private ImageLoader imageLoader;
	private KtvPTRStaggeredGridView gridView;
	private EmptyLayout emptyLayout;
	/**
	 * Next page index to request; it is reset to 0 for a refresh and incremented only after a
	 * non-empty result.
	 */
	private int page = 0;
	/**
	 * Set while a pull-up request is in flight so repeated pull-ups don't request the same page
	 * twice; both request callbacks clear it.
	 */
	private boolean loadingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loader must exist before initAdapter, which passes it to ThemeAdapter and the scroll
		// listener.
		initImageLoader();
		View view = inflater.inflate(R.layout.ktv_theme_list_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupTitle();
		bindViews(view);
		initAdapter(view);
		// Pull-down refresh stays off until the first page arrives; onThemesLoaded enables it when
		// a full page of ten comes back.
		gridView.setMode(Mode.DISABLED);
		emptyLayout.showLoading();
		loadThemes();
	}

	private void initAdapter(View view) {
		adapter = new ThemeAdapter(mActivity, imageLoader);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new ImageLoaderScrollListener(imageLoader));
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnRefreshListener(refreshListener);
		emptyLayout.setErrorViewClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				retryLoad();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseImageLoader();
	}

	private void setupTitle() {
		initTitleBar();
		getTitleDelegate().setTitle(getResources().getString(R.string.ktv_theme_list_title));
	}

	private void bindViews(View view) {
		gridView = (KtvPTRStaggeredGridView) view.findViewById(R.id.gridview);
		gridView.setLoadMoreEnable(true);
		emptyLayout = new EmptyLayout(mActivity, gridView);

	}

	// ----------------------------------------------------
	// 数据刷新
	// ----------------------------------------------------

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The adapter is null until onViewCreated has run, so a resume before that does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void openThemeSongs(ThemeInfo themeInfo) {
		startFragment(ThemeSongFragment.class, ThemeSongFragment.createArguments(themeInfo));
	}

	private void loadThemes() {
		HistoryThemeRequest protocol = new HistoryThemeRequest(mActivity);
		// page is read at call time, so callers set it before calling; results go to
		// onThemesLoaded, while failures toast and show the error view only when nothing is listed
		// yet.
		protocol.queryHistoryThemes(10, page, new HistoryThemeRequest.HistoryThemeCallback() {

			@Override
			public void onSuccess(RespHisTheme object) {
				loadingMore = false;
				List<ThemeInfo> lst = object.getThemeInfoList();
				onThemesLoaded(lst);
			}

			@Override
			public void onFailure(final String msg, ErrorType type) {
				// page is left unchanged on failure, so the next pull-up asks for the same page
				// again.
				loadingMore = false;
				String s = TextUtils.isEmpty(msg) ? "数据加载失败" : msg;
				ToastUtils.show(mActivity, s);
				gridView.onRefreshComplete();
				if (adapter.getCount() == 0) {
					emptyLayout.showError();
				}
			}
		});
	}

	/**
	 * Example: page 0 returns 7 themes, so the adapter is replaced, pull-down is disabled, page
	 * becomes 1 and load-more is marked finished since 7 < 10. If page 1 then returns 10, they are
	 * appended, page becomes 2 and load-more stays open.
	 */
	protected void onThemesLoaded(List<ThemeInfo> themeLst) {
		gridView.onRefreshComplete();
		if (page == 0) {
			// The empty view is shown only when nothing was listed before and the refresh also
			// returned nothing.
			if (adapter.getCount() == 0 && CollectionUtils.isEmpty(themeLst)) {
				emptyLayout.showEmpty();
			} else {
				adapter.setData(themeLst);

				if (themeLst.size() < 10)
					gridView.setMode(Mode.DISABLED);
				else
					gridView.setMode(Mode.PULL_FROM_START);
			}

		} else {
			// An empty later page ends load-more and returns before page is advanced.
			if (CollectionUtils.isEmpty(themeLst)) {
				gridView.setLoadMoreFinish(true);
				return;
			}
			adapter.appendData(themeLst);
		}
		if (themeLst.size() > 0)
			page++;
		gridView.setLoadMoreFinish(themeLst.size() < 10);
	}

	// ----------------------------------------------------
	// 滑动相关，同时控制图像加载
	// ----------------------------------------------------

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.debug("ThemeListFragment", "mOnItemClickListener position:" + position);

			// Positions are used directly as adapter indexes because the grid has no header;
			// out-of-range positions are ignored.
			if (position >= 0 && position < adapter.getCount()) {
				openThemeSongs((ThemeInfo) adapter.getItemAt(position));
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new ImageLoaderScrollListener(imageLoader);

	private void initImageLoader() {
		imageLoader = new ImageLoader(getActivity(), "ktv_theme_list");
		loadDefaultImage();
	}

	private void loadDefaultImage() {
		imageLoader.setDefaultImage(R.drawable.ktv_theme_type_default_img);
	}

	private void releaseImageLoader() {
		imageLoader.cancelAll();
		imageLoader.release();
		// Cleared so the next onCreateView builds a fresh loader.
		imageLoader = null;

	}

	// ////////////////////////////////////////////////////////////
	// PullToRefreshBase.OnRefreshListener
	private OnRefreshListener2<StaggeredGridView> refreshListener = new OnRefreshListener2<StaggeredGridView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
			LogUtils.debug("ThemeListFragment", "onPullDownToRefresh");

			// A pull-down always reloads from the first page, so onThemesLoaded replaces the data
			// rather than appending.
			page = 0;
			loadThemes();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
			LogUtils.debug("ThemeListFragment", "onPullUpToRefresh");
			if (!loadingMore) {
				loadingMore = true;
				loadThemes();
			}
		}
	};

	private void retryLoad() {
		// Without a network the error view is shown again straight away and no request is made;
		// the click handler has already switched to the loading view.
		if (!DeviceUtils.isNetworkAvailable(mActivity)) {
			emptyLayout.showError();
		} else {
			page = 0;
			loadThemes();
		}
	}

	@Override
	protected void onSkinChanged(int uiSkin) {
		super.onSkinChanged(uiSkin);
		if (adapter != null) {
			// Notifies the adapter so the rows are rebound after a skin change.
			adapter.notifyDataSetChanged();
		}
	}
}
