// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// an ffprobe session that reads a file's media information.
package com.antonkarpenko.ffmpegkit;

import org.json.JSONObject;

public class MediaInformationSession extends FFprobeSession {
    private MediaInformation mediaInformation;

    MediaInformationSession(String path, LogCallback logCallback) {
        super("-v error -hide_banner -print_format json -show_format -show_streams -show_chapters '"
                + path.replace("'", "'\\''") + "'", logCallback);
    }

    @Override
    void execute(StatisticsCallback statisticsCallback) {
        super.execute(statisticsCallback);
        if (getReturnCode() != null && getReturnCode().getValue() == ReturnCode.SUCCESS) {
            try {
                mediaInformation = new MediaInformation(new JSONObject(getStandardOutput()));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean isMediaInformation() {
        return true;
    }

    /** null when ffprobe could not read the file. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
