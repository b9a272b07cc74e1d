// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// a session of ffmpeg.
package com.antonkarpenko.ffmpegkit;

public class FFmpegSession extends AbstractSession {
    FFmpegSession(String command, LogCallback logCallback) {
        super("ffmpeg", command, logCallback);
    }
}
