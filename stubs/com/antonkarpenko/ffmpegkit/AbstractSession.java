// Stand-in for the FFmpeg library com.antonkarpenko.ffmpegkit, an Android JNI build that cannot load on the JVM:
// one run of Debian's ffmpeg or ffprobe (see ffmpeg.FFmpegProcess), with its logs, return code and times.
package com.antonkarpenko.ffmpegkit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ffmpeg.FFmpegProcess;

public abstract class AbstractSession {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicLong IDS = new AtomicLong();
    /** A log line of ffmpeg with its level flag: the contexts ("[libx264 @ 0x...] "), "[level] ", the message. */
    private static final Pattern LEVEL = Pattern.compile("^((?:\\[[^\\]]* @ [^\\]]*\\] )*)\\[(\\w+)\\] (.*)$");

    private final long sessionId = IDS.incrementAndGet();
    private final String tool;
    private final String[] arguments;
    private final LogCallback logCallback;
    private final Date createTime = new Date();
    private volatile Date endTime;
    private final StringBuffer logs = new StringBuffer();
    private volatile String stdout = "";
    private volatile ReturnCode returnCode;
    private volatile SessionState state = SessionState.CREATED;
    private volatile String failStackTrace;
    private volatile FFmpegProcess process;
    private volatile boolean cancelled;

    AbstractSession(String tool, String command, LogCallback logCallback) {
        this.tool = tool;
        this.arguments = FFmpegProcess.split(command).toArray(new String[0]);
        this.logCallback = logCallback;
    }

    /**
     * Runs the tool and waits for it. Its log lines carry their level: "-loglevel level+info", or the command's
     * own -v/-loglevel with the level flag added.
     */
    void execute(StatisticsCallback statisticsCallback) {
        state = SessionState.RUNNING;
        List<String> command = new ArrayList<>(List.of(tool));
        command.addAll(List.of(arguments));
        int logLevel = Math.max(command.indexOf("-v"), command.indexOf("-loglevel"));
        if (logLevel < 0) {
            command.addAll(1, List.of("-loglevel", "level+info"));
        } else if (logLevel + 1 < command.size() && !command.get(logLevel + 1).contains("level")) {
            command.set(logLevel + 1, "level+" + command.get(logLevel + 1));
        }
        try {
            synchronized (this) {
                if (cancelled) {
                    throw new InterruptedException("cancelled");
                }
                process = FFmpegProcess.start(command, new FFmpegProcess.Listener() {
                    @Override
                    public void onLog(String line) {
                        Matcher prefix = LEVEL.matcher(line);
                        Level level = prefix.matches() ? Level.named(prefix.group(2)) : Level.AV_LOG_INFO;
                        String message = (prefix.matches() ? prefix.group(1) + prefix.group(3) : line) + "\n";
                        logs.append(message);
                        if (logCallback != null) {
                            logCallback.apply(new Log(sessionId, level, message));
                        }
                    }

                    @Override
                    public void onProgress(Map<String, String> report) {
                        if (statisticsCallback != null) {
                            statisticsCallback.apply(new Statistics(sessionId, report));
                        }
                    }
                });
            }
            int code = process.waitFor();
            stdout = process.getOutput();
            returnCode = new ReturnCode(process.isCancelled() ? ReturnCode.CANCEL : code);
        } catch (Exception e) {
            if (cancelled) {
                returnCode = new ReturnCode(ReturnCode.CANCEL);
            } else {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failStackTrace = trace.toString();
            }
        }
        endTime = new Date();
        // A session that ran to its end is completed, whatever its return code; only one whose execution threw failed.
        state = failStackTrace == null ? SessionState.COMPLETED : SessionState.FAILED;
    }

    /** Runs the session on a worker thread, then whenDone. */
    void executeAsync(StatisticsCallback statisticsCallback, Runnable whenDone) {
        EXECUTOR.execute(() -> {
            execute(statisticsCallback);
            whenDone.run();
        });
    }

    /** Stops the tool if it runs; a session that has not started yet will not. */
    public synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.cancel();
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getCommand() {
        return String.join(" ", arguments);
    }

    public SessionState getState() {
        return state;
    }

    /** The tool's exit code once the session has completed; null before that, and when it failed. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Everything the tool printed: its log, then its standard output. */
    public String getOutput() {
        return logs + stdout;
    }

    String getStandardOutput() {
        return stdout;
    }

    public String getAllLogsAsString() {
        return logs.toString();
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /** The end; null while the session has not ended. */
    public Date getEndTime() {
        return endTime;
    }

    /** Milliseconds from creation to the end; 0 while running. */
    public long getDuration() {
        return endTime == null ? 0 : endTime.getTime() - createTime.getTime();
    }
}
