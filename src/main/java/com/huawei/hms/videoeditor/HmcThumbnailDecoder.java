/*
 * Wraps a native thumbnail decoder handle for one video file. create builds an instance whose init
 * asks native code for a handle; a zero handle counts as failure, so create releases the instance
 * and returns null. getThumbnailAt and release both hold mLock, so a decode never overlaps
 * destruction of the handle, and release zeroes the handle so later calls skip nativeDestroy. The
 * static cache methods work without any instance.
 */
package com.huawei.hms.videoeditor;

import android.graphics.Bitmap;

import com.huawei.hms.videoeditor.ai.util.Logger;

/**
 * HmcThumbnailDecoder类用于从视频文件中获取缩略图。
 * 它管理本地缩略图解码器句柄的生命周期。
 */
public class HmcThumbnailDecoder {
    public long mNativeHandle = 0;
    /**
     * Shared by all instances; once set, later setAppCacheDir calls change nothing.
     */
    public static boolean misAppCacheSet = false;
    public String tag;

    public Object mLock = new Object();

    private native long nativeCreate(String fileUri);

    private native void nativeDestroy(long handle);

    private native Bitmap nativeGetThumbnail(long handle, long time, boolean keyFrame);

    public static native void nativeSetAppCache(String path);

    public static native void nativeClearThumbnail(String path);

    static {
        // Runs when the class is first initialized, so the native methods are bound before any of
        // them is called.
        System.loadLibrary("HuaweiMediaCreativity");
    }

    /**
     * 设置用于存放缩略图文件的应用缓存目录，仅首次调用生效。
     *
     * @param cacheDir 应用程序提供的用于存放缩略图文件的目录。
     */
    public static void setAppCacheDir(String cacheDir) {
        if (!misAppCacheSet) {
            nativeSetAppCache(cacheDir);
            misAppCacheSet = true;
        }
    }

    /**
     * 清除应用缓存中为指定视频文件生成的缩略图。
     *
     * @param videoFilePath 目标视频文件的路径。
     */
    public static void clearThumbnail(String videoFilePath) {
        nativeClearThumbnail(videoFilePath);
    }

    /**
     * 为视频文件创建一个解码器。
     *
     * @param fileUri  视频文件的路径。
     * @return 返回一个视频缩略图解码器，创建失败时返回null。
     */
    public static HmcThumbnailDecoder create(String fileUri) {
        HmcThumbnailDecoder decoder = new HmcThumbnailDecoder();
        if (decoder.init(fileUri)) {
            return decoder;
        } else {
            // The handle here is zero, so this only logs; no native destroy happens.
            decoder.release();
            return null;
        }
    }

    private boolean init(String fileUri) {
        // Set before the native call so release can log with it even when creation fails.
        tag = "HmcThumbnailDecoder[" + hashCode() + "]";
        synchronized (mLock) {
            mNativeHandle = nativeCreate(fileUri);
            if (mNativeHandle == 0) {
                Logger.e(tag, "Thumbnail decoder create failed!");
                return false;
            }
            return true;
        }
    }

    /**
     * 获取视频指定时间戳的缩略图
     *
     * @param timestamp 所需缩略图的时间戳。
     * @param isKeyFrameRequired 是否需要关键帧。
     * @return 返回视频在指定时间戳的缩略图。
     */
    public Bitmap getThumbnailAt(long timestamp, boolean isKeyFrameRequired) {
        synchronized (mLock) {
            return nativeGetThumbnail(mNativeHandle, timestamp, isKeyFrameRequired);
        }
    }

    /**
     * 释放缩略图解码器的特定资源
     */
    public void release() {
        Logger.d(tag, "Releasing thumbnail decoder.");
        synchronized (mLock) {
            if (mNativeHandle != 0) {
                nativeDestroy(mNativeHandle);
                mNativeHandle = 0;
            }
        }
        Logger.d(tag, "Thumbnail decoder is released.");
    }
}
