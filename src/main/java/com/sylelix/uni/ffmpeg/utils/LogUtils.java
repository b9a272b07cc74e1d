/*
 * Debug logging entry point with an empty body, so calls output nothing.
 */
package com.sylelix.uni.ffmpeg.utils;

public class LogUtils {
    public static void d(String tag, String msg) {
    }
}
