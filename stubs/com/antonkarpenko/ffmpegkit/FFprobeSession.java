// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// a session of ffprobe.
package com.antonkarpenko.ffmpegkit;

public class FFprobeSession extends AbstractSession {
    FFprobeSession(String command, LogCallback logCallback) {
        super("ffprobe", command, logCallback);
    }

    public boolean isMediaInformation() {
        return false;
    }
}
