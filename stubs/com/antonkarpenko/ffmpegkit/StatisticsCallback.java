// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit (an Android JNI build): a callback interface.
package com.antonkarpenko.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
