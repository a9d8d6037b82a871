/*
 * Scrolls a ListView so that a visible row near the bottom edge is lifted, leaving one menu-item
 * height of room below it.
 */
package com.zaltatro.ktv.android.common.location;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.ktv.R;

public class ListScrollUtil {

	public static void scrollToPosition(Context context, ListView listView, int position) {
		Resources resource = context.getResources();
		int bottom = listView.getHeight();
		float itemsHeight = resource.getDimensionPixelSize(R.dimen.ktv_list_menu_item_height);
		if (position > 0) {
			View v = getItemViewAt(listView, position);
			if (v != null) {
				int height = v.getHeight();
				int vbottom = v.getBottom();
				// Example: list height 800, row bottom 760, row height 100 and item height 100
				// give 860, which exceeds 800, so the row's top is set to 600.
				if (vbottom + (int) itemsHeight > bottom) {
					listView.setSelectionFromTop(listView.getHeaderViewsCount() + position, bottom - height - (int) itemsHeight);
				}
			}
		}
	}

	private static View getItemViewAt(ListView listView, int pos) {
		// Data position to child index: first visible 5 with one header gives 4, so position 6 is
		// child 2; rows off screen give null.
		int firstVisibleDataIndex = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int childIndex = pos - firstVisibleDataIndex;
		View childView = (childIndex >= 0 && childIndex < listView.getChildCount()) ? listView.getChildAt(childIndex) : null;
		return childView;
	}

}
