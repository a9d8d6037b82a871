package com.zaltatro.ktv.android.common.emotion;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.zaltatro.ktv.R;

import java.util.Arrays;
import java.util.List;

/**
 * The pages of the emoticon panel: grids of emoticon codes such as "[/爱心]"; a tapped one goes
 * into the text field at its cursor.
 */
public class EmoticonViewPageAdapter extends PagerAdapter {

    /** The emoticon codes, in panel order. */
    public static final String[] EMOTICONS = {"[/微笑]", "[/大笑]", "[/爱心]", "[/鼓掌]", "[/赞]",
            "[/玫瑰]", "[/害羞]", "[/得意]", "[/流泪]", "[/惊讶]", "[/偷笑]", "[/再见]", "[/握手]",
            "[/胜利]", "[/抱抱]", "[/咖啡]", "[/蛋糕]", "[/音乐]", "[/话筒]", "[/太阳]", "[/月亮]"};

    private static final int PAGE_SIZE = 14;

    private final Activity activity;
    private final EditText input;

    public EmoticonViewPageAdapter(Activity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public int getCount() {
        return (EMOTICONS.length + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<String> page = Arrays.asList(EMOTICONS).subList(position * PAGE_SIZE,
                Math.min(EMOTICONS.length, (position + 1) * PAGE_SIZE));
        GridView grid = (GridView) activity.getLayoutInflater().inflate(R.layout.ktv_emoticon_grid, container, false);
        grid.setAdapter(new ArrayAdapter<String>(activity, R.layout.ktv_emoticon_item, page));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                int start = Math.max(input.getSelectionStart(), 0);
                int end = Math.max(input.getSelectionEnd(), 0);
                input.getText().replace(Math.min(start, end), Math.max(start, end), page.get(i));
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
