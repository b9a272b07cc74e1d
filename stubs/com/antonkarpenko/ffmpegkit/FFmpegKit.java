// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// runs ffmpeg commands on worker threads and keeps their sessions.
package com.antonkarpenko.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {
    private static final List<FFmpegSession> SESSIONS = new ArrayList<>();

    /** Starts the command (ffmpeg's arguments, split as a shell does); the callbacks come on a worker thread. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(command, logCallback);
        synchronized (SESSIONS) {
            SESSIONS.add(session);
        }
        session.executeAsync(statisticsCallback, () -> {
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }

    /** Cancels every FFmpeg session that has not ended. */
    public static void cancel() {
        for (FFmpegSession session : listSessions()) {
            session.cancel();
        }
    }

    public static void cancel(long sessionId) {
        for (FFmpegSession session : listSessions()) {
            if (session.getSessionId() == sessionId) {
                session.cancel();
            }
        }
    }

    /** Every FFmpeg session started, oldest first. */
    public static List<FFmpegSession> listSessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }
}
