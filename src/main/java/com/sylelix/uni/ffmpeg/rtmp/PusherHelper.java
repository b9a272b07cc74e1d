/*
 * Keeps one process-wide RTMP muxer and client, opens a stream connection with them and reports
 * its progress to a single PusherListener. initRtmp must run before connect, because connect and
 * the state queries treat a null muxer as not connected. connect opens the stream on the calling
 * thread, then delivers the outcome two seconds later through a Handler. close, isConnected and
 * setRtmp read or change the same shared fields, and no method but getInstance holds a lock.
 */
package com.sylelix.uni.ffmpeg.rtmp;

import android.os.Handler;

import net.butterflytv.rtmp_client.RTMPMuxer;
import net.butterflytv.rtmp_client.RtmpClient;

public class PusherHelper {
    private static PusherHelper instance;
    private PusherListener pusherListener;
    private RtmpClient rtmpClient;
    private RTMPMuxer rtmpMuxer;
    private String rtmpUrl;
    private boolean isRtmp;

    /**
     * Created on first call; synchronized so two threads cannot each build an instance.
     */
    public synchronized static PusherHelper getInstance() {
        if (instance == null) {
            instance = new PusherHelper();
        }

        return instance;
    }

    /**
     * Each object is built only once, so repeated calls just replace the listener.
     */
    public void initRtmp(PusherListener listener) {
        if (rtmpMuxer == null) {
            rtmpMuxer = new RTMPMuxer();
        }

        if (rtmpClient == null) {
            rtmpClient = new RtmpClient();
        }

        pusherListener = listener;
    }

    // 连接rtmp服务器
    public void connect(final String url, int timeOut, int tryTime) {
        // Runs only while the muxer reports 0 from isConnected; when it is already connected or
        // not yet initialised, no callback fires at all.
        if (rtmpMuxer  != null && rtmpMuxer.isConnected() == 0) {
            // open blocks the calling thread until it returns its status code.
            final int result = getRtmpConnectState(url, timeOut, tryTime);
            if (pusherListener != null) {
                pusherListener.onConnecting();
            }
            // new Handler() binds to the calling thread's Looper, so connect needs a thread with a
            // Looper, and the callbacks run on that thread 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 134 表示连接成功
                    if (134 == result) {
                        if (pusherListener != null) {
                            // The url is stored only on this success path, so getRtmpUrl gives the
                            // last successful url, or null.
                            rtmpUrl = url;
                            pusherListener.onConnect();
                        }
                    } else {
                        if (pusherListener != null) {
                            pusherListener.onError(result, "连接失败");
                        }
                    }
                }
            }, 2000);
        }
    }

    private int getRtmpConnectState(String url, int timeOut, int tryTime) {
        return rtmpMuxer.open(url, timeOut, tryTime);
    }

    public void close() {
        // The muxer is closed only when it reports 1, but onStop fires either way.
        if (rtmpMuxer != null && rtmpMuxer.isConnected() == 1) {
            rtmpMuxer.close();
        }

        if (pusherListener != null) {
            pusherListener.onStop();
        }
    }

    public boolean isConnected() {
        return rtmpMuxer != null && rtmpMuxer.isConnected() == 1;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public boolean isRtmp() {
        return isRtmp;
    }

    public void setRtmp(boolean rtmp) {
        isRtmp = rtmp;

        // Only switching the flag on notifies the listener; switching it off is silent.
        if (isRtmp) {
            if (pusherListener != null) {
                pusherListener.onPusher();
            }
        }
    }
}
