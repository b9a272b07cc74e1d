// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// runs ffprobe commands on worker threads.
package com.antonkarpenko.ffmpegkit;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FFprobeKit {

    public static FFprobeSession executeAsync(String command, FFprobeSessionCompleteCallback completeCallback, LogCallback logCallback) {
        FFprobeSession session = new FFprobeSession(command, logCallback);
        AbstractSession.EXECUTOR.execute(() -> {
            session.execute(null);
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }

    /** Reads the file's media information; a probe that takes longer than waitTimeout ms is cancelled. */
    public static MediaInformationSession getMediaInformationAsync(String path, MediaInformationSessionCompleteCallback completeCallback,
                                                                   LogCallback logCallback, int waitTimeout) {
        MediaInformationSession session = new MediaInformationSession(path, logCallback);
        Future<?> probe = AbstractSession.EXECUTOR.submit(() -> session.execute(null));
        AbstractSession.EXECUTOR.execute(() -> {
            try {
                probe.get(waitTimeout, TimeUnit.MILLISECONDS);
            } catch (Exception timeout) {
                session.cancel();
                try {
                    probe.get();
                } catch (Exception ignored) {
                }
            }
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }
}
