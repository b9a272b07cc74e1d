// Stand-in for the FFmpeg library com.coder.ffmpeg (an Android JNI build): a callback that ignores every event.
package com.coder.ffmpeg.call;

public class CommonCallBack implements IFFmpegCallBack {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
