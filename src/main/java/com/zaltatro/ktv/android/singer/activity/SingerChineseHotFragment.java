/*
 * Loads hot singers and letter-grouped singers for one singer type, caching the raw protobuf
 * response as Base64 in SharedPreferences for 12 hours. A background task uses the cache while it
 * is fresh and parses into a list with at least one letter group; otherwise it requests the
 * network. Both paths go through applyHotSingers, which turns the response into SingerLocal lists
 * and calls groupSingers. A network failure sends message 11 to show the error view.
 */
package com.zaltatro.ktv.android.singer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.singer.HotSingerProtocol;
import com.zaltatro.ktv.android.protocol.singer.HotSingerProtocol.HotSingerCallback;
import com.zaltatro.ktv.framework.common.entity.SingerLocal;
import com.zaltatro.proto.sing.song.Songs;

import java.util.List;

public class SingerChineseHotFragment extends AbsSingerFragment {

	@Override
	protected void loadSingers() {
		new LoadHotSingersTask().execute();
	}

	/**
	 * Clears both lists first, so a fresh response replaces the previous one rather than adding to
	 * it.
	 */
	private void applyHotSingers(Songs.HotSingerList object) {
		hotSingers.clear();
		allSingers.clear();
		
		List<Songs.Singer> singerList1=object.getHotSingerList();
		List<Songs.LetterSinger> singerList2=object.getLetterSingerListList();
				
		for(Songs.Singer singer:singerList1) {
			SingerLocal tempSinger=new SingerLocal();
			tempSinger.singerId = singer.getSingerId();
			tempSinger.singerName = singer.getSingerName();
			tempSinger.singerImg = singer.getSingerImg();
			tempSinger.singerType = singer.getSingerType();
			// Set to the same label as the inherited recommendLabel default, so hot singers share
			// the recommend group's letter.
			tempSinger.letter = "荐";
			
			hotSingers.add(tempSinger);
		}
		
		for(int i = 0;i < singerList2.size();i++) {
			List<Songs.Singer> tempSingers = singerList2.get(i).getSingersList();
			
			for(int j = 0;j < tempSingers.size();j++) {
				Songs.Singer singer = tempSingers.get(j);
				
				SingerLocal tempSinger=new SingerLocal();
				tempSinger.singerId = singer.getSingerId();
				tempSinger.singerName = singer.getSingerName();
				tempSinger.singerImg = singer.getSingerImg();
				tempSinger.singerType = singer.getSingerType();
				// Letters are upper-cased so they match the single capital letter sizing in the
				// overlay.
				tempSinger.letter = singerList2.get(i).getLetter().toUpperCase();
				
				allSingers.add(tempSinger);
			}
		}
		
		groupSingers();
	}
	
	class LoadHotSingersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			showLoading();	
		}

		@Override
		protected Void doInBackground(Void... params) {			
			SharedPreferences sharedPreferences=mActivity.getSharedPreferences("ktvSingerListFile", Context.MODE_PRIVATE);
			// Keys are built from the enum's string form plus "TIME" or "DATA", so each singer
			// type has its own cache entries.
			long hotSingerListUpdateTime=sharedPreferences.getLong(singerType+"TIME", 0);
			
			// The || short-circuits: a cache older than 12 hours (43200000 ms) is never parsed,
			// and a fresh one is applied by loadFromCache, with a network fetch only if that
			// returns false.
			if(System.currentTimeMillis()-hotSingerListUpdateTime>=43200000L || !loadFromCache()) {//超过12小时或缓存不可用时从网络加载
				fetchFromNetwork();
			}	
			
			return null;
		}
		
		/**
		 * Returns true only if the stored string is non-empty, parses as HotSingerList and holds
		 * at least one letter group; a parse error just returns false.
		 */
		private boolean loadFromCache() {
			boolean result=false;
			
			String strHotSingerList=mActivity.getSharedPreferences("ktvSingerListFile", Context.MODE_PRIVATE).getString(singerType+"DATA","");

			if (!TextUtils.isEmpty(strHotSingerList)) {
				try {
					Songs.HotSingerList object=Songs.HotSingerList.parseFrom(Base64.decode(strHotSingerList, Base64.DEFAULT));
					if(object!=null) {
						if(object.getLetterSingerListList().size()>0) {
							LogUtils.debug("getHotSingerList from cache data...");
							applyHotSingers(object);
							result=true;
						}
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}

		private void fetchFromNetwork() {
			LogUtils.debug("SingerListHotActivity getHotSingerList");
			
			Songs.SingerType st=singerType;
			HotSingerProtocol hotSortedSingerProtocol=new HotSingerProtocol(mActivity);
			hotSortedSingerProtocol.request(st, new HotSingerCallback() {
				
				@Override
				public void onSuccess(final Songs.HotSingerList object) {
					LogUtils.debug("SingerListHotActivity getHotSingerList success1:"+object.getHotSingerList().size());
					LogUtils.debug("SingerListHotActivity getHotSingerList success2:"+object.getLetterSingerListList().size());

					if(executor.isShutdown()||!isAlive()) {
						return;
					}
					executor.execute(new Runnable() {
						
						@Override
						public void run() {
							// Applies the response, which also sends message 10, before caching
							// its bytes, so the list shows even before the cache is written.
							applyHotSingers(object);
							
							// The data and its timestamp are committed in two separate edits.
							mActivity.getSharedPreferences("ktvSingerListFile", Context.MODE_PRIVATE)
							.edit().putString(singerType+"DATA", android.util.Base64.encodeToString(object.toByteArray(), Base64.DEFAULT)).commit();
							
							mActivity.getSharedPreferences("ktvSingerListFile", Context.MODE_PRIVATE)
							.edit().putLong(singerType+"TIME", System.currentTimeMillis()).commit();	
						}
					});
				}
								
				@Override
				public void onFailure(String message, ErrorType errorType) {
					LogUtils.debug("SingerListHotActivity getHotSingerList fail:"+message);
					// The cache is left unchanged on failure.
					uiHandler.sendEmptyMessage(11);
				}
			});	
		}
		
	}
}
