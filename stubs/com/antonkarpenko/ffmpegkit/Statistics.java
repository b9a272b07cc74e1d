// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// one progress report of an FFmpeg session, read from ffmpeg's own report.
package com.antonkarpenko.ffmpegkit;

import java.util.Map;

public class Statistics {
    private final long sessionId;
    private final int videoFrameNumber;
    private final float videoFps;
    private final float videoQuality;
    private final long size;
    private final double time;
    private final double bitrate;
    private final double speed;

    Statistics(long sessionId, Map<String, String> report) {
        this.sessionId = sessionId;
        videoFrameNumber = (int) number(report.get("frame"), "");
        videoFps = (float) number(report.get("fps"), "");
        videoQuality = (float) number(report.get("stream_0_0_q"), "");
        size = (long) number(report.get("total_size"), "");
        time = number(report.get("out_time_us"), "") / 1000;
        bitrate = number(report.get("bitrate"), "kbits/s");
        speed = number(report.get("speed"), "x");
    }

    /** The report's figure without its unit; 0 when it is missing or N/A. */
    private static double number(String text, String unit) {
        try {
            return Double.parseDouble(text.replace(unit, "").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public float getVideoFps() {
        return videoFps;
    }

    public float getVideoQuality() {
        return videoQuality;
    }

    public long getSize() {
        return size;
    }

    /** The output's time in milliseconds. */
    public double getTime() {
        return time;
    }

    /** In kbit/s. */
    public double getBitrate() {
        return bitrate;
    }

    public double getSpeed() {
        return speed;
    }
}
