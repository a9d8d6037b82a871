/*
 * Loads the full singer list for one singer type, using a local store as a cache that expires
 * after 30 days. A background task reads the per-type timestamp and either loads the store or
 * fetches from the network. A network result is saved to the store, timestamped and then read back
 * through the store, so both paths group the same stored data. A network failure sends message 11,
 * which shows the error view.
 */
package com.zaltatro.ktv.android.singer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.singer.SortedSingerProtocol;
import com.zaltatro.ktv.android.protocol.singer.SortedSingerProtocol.SortedSingerCallback;
import com.zaltatro.proto.sing.song.Songs;

public class SingerChineseAllFragment extends AbsSingerFragment {

	@Override
	protected void loadSingers() {
		new LoadSingersTask().execute();
	}

	/**
	 * Only MALE, FEMALE and GROUP read from the store; any other type leaves allSingers empty,
	 * which makes doInBackground fetch from the network.
	 */
	private void loadLocalSingers() {
		allSingers.clear();
		
		if (singerType == Songs.SingerType.MALE) {
			allSingers.addAll(singerStore.getMaleSingers());
		} else if (singerType == Songs.SingerType.FEMALE) {
			allSingers.addAll(singerStore.getFemaleSingers());
		} else if (singerType == Songs.SingerType.GROUP) {
			allSingers.addAll(singerStore.getGroupSingers());
		}
		
	}

	class LoadSingersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sharedPreferences=mActivity.getSharedPreferences("ktvSingerListFile", Context.MODE_PRIVATE);
			// The timestamp key uses the type's number only, so regions share it; a missing key
			// gives 0, which always counts as stale.
			long singerListUpdateTime=sharedPreferences.getLong("ktvSingerListUpdateKey_" + singerType.getNumber(), 0);
			
			// 30 days × 24 h × 3600 s × 1000 ms = 2592000000 ms.
			if(System.currentTimeMillis()-singerListUpdateTime>2592000000L) {//缓存超过30天，需要更新
				fetchFromNetwork();
			} else {
				loadLocalSingers();
				if(allSingers.size()==0) {
					fetchFromNetwork();
				}else{
					groupSingers();	
				}
			}
			return null;
		}

		private void fetchFromNetwork() {
			LogUtils.debug("SingerListActivity getSingerList");
			SortedSingerProtocol sortedSingerProtocol=new SortedSingerProtocol(mActivity);
			// The request callbacks report the result, and doInBackground returns without waiting
			// for them.
			sortedSingerProtocol.request(singerType, new SortedSingerCallback() {
				
				@Override
				public void onSuccess(final Songs.LetterSingerList object) {
					LogUtils.debug("SingerListActivity getSingerList success:"+object.getLetterSingerListList().size());
					
					if(executor.isShutdown()||!isAlive()) {
						return;
					}
					executor.execute(new Runnable() {
						
						@Override
						public void run() {
							// 先转到数据库
							// 查询OK，更新界面
							singerStore.saveSingers(object.getLetterSingerListList(), singerType.getNumber());// 刷新歌手列表缓存


							SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
									"ktvSingerListFile",Context.MODE_PRIVATE);
							long now = System.currentTimeMillis();
							// Writes both a shared key and the per-type key with one timestamp;
							// only the per-type key is read back in doInBackground.
							sharedPreferences.edit().putLong("ktvSingerListUpdateKey", now)
									.putLong("ktvSingerListUpdateKey_" + singerType.getNumber(), now).commit();

							// 读取本地的歌手数据
							loadLocalSingers();
							
							groupSingers();			
						}
					});
				}
				
				@Override
				public void onFailure(String message, ErrorType errorType) {
					LogUtils.debug("SingerListActivity getSingerList fail:"+message);

					// Shows the error view on the handler thread; tapping it calls loadSingers and
					// starts a new task.
					uiHandler.sendEmptyMessage(11);
				}
			});

		}
		
	}

}
