/*
 * Callbacks PusherHelper raises for connecting, connected, stopped, pushing and failure.
 */
package com.sylelix.uni.ffmpeg.rtmp;

public interface PusherListener {
    void onConnecting();
    void onConnect();
    void onStop();
    void onPusher();
    void onError(int errorCode, String msg);
}
