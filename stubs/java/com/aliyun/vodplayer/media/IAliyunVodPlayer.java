// Stand-in for the Aliyun VOD player SDK, which no registry serves: the listener types the app
// hands to the player view. Nothing plays here, so none of them is ever called.
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    interface LockPortraitListener {
        void onLockScreenMode(int mode);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String finalQuality);

        void onChangeQualityFail(int code, String msg);
    }

    interface OnStoppedListener {
        void onStopped();
    }
}
