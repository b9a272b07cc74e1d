/*
 * Trial expiry: with isTest set, isTest() throws once more than 604800 seconds (seven days) have
 * passed since the fixed start timestamp, and getRemainDay reports the whole days left.
 */
package com.sylelix.uni.ffmpeg.utils;

import java.util.Date;

public class TestUtils {
    // 是否是内测
    public static boolean isTest;

    // 测试版开始计时的时间戳(秒)
    private static final long timestamp = 1715437403L;

    // 过期时间, 一周
    private static final int outTime = 7 * 24 * 60 * 60;

    public static void isTest() throws LevenException {
        long newTimestamp = new Date().getTime() / 1000;
        if (isTest && newTimestamp - timestamp > outTime) {
            throw new LevenException("当前测试版本已过期，请购买正式版");
        }
    }

    public static int getRemainDay() {
        long newTimestamp = new Date().getTime() / 1000;
        // Three days elapsed gives (604800-259200)/86400 = 4.
        return (int) ((outTime - (newTimestamp - timestamp)) / (24 * 60 * 60));
    }
}
