package com.zaltatro.ktv.android.common.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * A page for writing one text: a title bar with back and send, and the text box. Clicks on back
 * and send go to onClickView with the view's id.
 */
public abstract class EditFragment extends KtvBaseFragment implements View.OnClickListener {

    protected TextView titleView;
    protected Button sendButton;
    protected EditText editText;
    /** The text the page sends. */
    protected String inputText;

    /** Runs when the page is created, before its views. */
    protected abstract void onPrepare();

    /** Fills the views once they are bound. */
    protected abstract void initViews(View rootView);

    protected abstract void onClickView(int id);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.ktv_share_title_text);
        sendButton = (Button) view.findViewById(R.id.ktv_share_btn);
        editText = (EditText) view.findViewById(R.id.ktv_share_edit_text);
        view.findViewById(R.id.ktv_share_title_back).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        onClickView(v.getId());
    }
}
