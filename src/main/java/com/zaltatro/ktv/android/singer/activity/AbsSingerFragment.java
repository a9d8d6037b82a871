/*
 * Shows a list of singers grouped under index letters, with a side letter bar and a floating
 * letter overlay, and leaves fetching the singers to subclasses through loadSingers. A subclass
 * fills hotSingers and allSingers and then calls groupSingers. groupSingers builds singerIndex and
 * sends message 10 to uiHandler, which hands the index to the adapter and the letter bar and shows
 * the content. Message 11 shows the error view instead, and tapping the error view calls
 * loadSingers again. onViewCreated creates the adapter, image loader, executor and store, and
 * onDestroyView cancels image requests, removes the overlay window, drops pending messages and
 * shuts the executor down.
 */
package com.zaltatro.ktv.android.singer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.widget.LetterListView2;
import com.zaltatro.ktv.android.common.widget.LetterListView2.OnTouchingLetterChangedListener;
import com.zaltatro.ktv.android.singer.model.SingerIndex;
import com.zaltatro.ktv.android.singer.adapter.SingerListAdapter;
import com.zaltatro.ktv.framework.db.SingerStore;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.entity.SingerLocal;
import com.zaltatro.proto.sing.song.Songs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsSingerFragment extends KtvBaseTitleFragment implements OnClickListener {

	/**
	 * Single-thread executor created in onViewCreated; subclass callbacks check isShutdown before
	 * submitting work, because onDestroyView shuts it down.
	 */
	protected ExecutorService executor;
	/**
	 * Becomes the first group, under recommendLabel, when it is not empty.
	 */
	List<SingerLocal> hotSingers=new ArrayList<SingerLocal>();//热门区
	List<SingerLocal> allSingers=new ArrayList<SingerLocal>();
	
	protected SingerStore singerStore = null;

	private LetterListView2 letterListView;
	private View dataView;
	private View loadingView;
	private View errorView;
	private TextView overlayTextView;
	private ListViewCompat listView;
	private SingerListAdapter adapter;
	private ImageLoader requestCache;

	/**
	 * Set on the first onFragmentResume; until then onScroll does not move the letter bar
	 * highlight.
	 */
	private boolean resumed;

	
	protected Songs.SingerType singerType;
	protected Songs.SingerRegion singerRegion;
	
	public String recommendLabel = "荐";//推荐分组的字母

	/**
	 * Appends the region word and then the type word, so CHINESE with MALE gives "华语男歌手"; a region
	 * or type without a case adds nothing.
	 */
	public static String buildTitle(Songs.SingerType singerType,
			Songs.SingerRegion singerRegion) {
		StringBuffer tiltle = new StringBuffer();
		switch (singerRegion) {
		case CHINESE:
			tiltle.append("华语");
			break;
		case JAPAN_KOREA:
			tiltle.append("日韩");
			break;
		case EUROPE_AMERICA:
			tiltle.append("欧美");
			break;
		default:
			break;
		}

		switch (singerType) {
		case MALE:
			tiltle.append("男歌手");
			break;
		case FEMALE:
			tiltle.append("女歌手");
			break;
		case GROUP:
			tiltle.append("组合");
			break;
		default:
			break;
		}

		return tiltle.toString();
	}

	private WindowManager windowManager;
	/**
	 * Undoes what onViewCreated and initOverlay set up: pending image requests, the overlay window
	 * added through WindowManager, queued messages 10 and 11, and the background executor.
	 */
	@Override
	public void onDestroyView() {
		if (requestCache != null) {
			requestCache.cancelAll();
			requestCache.release();
		}

		if (overlayAdded) {
			windowManager.removeView(overlayTextView);
			overlayAdded = false;
		}

		uiHandler.removeMessages(10);
		uiHandler.removeMessages(11);
		executor.shutdown();
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_singerlist_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both arguments are protobuf enum numbers and default to 0 when absent; getArguments()
		// must be non-null here.
		singerType = Songs.SingerType.valueOf(getArguments().getInt("singerType", 0));
		singerRegion = Songs.SingerRegion.valueOf(getArguments().getInt("singerRegion", 0));
		initTitleBar();
		getTitleDelegate().setTitle(buildTitle(singerType, singerRegion));
		
		
		// Builds the list and letter bar listeners before the adapter exists; they read the
		// adapter field only when they fire.
		initViews(view);
		
		requestCache = new ImageLoader(mActivity,"ktv_singer");
		adapter = new SingerListAdapter(mActivity, requestCache);
		listView.setAdapter(adapter);

		executor = Executors.newSingleThreadExecutor();
		singerStore = new SingerStore(mActivity);

	}
	
	@Override
	protected void onSkinChanged(int type) {
		super.onSkinChanged(type);
		if (letterListView != null)
			letterListView.skinChanged();
	}
	
	/**
	 * True only while overlayTextView is attached to the window manager, so it is never added
	 * twice and is removed once in onDestroyView.
	 */
	private boolean overlayAdded = false;
	private void initViews(View view){
		loadingView=view.findViewById(R.id.ktv_loading_view);
		dataView=view.findViewById(R.id.data_view);
		errorView=view.findViewById(R.id.error_view);
		errorView.setOnClickListener(this);
		
		showLoading();
		
		listView=(ListViewCompat) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SingerLocal singerLocal = (SingerLocal)adapter.getItem(position);
				if (singerLocal != null) {
					LogUtils.debug("item click singername:"+singerLocal.singerName);
					Bundle bundle = new Bundle();
					bundle.putParcelable("SINGER_KEY", singerLocal);
					// The tapped SingerLocal goes to SingerSongListFragment as a Parcelable under
					// "SINGER_KEY".
					startFragment(SingerSongListFragment.class, bundle);
				}
			}
		});
		
		bindListeners(view);
	}
	
	/**
	 * showLoading, showError and showContent each make exactly one of the three state views
	 * visible; the data view is made INVISIBLE rather than GONE, so it keeps its layout space.
	 */
	protected void showLoading() {
		if(loadingView!=null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if(dataView!=null) {
			dataView.setVisibility(View.INVISIBLE);
		}
		if(errorView!=null) {
			errorView.setVisibility(View.GONE);
		}
	}

	protected void showError() {
		if(errorView!=null) {
			errorView.setVisibility(View.VISIBLE);
		}
		if(loadingView!=null) {
			loadingView.setVisibility(View.GONE);
		}
		if(dataView!=null) {
			dataView.setVisibility(View.INVISIBLE);
		}
	}

	protected void showContent() {
		if (dataView != null) {
			dataView.setVisibility(View.VISIBLE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		loadSingers();
	}
	

	/**
	 * Must end by calling groupSingers on success or by sending message 11 on failure, so the
	 * loading view is replaced.
	 */
	protected abstract void loadSingers();
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();

		resumed = true;
	}


	/**
	 * Holds the first letter already highlighted, so changeChosenLetter is called only when the
	 * top item's letter changes.
	 */
	private String lastLetter = "";
	private void bindListeners(View view) {
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses image loading during a fling and resumes it in any other scroll state.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					requestCache.pause();
				} else {
					requestCache.resume();
				}
			}

			@Override
			public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if (adapter == null || !resumed|| adapter.getCount() <= 0)
					return;

				// The adapter item at the first visible position may be a letter header or a
				// singer; either way its letter decides the highlight.
				SingerLocal singerLocal = (SingerLocal)adapter.getItem(firstVisibleItem);
				if (singerLocal == null || singerLocal.letter.length() <= 0)
					return;
				String firstLetter = singerLocal.letter.substring(0, 1);
				if (TextUtils.isEmpty(firstLetter))
					return;
				if (!firstLetter.equals(lastLetter)) {
					letterListView.changeChosenLetter(firstLetter);
				}
				lastLetter = firstLetter;
			}

		});
		letterListView=(LetterListView2) view.findViewById(R.id.letter_view);
		letterListView.setVisibility(View.VISIBLE);
		letterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onScrolledAndHandUp() {
			}
			
			@Override
			public void onTouchingLetterChanged(String string) {
				
				// Asks the adapter where the touched letter's group starts and adds the list's
				// header count, because setSelection counts header views.
				int positon = adapter.getLetterPosition(string);
				if(positon != -1){
					listView.setSelection(listView.getHeaderViewsCount() + positon);
					// A single capital letter is shown at size 50 with padding 20; any other
					// label, such as the recommend label, at 30 with padding 10.
					if (string.matches("[A-Z]")) {
						overlayTextView.setTextSize(50);
						overlayTextView.setPadding(20, 0, 0, 0);
					} else {
						overlayTextView.setTextSize(30);
						overlayTextView.setPadding(10, 0, 0, 0);
					}

					overlayTextView.setText(string);
					overlayTextView.setVisibility(View.VISIBLE);
					// Restarts the 500 ms timer, so the overlay hides 500 ms after the last letter
					// change.
					uiHandler.removeCallbacks(overlayHider);
					uiHandler.postDelayed(overlayHider, 500);
				}

			}

		});

		initOverlay();
	}

	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);

		overlayTextView = (TextView) inflater.inflate(R.layout.ktv_overlay_view, null);
		overlayTextView.setVisibility(View.GONE);

		// The overlay is a separate window centered on screen that takes neither touches nor
		// focus, so list and letter bar input passes through.
		LayoutParams overlayParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		overlayParams.gravity = Gravity.CENTER;
		
		windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		if (!overlayAdded) {
			windowManager.addView(overlayTextView, overlayParams);
			overlayAdded = true;
		}
	}

	@SuppressLint("HandlerLeak")
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				showContent();
				
				// Swaps in the index built by groupSingers and redraws both the letter bar and the
				// list.
				letterListView.setLetters(singerIndex.getLetters());
				letterListView.requestLayout();
				
				adapter.setSingerIndex(singerIndex);
				adapter.notifyDataSetChanged();
				break;
			case 11:
				showError();
				break;
			}
		}
	};
	
	private class OverlayHider implements Runnable {
		@Override
		public void run() {
			overlayTextView.setVisibility(View.GONE);
		}
	}
	private OverlayHider overlayHider = new OverlayHider();

	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.error_view) {
			loadSingers();
		}
	}

	SingerIndex singerIndex=new SingerIndex();
		
	/**
	 * Groups singers by letter in first-seen order, hot singers first, and builds two lists: one
	 * with singers only and one with a header entry before each group. For example, hot [h1,h2]
	 * and all [a1(A), a2(A), b1(B)] give mixed [荐, h1, h2, A, a1, a2, B, b1], letter indexes {荐:0,
	 * A:3, B:6}, and letters [荐, A, B].
	 */
	protected void groupSingers() {
		LinkedHashMap<String,List<SingerLocal>> groups= new LinkedHashMap<String,List<SingerLocal>>();
		// Counts distinct groups so that the letters array can be sized before the keys are
		// walked.
		int size=0;
		
		//增加热门歌手
		if(CollectionUtils.isNotEmpty(hotSingers)){
			// Stores the hotSingers list itself rather than a copy, so a singer with this same
			// letter in allSingers would be appended to it.
			groups.put(recommendLabel, hotSingers);
			++size;
		}
		
		for(int i=0;i < allSingers.size();i++) {//组合歌手
			
			String letter=allSingers.get(i).letter;
			if(groups.containsKey(letter)){
				groups.get(letter).add(allSingers.get(i));
			} else {
				List<SingerLocal> singers=new ArrayList<SingerLocal>();
				singers.add(allSingers.get(i));
				groups.put(letter, singers);
				++size;
			}
		}
		
		HashMap<String,Integer> letterListIndexes = new HashMap<String,Integer>();
		ArrayList<SingerLocal> resultDatas = new ArrayList<SingerLocal>();  //只包含歌手
		ArrayList<SingerLocal> mixedDatas = new ArrayList<SingerLocal>();   //包含标签和歌手
		
		int letterIndex=0;
		String[] letters = new String[size];
		for(String letter:groups.keySet()) {
			SingerLocal dataInfo = new SingerLocal();
			dataInfo.letter = letter;
			// A header entry is a SingerLocal whose name and letter are both the group's label.
			dataInfo.singerName = letter;

			letters[letterIndex]=letter;
			// Records the header's position in mixedDatas before adding it, which is where letter
			// touches scroll to.
			letterListIndexes.put(letter, mixedDatas.size());			
			mixedDatas.add(dataInfo);
			
			List<SingerLocal> singers=groups.get(letter);
			for(int i=0;i<singers.size();i++) {
				SingerLocal singer=singers.get(i);
				resultDatas.add(singer);
				mixedDatas.add(singer);					
			}
			
			letterIndex++;
		}
		
		singerIndex.setSingers(resultDatas);
		singerIndex.setLetterIndexes(letterListIndexes);
		singerIndex.setMixedSingers(mixedDatas);
		singerIndex.setLetters(letters);
		
		// Hands the finished index to uiHandler, which shows it on its own thread.
		uiHandler.sendEmptyMessage(10);	
	}
}
