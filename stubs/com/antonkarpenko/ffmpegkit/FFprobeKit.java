// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// runs ffprobe commands on worker threads.
package com.antonkarpenko.ffmpegkit;

public class FFprobeKit {

    public static FFprobeSession executeAsync(String command, FFprobeSessionCompleteCallback completeCallback, LogCallback logCallback) {
        FFprobeSession session = new FFprobeSession(command, logCallback);
        session.executeAsync(null, () -> {
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }

    /**
     * Reads the file's media information. waitTimeout is how long to wait for the session's logs after ffprobe
     * ends; this stand-in has them all by then.
     */
    public static MediaInformationSession getMediaInformationAsync(String path, MediaInformationSessionCompleteCallback completeCallback,
                                                                   LogCallback logCallback, int waitTimeout) {
        MediaInformationSession session = new MediaInformationSession(path, logCallback);
        session.executeAsync(null, () -> {
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }
}
