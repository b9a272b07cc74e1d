// Stand-in for the FFmpeg library com.coder.ffmpeg (an Android JNI build): the events of one command.
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {
    void onStart();

    /** progress in percent of the input's duration; progressTime is the output time in microseconds. */
    void onProgress(int progress, long progressTime);

    void onCancel();

    void onComplete();

    void onError(int errorCode, String errorMsg);
}
