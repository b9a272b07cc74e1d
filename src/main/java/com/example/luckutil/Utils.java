package com.example.luckutil;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    /**
     * The photo access the app holds: "full" (all photos), "limited" (only photos the user picked,
     * Android 14+) or "none".
     */
    public static String checkPhotoAccessStatus(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (granted(context, Manifest.permission.READ_MEDIA_IMAGES)) {
                return "full";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && granted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                return "limited";
            }
            return "none";
        }
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE) ? "full" : "none";
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The extension of the URL's path, without query or fragment; empty when the last path segment
     * has none.
     */
    public static String getFileExtensionFromUrl(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            return "";
        }
        int dot = segment.lastIndexOf('.');
        return dot < 0 ? "" : segment.substring(dot + 1);
    }

    /** The lower-case hex MD5 digest of the text's UTF-8 bytes. */
    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
