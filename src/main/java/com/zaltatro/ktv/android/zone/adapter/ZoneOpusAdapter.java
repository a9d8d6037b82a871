package com.zaltatro.ktv.android.zone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment.ZoneRole;
import com.zaltatro.ktv.android.zone.entity.OpusEntity;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;

/**
 * The opus list of a zone: each row shows the owner's avatar, the opus name, its date and its
 * listen, comment and praise counts. A tap opens the opus; in the owner's own zone a long press
 * shows the row's delete button.
 */
public class ZoneOpusAdapter extends ViewHolderAdapter<OpusEntity> {

	/** Hears a tap on a row. */
	public interface OpusClickListener {
		void onOpusClick(int position);
	}

	/** Hears a tap on a row's delete button. */
	public interface OpusDeleteListener {
		void onOpusDelete(OpusEntity opusEntity);
	}

	private final OpusDeleteListener deleteListener;
	private final OpusClickListener clickListener;
	private final ImageLoader imageLoader;
	private ZoneRole zoneType = ZoneRole.GUEST;
	/** The row whose delete button shows, -1 for none. */
	private int selectedPosition = -1;
	private String headImageUrl;

	public ZoneOpusAdapter(Activity activity, OpusDeleteListener deleteListener,
			OpusClickListener clickListener, ImageLoader imageLoader) {
		super(activity);
		this.deleteListener = deleteListener;
		this.clickListener = clickListener;
		this.imageLoader = imageLoader;
	}

	public void setZoneType(ZoneRole zoneType) {
		this.zoneType = zoneType;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/** The owner's avatar, shown on every row. */
	public void setHeadImageUrl(String url) {
		headImageUrl = url;
	}

	@Override
	public int[] getViewIds() {
		return new int[] { R.id.ktv_zone_opus_head, R.id.ktv_zone_opus_name, R.id.ktv_zone_opus_time,
				R.id.ktv_zone_opus_counts, R.id.ktv_zone_opus_delete };
	}

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ktv_zone_opus_item, null);
	}

	@Override
	public void bindView(final int position, View convertView, ViewHolder viewHolder) {
		final OpusEntity opus = getItemAt(position);
		ImageView head = viewHolder.getView(R.id.ktv_zone_opus_head);
		imageLoader.displayImage(UrlUtil.toSmallThumb(headImageUrl), head);
		((TextView) viewHolder.getView(R.id.ktv_zone_opus_name)).setText(opus.opusName);
		((TextView) viewHolder.getView(R.id.ktv_zone_opus_time)).setText(TimeFormatter.formatDate(opus.createTime));
		((TextView) viewHolder.getView(R.id.ktv_zone_opus_counts)).setText(context.getString(
				R.string.ktv_zone_opus_counts, opus.listenNum, opus.commentNum, opus.praiseNum));
		View delete = viewHolder.getView(R.id.ktv_zone_opus_delete);
		delete.setVisibility(zoneType == ZoneRole.HOST && position == selectedPosition ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.onOpusDelete(opus);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onOpusClick(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (zoneType != ZoneRole.HOST) {
					return false;
				}
				selectedPosition = selectedPosition == position ? -1 : position;
				notifyDataSetChanged();
				return true;
			}
		});
	}
}
