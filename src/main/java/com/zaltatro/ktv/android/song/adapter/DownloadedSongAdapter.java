/*
 * Adapter for the list of downloaded songs. bindView fills each row and shows an expandable panel
 * of actions for at most one row, tracked by selectedPosition, where -1 means none. Row and detail
 * clicks open SongDetailFragment for song ids below 1000000000 and show a toast otherwise.
 * Deleting a song cancels its download task, removes its download record and database row, and,
 * only when the database reports a deleted row, removes the song files, the lyric file and the
 * list item. The ListView is kept only to scroll a newly expanded row into view.
 */
package com.zaltatro.ktv.android.song.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.download.KtvDownloadManager;
import com.zaltatro.ktv.android.common.location.ListScrollUtil;
import com.zaltatro.ktv.android.song.SongLyricHelper;
import com.zaltatro.ktv.android.song.activity.SongDetailFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.FileSizeFormatter;
import com.zaltatro.ktv.framework.common.utils.KtvFilePathUtil;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.proto.sing.song.Songs;

/**
 * 已下载伴奏列表的适配器
 *
 */
public class DownloadedSongAdapter extends KtvBaseAdapter<SongInfo> {

    /**
     * The single expanded row; bindView compares each row's position against it to choose which
     * panel to show.
     */
    private int selectedPosition = -1; // the selected listView item position
    private ListView listView; // the listView

    public DownloadedSongAdapter(KtvBaseFragment absFrameworkFragment,
                                 ListView mListView) {
        super(absFrameworkFragment);
        listView = mListView;
        setData(dataList);
    }

    @Override
    public int[] getViewIds() {
        // bindView looks up each of these nine ids through its ViewHolder.
        return new int[]{R.id.ktv_song_name, R.id.ktv_singer_name,
                R.id.ktv_selected_song_more, R.id.ktv_downloaded_list_item_more,
                R.id.ktv_download_song_layout, R.id.ktv_download_song_detail,
                R.id.ktv_file_size, R.id.ktv_file_size_split, R.id.ktv_download_song_delete};
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater
                .inflate(R.layout.ktv_downloaded_song_item,
                        null);
    }

    /**
     * to reset the select item
     */
    public void resetSelection() {
        // Redrawing the list closes every open panel, since no position now matches.
        selectedPosition = -1;
        setData(dataList);
        notifyDataSetChanged();
    }

    @Override
    public void bindView(final int position, View convertView,
                               ViewHolder viewHolder) {
        final SongInfo songInfo = dataList.get(position);
        final ImageView btnMore = viewHolder.getView(
                R.id.ktv_selected_song_more);
        TextView tvSongName = viewHolder.getView(R.id.ktv_song_name);
        TextView tvSingerName = viewHolder
                .getView(R.id.ktv_singer_name);
        TextView tvFileSize = viewHolder.getView(R.id.ktv_file_size);
        View view = viewHolder.getView(R.id.ktv_file_size_split);
        // The separator between singer name and file size is hidden when the singer name is empty
        // or null.
        if (TextUtils.isEmpty(songInfo.getSingerName()))
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);

        int krcId = songInfo.getKrcId();
        int fromType = songInfo.getFromType();

        // The icon depends on two values, for example krcId 0 with fromType 3 gets the combined
        // no-krc and recorded icon.
        updateSongNameDrawable(tvSongName, krcId, fromType);

        final View moreLayout = viewHolder
                .getView(R.id.ktv_downloaded_list_item_more);
        final View deleteView = viewHolder
                .getView(R.id.ktv_download_song_delete);
        final View detailView = viewHolder
                .getView(R.id.ktv_download_song_detail);

        // Rows are recycled, so both branches set the panel visibility and arrow icon; otherwise a
        // reused row could keep another row's expanded state.
        if (selectedPosition == position) {
            moreLayout.setVisibility(View.VISIBLE);
            btnMore.setImageResource(
                    R.drawable.ktv_localsong_listitem_up_selector);
        } else {
            moreLayout.setVisibility(View.GONE);
            btnMore.setImageResource(
                    R.drawable.ktv_localsong_listitem_down_selector);
        }

        // The detail button uses the same 1000000000 cutoff as showSongDetail, so it is hidden for
        // songs that would only get a toast.
        detailView.setVisibility(songInfo.getSongId() >= 1000000000 ?
                View.GONE : View.VISIBLE);


