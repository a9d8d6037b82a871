/*
 * Adapts a SingerIndex's mixed list, where header rows and singer rows are both SingerLocal
 * entries, to a ListView with two view types. A row is a header exactly when the letter index maps
 * its letter to its own position. So header detection, view type, enabled state and binding all go
 * through getLetterPosition. With no index set the list is empty.
 */
package com.zaltatro.ktv.android.singer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.singer.model.SingerIndex;
import com.zaltatro.ktv.framework.common.entity.SingerLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-Z singer list: the mixed list of a SingerIndex, each letter's header row followed by its
 * singers. Header rows can't be clicked.
 */
public class SingerListAdapter extends BaseAdapter {

	private static final int TYPE_LETTER = 0;
	private static final int TYPE_SINGER = 1;

	private final Context context;
	private final ImageLoader imageLoader;
	private SingerIndex singerIndex;

	public SingerListAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * Only stores the index; the list shows it once notifyDataSetChanged is called.
	 */
	public void setSingerIndex(SingerIndex singerIndex) {
		this.singerIndex = singerIndex;
	}

	/**
	 * A missing index or list counts as empty, so getCount is 0 until an index with a list is set.
	 */
	private List<SingerLocal> items() {
		return singerIndex == null || singerIndex.getMixedSingers() == null ? new ArrayList<SingerLocal>()
				: singerIndex.getMixedSingers();
	}

	/** The position of the letter's header row, or -1 when no group has the letter. */
	public int getLetterPosition(String letter) {
		if (singerIndex == null || singerIndex.getLetterIndexes() == null) {
			return -1;
		}
		Integer position = singerIndex.getLetterIndexes().get(letter);
		return position != null ? position : -1;
	}

	/**
	 * Example: if the index maps "B" to 5, the row at 5 with letter "B" is the header, and a
	 * singer at 6 with letter "B" is not.
	 */
	private boolean isLetter(int position) {
		return getLetterPosition(items().get(position).letter) == position;
	}

	@Override
	public int getCount() {
		return items().size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < getCount() ? items().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isLetter(position) ? TYPE_LETTER : TYPE_SINGER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Some rows are disabled, so the list must ask isEnabled row by row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isLetter(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingerLocal singer = items().get(position);
		// The two kinds inflate different layouts, so a recycled view must come from the same kind
		// of row, which getItemViewType keeps apart.
		if (isLetter(position)) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ktv_singer_letter_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.ktv_singer_letter)).setText(singer.letter);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ktv_singer_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.ktv_singer_name)).setText(singer.singerName);
			imageLoader.displayImage(UrlUtil.toSingerImageUrl(singer.singerImg), (ImageView) convertView.findViewById(R.id.ktv_singer_img));
		}
		return convertView;
	}
}
