/*
 * Shows the songs of the singer passed under "SINGER_KEY". The songs come from
 * SongKeywordProtocol, searched by the singer's name, one page at a time. onFragmentFirstStart
 * asks for page 1 and each pull up asks for the next. Each answer is filtered by singer id and
 * appended to the shared SongAdapter. The page counter is the only paging state, and it is stepped
 * back when a request fails. Resumes and download events are passed on to the adapter so the row
 * buttons follow the files.
 */
package com.zaltatro.ktv.android.singer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.protocol.keyword.SongKeywordProtocol;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.song.activity.SongDetailFragment;
import com.zaltatro.ktv.android.song.adapter.SongAdapter;
import com.zaltatro.ktv.framework.common.entity.SingerLocal;
import com.zaltatro.proto.sing.song.Songs;

import java.util.ArrayList;
import java.util.List;

/**
 * A singer's songs ("SINGER_KEY": the SingerLocal): the library's songs found by the singer's
 * name that are the singer's, a page at a time; a tap opens the song.
 */
public class SingerSongListFragment extends KtvBaseTitleFragment {

	private SingerLocal singer;
	private KtvPullToRefreshListView listView;
	private SongAdapter adapter;
	private EmptyLayout emptyLayout;
	/**
	 * The page the next request asks for, starting at 1. It is raised before a load-more request
	 * and lowered again if that request fails, so a retry asks for the same page.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ktv_singer_song_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments must carry the singer: its name titles the page and keys each request, and
		// its id filters the answers.
		singer = getArguments().getParcelable("SINGER_KEY");
		initTitleBar();
		getTitleDelegate().setTitle(singer.singerName);
		listView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new SongAdapter(this);
		listView.setAdapter(adapter);
		emptyLayout = new EmptyLayout(mActivity, listView);
		emptyLayout.setErrorViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				loadSongs();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startFragment(SongDetailFragment.class, SongDetailFragment.createArguments(adapter.getItemAt(position)));
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
				// Raised before the request so loadSongs asks for the following page; onFailure
				// steps it back.
				page += 1;
				loadSongs();
			}
		});
		getTitleDelegate().getMenuView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(true);
			}
		});
		emptyLayout.showLoading();
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		loadSongs();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Clears the adapter's cached download events so every row checks again which
		// accompaniments are on the device.
		adapter.refresh();
	}

	private void loadSongs() {
		new SongKeywordProtocol(mActivity).request(singer.singerName, page, new SongKeywordProtocol.SongKeywordCallback() {
			@Override
			public void onSuccess(Songs.RespSongKeyword object) {
				listView.onRefreshComplete();
				Songs.SongPager pager = object.getSongPager();
				List<Songs.Song> songs = new ArrayList<Songs.Song>();
				for (Songs.Song song : pager.getSongList()) {
					// The search matches by name, so songs of other singers are dropped. A page
					// can therefore add fewer rows than it held, even none.
					if (song.getSingerId() == singer.singerId) {
						songs.add(song);
					}
				}
				adapter.appendData(songs);
				// More pages exist while the page number is below the page count: page 2 of 3
				// allows another pull, page 3 of 3 does not.
				listView.setLoadMoreEnable(pager.getSongPageNo() < pager.getSongPage());
				if (adapter.getCount() == 0) {
					emptyLayout.showEmpty();
				}
			}

			@Override
			public void onFailure(String error, ErrorType errorType) {
				listView.onRefreshComplete();
				// Stepped back only past the first page, so a failed pull up retries the same page
				// and the counter never goes below 1.
				if (page > 1) {
					page -= 1;
				}
				ToastUtils.show(mActivity, TextUtils.isEmpty(error) ? "数据加载失败" : error);
				if (adapter.getCount() == 0) {
					emptyLayout.showError();
				}
			}
		});
	}

	@Override
	protected void onDownloadInfoChanged(KtvDownloadInfo downloadInfo) {
		super.onDownloadInfoChanged(downloadInfo);
		adapter.updateDownloadInfo(listView.getRefreshableView(), downloadInfo);
	}
}
