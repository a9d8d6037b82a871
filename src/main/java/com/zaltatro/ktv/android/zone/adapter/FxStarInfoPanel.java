/*
 * Controls an info panel found inside a given parent view. It slides the info layout in and out
 * with bottom animations, switches which of two buttons is visible, and calls
 * enterRoomOrPersonalPage when either button is clicked. That target class is looked up by name
 * through reflection, so this code compiles and runs whether or not the class is present.
 */
package com.zaltatro.ktv.android.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.proto.sing.Player;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FxStarInfoPanel implements android.view.View.OnClickListener {

    private Activity activity;
    private Animation showAnimation;
    private Animation hideAnimation;

    // 房间信息模块
    private View fxInfoLayout;
    private View fxShowInfoButton;
    private View fxShowZhiboButton;

    private View parentView;

    /**
     * Must be set through setStarInfo before either button is clicked, because onClick reads it
     * without a null check.
     */
    private Player.SGetFxStarInfo starInfo;

    public FxStarInfoPanel(Activity context, View view) {
        this.parentView = view;
        this.activity = context;
        showAnimation = AnimationUtils.loadAnimation(context,
                R.anim.ktv_show_from_bottom);
        hideAnimation = AnimationUtils.loadAnimation(context,
                R.anim.ktv_hide_to_bottom);
        initViews();
    }

    /**
     * 设置房间信息
     */
    public void setStarInfo(Player.SGetFxStarInfo starInfo) {
        this.starInfo = starInfo;
    }

    private void initViews() {
        // 房间信息模块
        fxInfoLayout = parentView.findViewById(R.id.ktv_zone_fx_info);
        fxShowInfoButton = parentView
                .findViewById(R.id.ktv_zone_fx_show_info);
        fxShowInfoButton.setOnClickListener(this);
        fxShowZhiboButton = parentView
                .findViewById(R.id.ktv_zone_fx_show_zhibo);
        fxShowZhiboButton.setOnClickListener(this);
    }

    /**
     * 房间信息是否可见
     */
    public boolean isFxInfoVisible() {
        return fxInfoLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示房间信息
     */
    public void showFxInfo() {
        // The guard stops a repeat call from restarting the animation on a layout that is already
        // visible; hideFxInfo uses the same guard.
        if (!isFxInfoVisible()) {
            fxInfoLayout.startAnimation(showAnimation);
            fxInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏房间信息
     */
    public void hideFxInfo() {
        if (isFxInfoVisible()) {
            fxInfoLayout.startAnimation(hideAnimation);
            fxInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * showInfoButton and showZhiboButton each show one button and hide the other, so after either
     * call exactly one of the two is visible.
     */
    public void showInfoButton() {
        fxShowInfoButton.setVisibility(View.VISIBLE);
        fxShowZhiboButton.setVisibility(View.GONE);
    }

    public void showZhiboButton() {
        fxShowInfoButton.setVisibility(View.GONE);
        fxShowZhiboButton.setVisibility(View.VISIBLE);
    }

    /**
     * 直播间过滤器
     *
     * @param context
     * @param isZhibo  是否是直播
     * @param roomIp  房间id
     * @param fxId   fx_id
     */
    private void enterLiveRoom(Context context, boolean isZhibo, String roomIp, String fxId) {
        // Every reflection failure is caught and ignored, so if the class or method is absent, or
        // the method throws, the click does nothing. The method is invoked with a null receiver,
        // which works only because it is called as a static method.
        try {
            Class<?> c =  Class.forName("com.zaltatro.fanxing.liveroom.activity.LiveRoomFilter");
            Method m = c.getMethod("enterRoomOrPersonalPage", Context.class, boolean.class, String.class, String.class);
            m.invoke(null, context, isZhibo, roomIp, fxId);
        } catch (ClassNotFoundException e) {
            // 无直播房间页
        } catch (NoSuchMethodException e) {
            // 参数改变了？
        } catch (IllegalAccessException e) {
            // 访问被拒绝
        } catch (IllegalArgumentException e) {
            // 参数有误
        } catch (InvocationTargetException e) {
            // 方法执行异常
        }
    }


    @Override
    public void onClick(View view) {
        // Both buttons make the same call. Status 1 is passed as the boolean flag, and the room
        // and fx ids are turned into strings by concatenating them with an empty string.
        if (view.getId() == R.id.ktv_zone_fx_show_info
                || view.getId() == R.id.ktv_zone_fx_show_zhibo) {
            // 进入直播间或个人主页
            enterLiveRoom(activity, starInfo.getStatus() == 1, "" + starInfo.getRoomId(), "" + starInfo.getFxId());
        }
    }

}
