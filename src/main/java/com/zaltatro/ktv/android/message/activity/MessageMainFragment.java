package com.zaltatro.ktv.android.message.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.unread.KtvUnreadManager;

/**
 * 消息中心fragment
 * 
 */
public class MessageMainFragment extends KtvBaseTitleFragment {
    //当前选择的消息类别
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_message_main_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initFragments must run before initViews and the tab selection, because switchTab and
        // getCurrentFragment read the array it fills.
        initFragments(savedInstanceState);
        initViews(view);
        bindTabListeners();
        if (currentTab == 1) {
            selectSystemMessageTab();
        } else {
            selectMyMessageTab();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTab is saved under this key and read back in initFragments when the view is
        // recreated.
        outState.putInt("key_current_tab_index", this.currentTab);
    }

    /**
     * Message center holding two child fragments: index 0 is my messages and index 1 is system
     * messages. Both are added to R.id.ktv_message_fragment and toggled with show/hide rather than
     * replaced, so each keeps its state and both receive the forwarded lifecycle calls.
     */
    private AbsFrameworkFragment[] fragments;

    /**
     * 初始化子fragment
     */
    private void initFragments(Bundle savedInstanceState) {
        fragments = new AbsFrameworkFragment [2];

        //一直new新的fragment
        fragments[0] = new MyMessageFragment();
        fragments[1] = new SystemMessageFragment();

        // On recreation the child fragment manager already holds the fragments added earlier, so
        // they are looked up by tag instead. Adding the fresh instances again would stack a second
        // copy of each in the container.
        if (savedInstanceState != null) {
            restoreFragments();
            this.currentTab = savedInstanceState.getInt("key_current_tab_index");
        } else {
            attachFragments();
        }
    }

    /**
     * 重建子fragment
     */
    private void restoreFragments() {
        fragments = new AbsFrameworkFragment[2];
        // These tags must match the ones used in attachFragments. A tag that is not found leaves a
        // null slot, which every loop below skips.
        AbsFrameworkFragment fragMyMessage = (AbsFrameworkFragment) getChildFragmentManager()
                .findFragmentByTag("fragment_tag_my_message");
        AbsFrameworkFragment fragSystemMessage = (AbsFrameworkFragment) getChildFragmentManager()
                .findFragmentByTag("fragment_tag_system_message");
        fragments [0] = fragMyMessage;
        fragments [1] = fragSystemMessage;
    }

