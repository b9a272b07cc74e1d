// Stand-in for the FFmpeg library com.coder.ffmpeg (an Android JNI build): each builder answers the
// argument array of an ffmpeg command for its job, which FFmpegCommand runs with Debian's ffmpeg.
package com.coder.ffmpeg.utils;

import java.util.ArrayList;
import java.util.List;

import ffmpeg.FFmpegProcess;

public class FFmpegUtils {
    /** Keeps a picture's size even, as H.264 needs. */
    private static final String EVEN = "scale=trunc(iw/2)*2:trunc(ih/2)*2";

    private static String[] ffmpeg(String... args) {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        System.arraycopy(args, 0, cmd, 2, args.length);
        return cmd;
    }

    /** An ffmpeg command line, with or without the leading "ffmpeg", split as a shell does. */
    public static String[] customCommand(String command) {
        List<String> words = new ArrayList<>(FFmpegProcess.split(command));
        if (words.isEmpty() || !words.get(0).equals("ffmpeg")) {
            words.add(0, "ffmpeg");
        }
        return words.toArray(new String[0]);
    }

    public static String[] transformAudio(String src, String target) {
        return ffmpeg("-i", src, target);
    }

    /** Cuts duration seconds from startTime seconds on. */
    public static String[] cutAudio(String src, int startTime, int duration, String target) {
        return ffmpeg("-i", src, "-ss", String.valueOf(startTime), "-t", String.valueOf(duration), target);
    }

    /** Cuts from startTime to endTime, each in seconds or as hh:mm:ss. */
    public static String[] cutAudio(String src, String startTime, String endTime, String target) {
        return ffmpeg("-i", src, "-ss", startTime, "-to", endTime, target);
    }

    public static String[] concatAudio(String src, String append, String target) {
        return ffmpeg("-i", src, "-i", append, "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", target);
    }

    public static String[] mixAudio(String src, String mix, String target) {
        return ffmpeg("-i", src, "-i", mix, "-filter_complex", "amix=inputs=2:duration=longest", target);
    }

    /** Changes the volume by the given decibels. */
    public static String[] changeVolume(String src, int volume, String target) {
        return ffmpeg("-i", src, "-af", "volume=" + volume + "dB", target);
    }

    /** Multiplies the volume by the given factor. */
    public static String[] changeVolume(String src, float volume, String target) {
        return ffmpeg("-i", src, "-af", "volume=" + volume, target);
    }

    public static String[] extractAudio(String src, String target) {
        return ffmpeg("-i", src, "-vn", target);
    }

    /** Decodes to raw 16-bit little-endian PCM. */
    public static String[] decodeAudio(String src, String target, int sampleRate, int channel) {
        return ffmpeg("-i", src, "-f", "s16le", "-acodec", "pcm_s16le", "-ar", String.valueOf(sampleRate),
                "-ac", String.valueOf(channel), target);
    }

