// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// the media information of a file, as ffprobe tells it in JSON (format, streams, chapters).
package com.antonkarpenko.ffmpegkit;

import org.json.JSONObject;

public class MediaInformation {
    private final JSONObject properties;

    MediaInformation(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject getAllProperties() {
        return properties;
    }
}
