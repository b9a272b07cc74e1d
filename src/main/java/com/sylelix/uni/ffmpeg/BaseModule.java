/*
 * Shared base for the FFmpeg uni-app modules. It resolves the host Activity and checks a set of
 * permissions. It collapses a permission result into one flag passed to the afterRequestPermission
 * hook, and it validates file types by throwing LevenException with a message.
 */
package com.sylelix.uni.ffmpeg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.sylelix.uni.ffmpeg.utils.FileUtil;
import com.sylelix.uni.ffmpeg.utils.LevenException;
import com.taobao.weex.common.WXModule;

public class BaseModule extends WXModule {
    protected static final int CODE_REQ_PERMISSIONS = 100;
    /**
     * Default permission set that CommonModule checks and requests under CODE_REQ_PERMISSIONS.
     */
    protected static String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Context getContext() {
        return mUniSDKInstance.getContext();
    }

    protected Activity getActivity() {
        // Casts the instance context, so callers assume the module is hosted in an Activity.
        return (Activity) getContext();
    }

    protected boolean checkPermissions(String[] permissions) {
        // A null or empty list counts as granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }


        boolean allGranted = true;
        for (String permission : permissions) {
            // Keeps looping after a denial, and the result is true only if every permission is
            // granted.
            allGranted &= ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Seeding with length > 0 makes an empty grant array report false; {GRANTED, GRANTED}
        // gives true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        afterRequestPermission(requestCode, permissions, grantResults, granted);
    }

    /**
     * No-op hook that subclasses override to react to the combined result. It receives every
     * request code.
     */
    public void afterRequestPermission(int requestCode, String[] permissions, int[] grantResults, boolean isAllGranted) {

    }

    /**
     * The name argument prefixes the message so the caller can tell which input failed the
     * FileUtil.isAudio check.
     */
    protected void isAudio(String path, String name) throws LevenException {
        if (!FileUtil.isAudio(path)) {
            throw new LevenException(name + "不是音频文件");
        }
    }

    /**
     * Checks the source first, so when both fail the message names the source.
     */
    protected void srcAndTargetIsAudio(String src, String target) throws LevenException {
        if (!FileUtil.isAudio(src)) {
            throw new LevenException("源文件不是音频文件");
        }
        if (!FileUtil.isAudio(target)) {
            throw new LevenException("目标文件不是音频文件");
        }
    }

    protected void isVideo(String path, String name) throws LevenException {
        if (!FileUtil.isVideo(path)) {
            throw new LevenException(name + "不是视频文件");
        }
    }

    protected void isImage(String path, String name) throws LevenException {
        if (!FileUtil.isImage(path)) {
            throw new LevenException(name + "不是图片文件");
        }
    }

    protected void srcAndTargetIsVideo(String src, String target) throws LevenException {
        if (!FileUtil.isVideo(src)) {
            throw new LevenException("源文件不是视频文件");
        }
        if (!FileUtil.isVideo(target)) {
            throw new LevenException("目标文件不是视频文件");
        }
    }


}