    /**
     * 附加到子fragment
     */
    private void attachFragments() {
        // Tags by index: 0 is my message and 1 is system message. restoreFragments looks them up
        // with the same strings.
        if (fragments != null && fragments.length == 2) {
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                String TAG = null;
                switch (i) {
                    case 0:
                        TAG = "fragment_tag_my_message";
                        break;
                    case 1:
                        TAG = "fragment_tag_system_message";
                        break;
                }
                AbsFrameworkFragment frag = fragments [i];
                if (frag != null) {
                    // A child gets a copy of this fragment's arguments only when it has none of
                    // its own. Because it is a copy, later puts on the child's bundle do not reach
                    // the parent's.
                    if (frag.getArguments() == null) {
                        frag.setArguments(new Bundle(getArguments()));
                    }
                    ft.add(R.id.ktv_message_fragment, frag, TAG);
                }
            }
            // commitAllowingStateLoss does not throw if this fragment's state was already saved.
            // The adds run before the show and hide of the first switchTab, which come after them.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * support-v4 r7 has no child fragment manager: the tabs go to the activity's manager, into
     * this page's container. That manager adds them after this page has come to the front, so the
     * first start and resume reach them a message later (see onFragmentFirstStart), and they are
     * removed with this page (see onDestroyView).
     */
    private FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isRemoving() && fragments != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    ft.remove(f);
                }
            }
            ft.commitAllowingStateLoss();
        }
    }

    private ImageView redTipMyMessage, redTipSystemMessage;
    private RadioButton myMessageTab, systemMessageTab;

    /**
     * 初始化界面成员
     * @param view
     */
    private void initViews(View view) {
        initTitleBar();
        getTitleDelegate().setTitle(getString(R.string.ktv_message));
        redTipMyMessage = (ImageView) view.findViewById(R.id.ktv_my_message_redtip);
        myMessageTab = (RadioButton) view.findViewById(R.id.ktv_message_select_my_message);
        redTipSystemMessage = (ImageView) view.findViewById(R.id.ktv_system_message_redtip);
        systemMessageTab = (RadioButton) view.findViewById(R.id.ktv_message_select_system_message);
        if (KtvUnreadManager.getInstance(mActivity).hasNewSystemMessage()) {
            redTipSystemMessage.setVisibility(View.VISIBLE);
        } else {
            redTipSystemMessage.setVisibility(View.GONE);
        }
        if (KtvUnreadManager.getInstance(mActivity).hasNewMyMessage()) {
            redTipMyMessage.setVisibility(View.VISIBLE);
        } else {
            redTipMyMessage.setVisibility(View.GONE);
        }
        // A tab given in the arguments wins over the restored or default index. A value of 2, or
        // any other value, leaves the selection unchanged.
        currentTab = this.getArguments().getInt(KtvIntent.messageMainTabKey, currentTab);
        switch (currentTab) {
            case 0:
                myMessageTab.performClick();
                break;
            case 1:
                systemMessageTab.performClick();
                break;
            case 2:
                break;
        }

    }

    /**
     * 绑定点击监听器
     */
    private void bindTabListeners() {
        myMessageTab.setOnClickListener(tabClickListener);
        systemMessageTab.setOnClickListener(tabClickListener);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ktv_message_select_my_message) {
                selectMyMessageTab();
            } else if (v.getId() == R.id.ktv_message_select_system_message) {
                selectSystemMessageTab();
            }
        }
    };

    @SuppressLint("ResourceAsColor")
    private void selectMyMessageTab() {
        // Showing this tab clears the my-message unread flag. The title red tip is only shown
        // here, never hidden, and the system tab's dot comes back if system messages are still
        // unread.
        this.myMessageTab.setChecked(true);
        this.redTipMyMessage.setVisibility(View.GONE);
        this.systemMessageTab.setChecked(false);
        switchTab(0);
        KtvUnreadManager mgr = KtvUnreadManager.getInstance(mActivity);
        mgr.setHasNewMyMessage(false);
        if (mgr.hasNewMessage()) {
            getTitleDelegate().showRedPoint();
        }
        if (mgr.hasNewSystemMessage()) {
            redTipSystemMessage.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void selectSystemMessageTab() {
        // The title red tip is hidden only when no unread message of any kind remains. The
        // my-message dot comes back if those messages are still unread.
        this.myMessageTab.setChecked(false);
        this.redTipSystemMessage.setVisibility(View.GONE);
        this.systemMessageTab.setChecked(true);
        switchTab(1);
        KtvUnreadManager mgr = KtvUnreadManager.getInstance(mActivity);
        mgr.setHasNewSystemMessage(false);
        if (!mgr.hasNewMessage()) {
            getTitleDelegate().hideRedPoint();
        }
        if (mgr.hasNewMyMessage()) {
            redTipMyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one non-null child is shown and the others are hidden. currentTab changes only when
     * the child at index tab exists, so a null slot keeps the previous index.
     */
    private void switchTab(int tab) {
        if (fragments != null) {
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                AbsFrameworkFragment frag = fragments [i];
                if (frag != null) {
                    if (tab == i) {
                        currentTab = tab;
                        ft.show(frag);
                    } else {
                        ft.hide(frag);
                    }
                }
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * This and the following lifecycle and screen-state calls go to both children, including the
     * hidden one, and skip null slots.
     */
    @Override
    public void setInvokeFragmentFirstStartBySelf() {
        super.setInvokeFragmentFirstStartBySelf();
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.setInvokeFragmentFirstStartBySelf();
                }
            }
        }
    }

    @Override
    public synchronized void setFragmentFirstStartInvoked() {
        super.setFragmentFirstStartInvoked();
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.setFragmentFirstStartInvoked();
                }
            }
        }
    }

    /**
     * 第一次启动
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    final AbsFrameworkFragment tab = f;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tab.onFragmentFirstStart();
                        }
                    });
                }
            }
        }
    }

    /**
     * 重启
     */
    @Override
    public void onFragmentRestart() {
        // Restart, stop, resume, pause and persistent restart only forward to the children; the
        // base implementation is not called for them.
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.onFragmentRestart();
                }
            }
        }
    }

    /**
     * 停止
     */
    @Override
    public void onFragmentStop() {
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.onFragmentStop();
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    final AbsFrameworkFragment tab = f;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tab.onFragmentResume();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFragmentPause() {
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.onFragmentPause();
                }
            }
        }
    }

    /**
     * 重启
     */
    @Override
    public void onPersistentFragmentRestart() {
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.onPersistentFragmentRestart();
                }
            }
        }
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        if (fragments != null) {
            for (AbsFrameworkFragment f : fragments) {
                if (f != null) {
                    f.onScreenStateChanged(state);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Key events go to the current child first. This fragment's own handling runs only if the
        // child returns false or there is no current child.
        AbsFrameworkFragment f = getCurrentFragment();
        if (f != null) {
            result = f.onKeyDown(keyCode, event);
        }
        return result ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean result = false;
        AbsFrameworkFragment f = getCurrentFragment();
        if (f != null) {
            result = f.onKeyLongPress(keyCode, event);
        }
        return result ? true : super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        boolean result = false;
        AbsFrameworkFragment f = getCurrentFragment();
        if (f != null) {
            result = f.onKeyMultiple(keyCode, repeatCount, event);
        }
        return result ? true : super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        AbsFrameworkFragment f = getCurrentFragment();
        if (f != null) {
            result = f.onKeyUp(keyCode, event);
        }
        return result ? true : super.onKeyUp(keyCode, event);
    }

    /**
     * 获取当前子fragment
     * @return 子fragment
     */
    public AbsFrameworkFragment getCurrentFragment() {
        // Returns null when the array is missing or currentTab is at or past its length.
        return fragments != null && this.currentTab < fragments.length ?
                fragments [this.currentTab] : null;
    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        // The tab is read from the passed bundle. Only tab 0 forwards the bundle to its child.
        currentTab = arguments.getInt(KtvIntent.messageMainTabKey, currentTab);
        switch (currentTab) {
            case 0:
                myMessageTab.performClick();
                fragments[0].onNewBundle(arguments);
                break;
            case 1:
                systemMessageTab.performClick();
                break;
            case 2:
                break;
        }
    }

    @Override
    protected void refreshRedTips() {
        // This only ever shows dots, and only on the tab that is not current, since selecting a
        // tab clears its own unread flag.
        KtvUnreadManager mgr = KtvUnreadManager.getInstance(mActivity);
        if (mgr.hasNewMyMessage() && currentTab == 1) {
            redTipMyMessage.setVisibility(View.VISIBLE);
        }
        if (mgr.hasNewSystemMessage() && currentTab == 0) {
            redTipSystemMessage.setVisibility(View.VISIBLE);
        }
    }
}
