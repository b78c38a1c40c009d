// Stand-in for the Aliyun player view module, which no registry serves: a plain, empty view that
// takes the settings and the video source and plays nothing.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

import java.util.HashMap;
import java.util.Map;

public class AliyunVodPlayerView extends FrameLayout {

    public enum Theme {
        Orange
    }

    public AliyunVodPlayerView(Context context) {
        super(context);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleBarCanShow(boolean show) {
    }

    public void setLockPortraitMode(IAliyunVodPlayer.LockPortraitListener listener) {
    }

    public void setPlayingCache(boolean enable, String dir, int maxSeconds, long maxSizeMb) {
    }

    public void setTheme(Theme theme) {
    }

    public void setCirclePlay(boolean circlePlay) {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
    }

    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener listener) {
    }

    public void setOnStoppedListner(IAliyunVodPlayer.OnStoppedListener listener) {
    }

    public void enableNativeLog() {
    }

    public Map<String, String> getAllDebugInfo() {
        return new HashMap<>();
    }

    public void setVidSts(AliyunVidSts vidSts) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** True: the player did not take the key (it has no full screen to leave), the activity may. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
