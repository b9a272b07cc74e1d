// Stand-in for the FFmpeg library com.coder.ffmpeg, an Android JNI build that cannot load on the JVM: it runs
// each command with Debian's ffmpeg and reads media information with ffprobe (see ffmpeg.FFmpegProcess).
package com.coder.ffmpeg.jni;

import com.alibaba.fastjson.JSONObject;
import com.coder.ffmpeg.call.IFFmpegCallBack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ffmpeg.FFmpegProcess;

public class FFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern PCM_OUTPUT = Pattern.compile("Audio: pcm_s16le, (\\d+) Hz, (\\w+)");
    private static final Set<FFmpegProcess> RUNNING = ConcurrentHashMap.newKeySet();

    /** Runs the command and waits for it; answers ffmpeg's exit code. */
    public static int runCmd(String[] cmd) {
        return runCmd(cmd, null);
    }

    public static int runCmd(String[] cmd, IFFmpegCallBack callBack) {
        // Debian's ffmpeg has no AMR-NB encoder: with the command's own options, ffmpeg writes raw 16-bit PCM
        // instead, which GStreamer's amrnbenc (package gstreamer1.0-plugins-ugly) then encodes into the target.
        String amrTarget = null;
        int amr = Arrays.asList(cmd).indexOf("libopencore_amrnb");
        if (amr > 0) {
            amrTarget = cmd[cmd.length - 1];
            cmd = Arrays.copyOf(cmd, cmd.length + 2);
            cmd[amr] = "pcm_s16le";
            cmd[cmd.length - 3] = "-f";
            cmd[cmd.length - 2] = "s16le";
            cmd[cmd.length - 1] = amrTarget + ".pcm";
        }
        if (callBack != null) {
            callBack.onStart();
        }
        long[] durationUs = {0};
        // The PCM's sample rate and channels, as ffmpeg's log tells them for the output (8000 Hz mono when it does not).
        String[] pcmFormat = {"8000", "mono"};
        boolean[] inOutput = {false};
        Deque<String> lastLines = new ArrayDeque<>();
        FFmpegProcess.Listener listener = new FFmpegProcess.Listener() {
            @Override
            public void onLog(String line) {
                Matcher pcm = PCM_OUTPUT.matcher(line);
                if (line.startsWith("Output #0")) {
                    inOutput[0] = true;
                } else if (inOutput[0] && pcm.find()) {
                    pcmFormat[0] = pcm.group(1);
                    pcmFormat[1] = pcm.group(2);
                }
                Matcher duration = DURATION.matcher(line);
                if (durationUs[0] == 0 && duration.find()) {
                    durationUs[0] = (long) ((Integer.parseInt(duration.group(1)) * 3600
                            + Integer.parseInt(duration.group(2)) * 60 + Double.parseDouble(duration.group(3))) * 1_000_000);
                }
                synchronized (lastLines) {
                    lastLines.addLast(line);
                    if (lastLines.size() > 3) {
                        lastLines.removeFirst();
                    }
                }
            }

            @Override
            public void onProgress(Map<String, String> report) {
                String time = report.get("out_time_us");
                if (callBack == null || time == null || !time.matches("\\d+")) {
                    return;
                }
                long us = Long.parseLong(time);
                int percent = durationUs[0] > 0 ? (int) Math.min(100, us * 100 / durationUs[0]) : 0;
                callBack.onProgress(percent, us);
            }
        };
        int code;
        FFmpegProcess process = null;
        try {
            process = FFmpegProcess.start(Arrays.asList(cmd), listener);
            RUNNING.add(process);
            code = process.waitFor();
            if (code == 0 && amrTarget != null) {
                code = encodeAmrNb(amrTarget + ".pcm", amrTarget, pcmFormat[0], "mono".equals(pcmFormat[1]) ? 1 : 2, lastLines);
            }
        } catch (Exception e) {
            lastLines.add(String.valueOf(e.getMessage()));
            code = -1;
        } finally {
            if (process != null) {
                RUNNING.remove(process);
            }
        }
        if (callBack != null) {
            if (process != null && process.isCancelled()) {
                callBack.onCancel();
            } else if (code == 0) {
                callBack.onComplete();
            } else {
                callBack.onError(code, String.join("\n", lastLines));
            }
        }
        return code;
    }

    /** Encodes raw 16-bit PCM as an AMR-NB file, then deletes the PCM; the encoder takes 8000 Hz mono alone. */
    private static int encodeAmrNb(String pcm, String target, String sampleRate, int channels, Deque<String> lastLines) throws Exception {
        Files.write(Paths.get(target), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        Process gst = new ProcessBuilder("gst-launch-1.0", "-q", "filesrc", "location=" + pcm, "!", "rawaudioparse",
                "use-sink-caps=false", "format=pcm", "pcm-format=s16le", "sample-rate=" + sampleRate, "num-channels=" + channels, "!",
                "amrnbenc", "!", "fdsink", "fd=1")
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(target))).start();
        int code = gst.waitFor();
        lastLines.add(new String(gst.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
        new File(pcm).delete();
        return code;
    }

    /** Stops every running command. */
    public static void cancel() {
        for (FFmpegProcess process : RUNNING) {
            process.cancel();
        }
    }

    /**
     * One figure of the media file: 0 duration in microseconds, 1 width, 2 height, 3 video bit rate, 4 fps,
     * 5 channels, 6 sample rate, 7 audio bit rate; 0 when the file lacks it, null when ffprobe cannot read
     * the file.
     */
    public static Integer getMediaInfo(String path, int type) {
        JSONObject info = FFmpegProcess.probe(path);
        if (info == null) {
            return null;
        }
        JSONObject format = info.getJSONObject("format");
        JSONObject video = stream(info, "video");
        JSONObject audio = stream(info, "audio");
        switch (type) {
            case 0:
                return (int) (format.getDoubleValue("duration") * 1_000_000);
            case 1:
                return video.getIntValue("width");
            case 2:
                return video.getIntValue("height");
            case 3:
                return video.containsKey("bit_rate") ? video.getIntValue("bit_rate") : format.getIntValue("bit_rate");
            case 4:
                String[] rate = video.getString("avg_frame_rate") == null ? new String[]{"0"} : video.getString("avg_frame_rate").split("/");
                double fps = Double.parseDouble(rate[0]) / (rate.length > 1 ? Double.parseDouble(rate[1]) : 1);
                return Double.isFinite(fps) ? (int) Math.round(fps) : 0;
            case 5:
                return audio.getIntValue("channels");
            case 6:
                return audio.getIntValue("sample_rate");
            case 7:
                return audio.getIntValue("bit_rate");
            default:
                return 0;
        }
    }

    private static JSONObject stream(JSONObject info, String codecType) {
        List<JSONObject> streams = info.getJSONArray("streams") == null ? List.of()
                : info.getJSONArray("streams").toJavaList(JSONObject.class);
        return streams.stream().filter(s -> codecType.equals(s.getString("codec_type"))).findFirst().orElse(new JSONObject());
    }
}
