// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// the level of a log line, with FFmpeg's numbers.
package com.antonkarpenko.ffmpegkit;

public enum Level {
    AV_LOG_QUIET(-8), AV_LOG_PANIC(0), AV_LOG_FATAL(8), AV_LOG_ERROR(16), AV_LOG_WARNING(24), AV_LOG_INFO(32),
    AV_LOG_VERBOSE(40), AV_LOG_DEBUG(48), AV_LOG_TRACE(56);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The level that ffmpeg names in a line's "[level]" prefix. */
    static Level named(String name) {
        for (Level level : values()) {
            if (level.name().substring(7).equalsIgnoreCase(name)) {
                return level;
            }
        }
        return AV_LOG_INFO;
    }
}