    /** Encodes raw 16-bit little-endian PCM. */
    public static String[] encodeAudio(String src, String target, int sampleRate, int channel) {
        return ffmpeg("-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channel), "-i", src, target);
    }

    public static String[] audioFadeIn(String src, String target, int start, int duration) {
        return ffmpeg("-i", src, "-af", "afade=t=in:st=" + start + ":d=" + duration, target);
    }

    public static String[] audioFadeOut(String src, String target, int start, int duration) {
        return ffmpeg("-i", src, "-af", "afade=t=out:st=" + start + ":d=" + duration, target);
    }

    /** AMR-NB, 8 kHz mono. */
    public static String[] audio2Amr(String src, String target) {
        return ffmpeg("-i", src, "-ar", "8000", "-ac", "1", "-c:a", "libopencore_amrnb", "-b:a", "12.2k", target);
    }

    public static String[] transformVideo(String src, String target) {
        return ffmpeg("-i", src, "-vf", EVEN, target);
    }

    /** The video alone, without its sound. */
    public static String[] extractVideo(String src, String target) {
        return ffmpeg("-i", src, "-an", "-c:v", "copy", target);
    }

    /** The video's picture with the audio file's sound, as long as the shorter. */
    public static String[] mixAudioVideo(String videoSrc, String audioSrc, String target) {
        return ffmpeg("-i", videoSrc, "-i", audioSrc, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest", target);
    }

    public static String[] cutVideo(String src, int startTime, int duration, String target) {
        return ffmpeg("-i", src, "-ss", String.valueOf(startTime), "-t", String.valueOf(duration), target);
    }

    /** Joins the videos named in an ffmpeg concat list file. */
    public static String[] concatVideo(String listFile, String target) {
        return ffmpeg("-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", target);
    }

    /** The first frame as an image. */
    public static String[] screenShot(String src, String target) {
        return ffmpeg("-i", src, "-frames:v", "1", target);
    }

    /** The first frame as an image of the given size, "width*height". */
    public static String[] screenShot(String src, String size, String target) {
        return ffmpeg("-i", src, "-frames:v", "1", "-s", size.replace('*', 'x'), target);
    }

    /** The frame at the given time, in seconds or as hh:mm:ss. */
    public static String[] frame2Image(String src, String target, String time) {
        return ffmpeg("-ss", time, "-i", src, "-frames:v", "1", target);
    }

    /** One image a second, numbered from 1, into the target folder. */
    public static String[] video2Image(String src, String targetDir, String format) {
        return ffmpeg("-i", src, "-vf", "fps=1", targetDir + "/%d." + format);
    }

    /**
     * Lays the image over the video, padding pixels from the corner that position names: 1 top left,
     * 2 top right, 3 bottom left, any other bottom right.
     */
    public static String[] addImageWaterMark(String src, String water, int position, String target, int padding) {
        String x = position == 1 || position == 3 ? String.valueOf(padding) : "W-w-" + padding;
        String y = position == 1 || position == 2 ? String.valueOf(padding) : "H-h-" + padding;
        return ffmpeg("-i", src, "-i", water, "-filter_complex", "overlay=" + x + ":" + y, target);
    }

    public static String[] video2Gif(String src, int startTime, int duration, String target) {
        return ffmpeg("-ss", String.valueOf(startTime), "-t", String.valueOf(duration), "-i", src, target);
    }

    /** One image a second, the folder's images of that format in name order. */
    public static String[] image2Video(String srcDir, String format, String target) {
        return ffmpeg("-framerate", "1", "-pattern_type", "glob", "-i", srcDir + "/*." + format,
                "-vf", EVEN, "-pix_fmt", "yuv420p", target);
    }

    /** Both videos in one picture: side by side when direction is 1, else one above the other. */
    public static String[] multiVideo(String src, String append, String target, int direction) {
        String layout = direction == 1
                ? "[1:v][0:v]scale2ref=w=-2:h=ih[b][a];[a][b]hstack"
                : "[1:v][0:v]scale2ref=w=iw:h=-2[b][a];[a][b]vstack";
        return ffmpeg("-i", src, "-i", append, "-filter_complex", layout + "," + EVEN, target);
    }

    public static String[] reverseVideo(String src, String target) {
        return ffmpeg("-i", src, "-vf", "reverse", "-af", "areverse", target);
    }

    public static String[] denoiseVideo(String src, String target) {
        return ffmpeg("-i", src, "-vf", "hqdn3d", target);
    }

    /** The second video, scaled to width x height, inside the first at the corner that position names (as for the watermark). */
    public static String[] picInPicVideo(String src, String append, int width, int height, int position, String target) {
        String x = position == 1 || position == 3 ? "0" : "W-w";
        String y = position == 1 || position == 2 ? "0" : "H-h";
        return ffmpeg("-i", src, "-i", append, "-filter_complex",
                "[1:v]scale=" + width + ":" + height + "[pip];[0:v][pip]overlay=" + x + ":" + y, target);
    }

    /** Scales the picture up value times when type is 1, else down value times. */
    public static String[] videoScale(String src, int type, int value, String target) {
        String factor = type == 1 ? "*" + value : "/" + value;
        return ffmpeg("-i", src, "-vf", "scale=trunc(iw" + factor + "/2)*2:trunc(ih" + factor + "/2)*2", target);
    }

    public static String[] videoScaleWithAndHeight(String src, String target, int width, int height) {
        return ffmpeg("-i", src, "-vf", "scale=" + width + ":" + height, target);
    }

    /** Plays picture and sound speed times as fast. */
    public static String[] videoSpeed(String src, String target, double speed) {
        return ffmpeg("-i", src, "-vf", "setpts=PTS/" + speed, "-fps_mode", "passthrough", "-af", "atempo=" + speed, target);
    }

    /** Raw YUV 4:2:0 frames. */
    public static String[] decode2YUV(String src, String target) {
        return ffmpeg("-i", src, "-pix_fmt", "yuv420p", "-f", "rawvideo", target);
    }

    /** Encodes raw YUV 4:2:0 frames of the given size as an H.264 stream. */
    public static String[] yuv2H264(String src, String target, int width, int height) {
        return ffmpeg("-f", "rawvideo", "-pix_fmt", "yuv420p", "-s", width + "x" + height, "-i", src,
                "-c:v", "libx264", "-f", "h264", target);
    }

    /** An HLS playlist with segments of splitTime seconds beside it: a key frame starts every splitTime seconds. */
    public static String[] video2HLS(String src, String target, int splitTime) {
        return ffmpeg("-i", src, "-c:v", "libx264", "-force_key_frames", "expr:gte(t,n_forced*" + splitTime + ")",
                "-c:a", "aac", "-f", "hls", "-hls_time", String.valueOf(splitTime), "-hls_list_size", "0", target);
    }

    public static String[] hls2Video(String src, String target) {
        return ffmpeg("-i", src, "-c", "copy", target);
    }

    /** Brightness and contrast as offsets (0 keeps them), saturation as a factor (1 keeps it). */
    public static String[] videoParams(String src, String target, float bright, float contrast, float saturation) {
        return ffmpeg("-i", src, "-vf", "eq=brightness=" + bright + ":contrast=" + (1 + contrast) + ":saturation=" + saturation, target);
    }

    /** ffmpeg's transpose: 0 quarter turn left and flipped, 1 right, 2 left, 3 right and flipped. */
    public static String[] videoRotation(String src, String target, int transpose) {
        return ffmpeg("-i", src, "-vf", "transpose=" + transpose, target);
    }

    /** Mirrors left to right when type is 1, else top to bottom. */
    public static String[] videoFlip(String src, String target, int type) {
        return ffmpeg("-i", src, "-vf", type == 1 ? "hflip" : "vflip", target);
    }

    /** H.264 at the given frame rate and size, rate being the constant rate factor (higher is smaller). */
    public static String[] videoCompress(String src, String target, int fps, int rate, int width, int height) {
        return ffmpeg("-i", src, "-r", String.valueOf(fps), "-s", width + "x" + height, "-c:v", "libx264",
                "-crf", String.valueOf(rate), target);
    }

    /** Pushes the file in real time to the RTMP server. */
    public static String[] rtmp(String path, String url) {
        return ffmpeg("-re", "-i", path, "-c:v", "libx264", "-c:a", "aac", "-f", "flv", url);
    }
}
