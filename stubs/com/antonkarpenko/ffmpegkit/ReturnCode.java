// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// a session's return code, the tool's exit code: 0 success, 255 cancelled.
package com.antonkarpenko.ffmpegkit;

public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
