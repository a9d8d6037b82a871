package com.zaltatro.ktv.android.dynamic.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * The floating player bar of the friends' feed: a play/pause button that stays once something
 * was played, and beside it a panel with the playing opus's title, a button that scrolls to its
 * row and a close button. The panel shows for a moment on each new play, and stays while the
 * user opened it with the button.
 */
public class DynamicFloatView {

    public interface DynamicFloatListener {
        void onPlayClick(View view);

        void onCloseClick(View view);

        void onLocateClick(View view);

        void onTitleClick(TextView view);
    }

    private final View floatBar;
    private final View floatLayout;
    private final View contentView;
    private final ImageView playButton;
    private final TextView titleText;
    private DynamicFloatListener listener;
    private boolean keepShown = false;

    public DynamicFloatView(Activity activity, View rootView) {
        floatBar = rootView.findViewById(R.id.ktv_dynamic_float_bar);
        floatLayout = rootView.findViewById(R.id.ktv_dynamic_float_layout);
        contentView = rootView.findViewById(R.id.ktv_dynamic_float_content);
        playButton = (ImageView) rootView.findViewById(R.id.ktv_dynamic_float_play);
        titleText = (TextView) rootView.findViewById(R.id.ktv_dynamic_float_title);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(v);
                }
            }
        });
        rootView.findViewById(R.id.ktv_dynamic_float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick(v);
                }
            }
        });
        rootView.findViewById(R.id.ktv_dynamic_float_locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocateClick(v);
                }
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick((TextView) v);
                }
            }
        });
    }

    public void setListener(DynamicFloatListener floatListener) {
        listener = floatListener;
    }

    /** True while the user keeps the panel open. */
    public boolean isVisible() {
        return keepShown;
    }

    /** The panel with the title, locate and close. */
    public View getFloatView() {
        return floatLayout;
    }

    public View getFloatContentView() {
        return contentView;
    }

    /** Closes the panel and lets it hide by itself again. */
    public void resetFloat() {
        keepShown = false;
        floatLayout.setVisibility(View.GONE);
    }

    public void close() {
        resetFloat();
    }

    /** Opens the panel for good, with the button showing whether the opus plays. */
    public void showPlayState(boolean playing) {
        keepShown = true;
        floatBar.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
        if (playing) {
            showPlayingState();
        } else {
            showPausedState();
        }
    }

    public void showPlayingState() {
        setPlayButtonIcon(R.drawable.ktv_dynamic_float_play_selector);
    }

    public void showPausedState() {
        setPlayButtonIcon(R.drawable.ktv_dynamic_float_pause_selector);
    }

    public void setPlayButtonIcon(int resId) {
        playButton.setImageResource(resId);
    }

    /** A new opus plays: the bar shows with its title. */
    public void showOpus(String title) {
        titleText.setText(title);
        floatBar.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
    }

    /** Hides the whole bar, e.g. while the list it plays for is not shown. */
    public void hide() {
        keepShown = false;
        floatBar.setVisibility(View.GONE);
    }
}
