package com.sylelix.uni.ffmpeg.utils;

/**
 * A failure to answer the caller with: its message and its code, ErrorEnum.DEFAULT_ERROR unless one
 * is given.
 */
public class LevenException extends Exception {
    private final int code;

    public LevenException(String message) {
        this(ErrorEnum.DEFAULT_ERROR, message);
    }

    public LevenException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
