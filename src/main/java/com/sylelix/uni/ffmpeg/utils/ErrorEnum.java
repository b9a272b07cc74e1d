/*
 * Negative integer error codes; the fields are static but not final.
 */
package com.sylelix.uni.ffmpeg.utils;

public class ErrorEnum {
    // 默认异常
    public static int DEFAULT_ERROR = -1;

    // 文件读写权限异常
    public static int FILE_READ_WRITE_PERMISSION_ERROR = -100;
}