        tvSongName.setText(songInfo.getSongName());
        tvSingerName.setText(songInfo.getSingerName());
        tvFileSize.setText(FileSizeFormatter.format(songInfo.getFileSize()));
        btnMore.setVisibility(View.VISIBLE);
        // Opening a different row redraws the whole list, which closes the previously open panel,
        // and then scrolls the new row into view; tapping the open row collapses only this row's
        // views directly, without a redraw.
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    ListScrollUtil.scrollToPosition(context,
                            listView, selectedPosition);
                } else {
                    selectedPosition = -1;
                    moreLayout.setVisibility(View.GONE);
                    btnMore.setImageResource(
                            R.drawable
                                    .ktv_localsong_listitem_down_selector);
                }
            }
        });
        // Tapping the row body opens details even when the detail button is hidden; showSongDetail
        // then shows a toast for ids of 1000000000 or more.
        viewHolder.getView(R.id.ktv_download_song_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSongDetail(position);
                    }
                });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is cleared before deleting so that no expanded index is left pointing
                // at a position whose item may change once the list shifts.
                selectedPosition = -1;
                deleteSong(position);
            }
        });
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSongDetail(position);
            }
        });

    }

    /**
     * 更新歌曲名右侧图标显示（侧录）
     *
     * @param tvSongName 歌曲名Textview
     * @param krcId    KrcId注册的ID，大于0有，小于0无
     * @param fromType 来源类型，3为侧录的
     */
    private void updateSongNameDrawable(TextView tvSongName, int krcId, int fromType) {
        // krcId above 0 with fromType other than 3 shows no icon; each of the other three
        // combinations shows its own right-hand drawable.
        if (krcId > 0) {    // 有krcID
            if (fromType != 3) {
                tvSongName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                tvSongName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktv_song_from_silencing, 0);
            }
        } else {    // 无krcID
            if (fromType != 3) {
                tvSongName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktv_song_no_krc, 0);
            } else {
                tvSongName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktv_song_nokrcid_and_from_silencing, 0);
            }
        }
    }


    /**
     * 显示伴奏详情
     *
     * @param position 列表位置
     */
    private void showSongDetail(int position) {
        // Navigation is skipped while the fragment is paused, so a late click starts no new
        // fragment.
        if (!fragment.fragmentPaused) {
            SongInfo song = (SongInfo) getItem(position);
            if (song.getSongId() < 1000000000) {
                fragment.startFragment(
                        SongDetailFragment.class,
                        SongDetailFragment.createArguments(toSongProto(song)));
            } else {
                ToastUtils.show(context,
                        "网络来源的伴奏，暂无单曲排行");
            }
        }
    }

    /**
     * 删除伴奏
     *
     * @param position 列表位置
     */
    private void deleteSong(int position) {
        // Out-of-range positions, for example from a row bound before an earlier deletion, return
        // without doing anything.
        if (position < 0 || position >= dataList.size()) {
            return;
        }

        SongInfo songInfo = dataList.get(position);
        // 取消对应任务
        if(songInfo.getDownloadId() > 0) {
            KtvDownloadManager.getInstance(context).cancelTask(songInfo.getDownloadId());
        }
        // 删掉本地下载记录
        KtvDownloadManager.getInstance(context).deleteRecordByHash(songInfo.getHashKey());

        // 删除数据库记录
        int rowId = KtvDataStore.deleteSong(songInfo.getSongId());
        // The download task and record are already removed before this check, whatever the
        // database result; files and the list item are removed only when at least one row was
        // deleted.
        if (rowId > 0) {
            // 删除已经下载的文件和正在下载的文件
            deleteSongFiles(songInfo);
            removeItem(position);
            // Re-reads the adapter's items after removal so later position lookups in dataList use
            // the shortened list.
            dataList = getItems();

            ToastUtils.show(context, "伴奏删除成功");
        } else {
            ToastUtils.show(context, "伴奏删除失败");
        }
    }

    /**
     * 删除伴奏文件
     *
     * @param songInfo 伴奏信息
     */
    private void deleteSongFiles(SongInfo songInfo) {
        // 已下载的文件
        String songFilePath = KtvFilePathUtil.getSongFilePath(songInfo.getFileName());
        FileUtil.delete(songFilePath);
        // An unfinished download is stored under the song's file name with ".download" appended,
        // so both forms are deleted.
        String downloadingFilePath = KtvFilePathUtil.getSongFilePath(songInfo.getFileName() + ".download");
        FileUtil.delete(downloadingFilePath);

        // The lyric file is found by the same hash-based path SongLyricHelper writes to; an empty
        // hash gives an empty path.
        String krcFilePath = SongLyricHelper.getLyricPath(songInfo.getHashKey());
        FileUtil.delete(krcFilePath);
    }

    @Override
    public SongInfo getItemAt(int position) {
        return (SongInfo) getItem(position);
    }

    private Songs.Song toSongProto(SongInfo songInfo) {
        // Copies eleven fields from the local record into a Song message for SongDetailFragment;
        // every other field of the message keeps its default.
        Songs.Song.Builder song = Songs.Song.newBuilder();
        song.setSongId(songInfo.getSongId());
        song.setSongName(songInfo.getSongName());
        song.setSingerId(songInfo.getSingerId());
        song.setSingerName(songInfo.getSingerName());
        song.setSingerImg(songInfo.getSingerImg());
        song.setPlayTime(songInfo.getPlayTime());
        song.setHashKey(songInfo.getHashKey());
        song.setIsAccompany(songInfo.getIsAccompany());
        song.setIsFavorite(songInfo.getIsFavorite());
        song.setHasScore(songInfo.getHasScore());
        song.setHasOriginal(songInfo.getHasOriginal());
        return song.build();
    }
}
