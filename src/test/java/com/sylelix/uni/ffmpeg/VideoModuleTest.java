/*
 * Runs each VideoModule operation end to end under Robolectric on small generated media, then
 * checks the result with ffprobe figures such as duration, which streams are present and frame
 * size. Most tests go through the private completed helper, which appends the target and src pairs
 * to the caller's options and defaults src to v.mp4. It then hands the job and its JSON to the
 * inherited run and completed helpers. Rejected requests go through the inherited failure helper,
 * which yields the message or code. The RTMP tests play the server's side of the handshake on a
 * loopback socket and call register, start and close in that order on the PusherHelper instance.
 */
package com.sylelix.uni.ffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.ffmpeg.rtmp.PusherHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest extends FFmpegTestCase {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own module, attached
     * to the host's Robolectric activity.
     */
    private final VideoModule video = host.attach(new VideoModule());

    /** Runs the job on v.mp4 into the target; answers ffprobe's view of the target. */
    private JSONObject completed(Job job, File target, Object... options) throws Exception {
        // Copies the caller's key/value options into an array four slots longer, so the target and
        // src pairs go after them; for example ("time", "1") grows to six entries.
        Object[] all = Arrays.copyOf(options, options.length + 4);
        all[options.length] = "target";
        all[options.length + 1] = target;
        all[options.length + 2] = "src";
        // When the options already name a src, the value that follows that key is reused, so
        // hls2Video's playlist stays the source; otherwise the source is v.mp4.
        all[options.length + 3] = Arrays.asList(options).contains("src") ? options[Arrays.asList(options).indexOf("src") + 1] : media("v.mp4");
        return completed(run(job, json(all)), target);
    }

    /**
     * Width and height come from the video stream; stream answers null when there is none, so a
     * missing video stream fails here with an exception rather than an assertion message.
     */
    private static void assertSize(JSONObject probe, int width, int height) {
        assertEquals(width, stream(probe, "video").getIntValue("width"));
        assertEquals(height, stream(probe, "video").getIntValue("height"));
    }

    @Test
    public void transformVideo() throws Exception {
        JSONObject mkv = completed(video::transformVideo, out("t.mkv"));
        assertTrue(mkv.getJSONObject("format").getString("format_name").contains("matroska"));
        // v.mp4 lasts 2 s, and a change of container should keep that within 0.1 s.
        assertEquals(2, duration(mkv), 0.1);
    }

    @Test
    public void extractVideo() throws Exception {
        JSONObject mp4 = completed(video::extractVideo, out("x.mp4"));
        assertNotNull(stream(mp4, "video"));
        // v.mp4 has a sound track, so a null audio stream shows that the extraction dropped it.
        assertNull(stream(mp4, "audio"));
    }

    @Test
    public void mixAudioVideo() throws Exception {
        File target = out("m.mp4");
        // The JSON is built by hand because the sources go under videoSrc and audioSrc, and the
        // helper would add a src pair as well.
        JSONObject mixed = completed(run(video::mixAudioVideo, json("videoSrc", media("v.mp4"), "audioSrc", media("a.wav"), "target", target)), target);
        assertNotNull(stream(mixed, "video"));
        assertNotNull(stream(mixed, "audio"));
    }

    @Test
    public void cutVideo() throws Exception {
        // Starting at 1 s and taking 1 s of the 2 s clip leaves 1 s.
        assertEquals(1, duration(completed(video::cutVideo, out("c.mp4"), "startTime", 1, "duration", 1)), 0.15);
    }

    @Test
    public void concatVideo() throws Exception {
        // src defaults to v.mp4 and append is v.mp4 again, so 2 s + 2 s should give 4 s.
        assertEquals(4, duration(completed(video::concatVideo, out("cc.mp4"), "append", media("v.mp4"))), 0.15);
    }

    @Test
    public void queuedJobsKeepTheirOwnSourcesAndCaller() throws Exception {
        // Both sources have the same file name in different folders, so if the queued jobs mixed
        // up their sources, it would show as a wrong duration rather than as a missing file.
        File one = new File(out, "a/v.mp4"), two = new File(out, "b/v.mp4");
        two.getParentFile().mkdirs();
        one.getParentFile().mkdirs();
        // The first source is a new 1 s clip at v.mp4's size; the second is a copy of the 2 s
        // v.mp4, so their concat must last 3 s.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=1", "-f", "lavfi", "-i", "sine=duration=1",
                "-shortest", "-pix_fmt", "yuv420p", one.getPath());
        Files.copy(media("v.mp4").toPath(), two.toPath());
        TestHost.Callback mix = new TestHost.Callback();
        // The mix is started on its own callback and not awaited, so the concat below is submitted
        // while the mix's result is still outstanding.
        video.mixAudioVideo(JSON.parseObject(json("videoSrc", media("v.mp4"), "audioSrc", media("a.wav"), "target", out("qm.mp4"))), mix);
        assertEquals(3, duration(completed(run(video::concatVideo, json("src", one, "append", two, "target", out("qc.mp4"))), out("qc.mp4"))), 0.15);
        // The mix's payloads are read only after the concat has finished, and they must still lead
        // to the mix's own 2 s target, which shows that each job kept its caller.
        assertEquals(2, duration(completed(List.of(mix.payloads.toArray(new JSONObject[0])), out("qm.mp4"))), 0.15);
    }

    @Test
    public void screenShotAtTheSourceOrGivenSize() throws Exception {
        // With no width or height given, the shot keeps v.mp4's 160x120.
        assertSize(completed(video::screenShot, out("s.png")), 160, 120);
        assertSize(completed(video::screenShot, out("s2.png"), "width", 80, "height", 60), 80, 60);
    }

    @Test
    public void frame2Image() throws Exception {
        assertSize(completed(video::frame2Image, out("f.jpg"), "time", "1"), 160, 120);
    }

    @Test
    public void video2Image() throws Exception {
        // The target is a folder of frames, so the test counts the files in it instead of probing
        // a single file.
        completed(run(video::video2Image, json("src", media("v.mp4"), "target", out("frames"))), out("frames"));
        assertEquals(2, out("frames").list().length);
    }

    @Test
    public void waterMarkImage() throws Exception {
        // The watermark must leave the 160x120 frame size unchanged.
        assertSize(completed(video::waterMarkImage, out("w.mp4"), "water", media("w.png"), "position", 1), 160, 120);
    }

    @Test
    public void video2Gif() throws Exception {
        // A 1 s window taken from the start must give a 1 s GIF.
        JSONObject gif = completed(video::video2Gif, out("g.gif"), "startTime", 0, "duration", 1);
        assertEquals("gif", stream(gif, "video").getString("codec_name"));
        assertEquals(1, duration(gif), 0.15);
    }

    @Test
    public void image2Video() throws Exception {
        File images = out("images");
        images.mkdirs();
        // fps=1 writes numbered JPEGs from the 2 s clip into the folder that serves as the image
        // source.
        ffmpeg("-i", media("v.mp4").getPath(), "-vf", "fps=1", images + "/%d.jpg");
        File target = out("i.mp4");
        // The source is a folder, whose duration ffprobe cannot read: progress comes as failures.
        java.util.List<JSONObject> events = run(video::image2Video, json("src", images, "target", target));
        assertEquals("complete", events.get(events.size() - 1).getJSONObject("data").getString("status"));
        // The target is probed directly instead of through completed, because the progress events
        // for this job are failures.
        assertEquals(2, duration(ffmpeg.FFmpegProcess.probe(target.getPath())), 0.15);
    }

    @Test
    public void multiVideoSideBySide() throws Exception {
        // Direction 1 places the two 160x120 clips side by side, so the width doubles to 320 and
        // the height stays 120.
        assertSize(completed(video::multiVideo, out("mv.mp4"), "append", media("v.mp4"), "direction", 1), 320, 120);
    }

    @Test
    public void reverseVideo() throws Exception {
        assertEquals(2, duration(completed(video::reverseVideo, out("r.mp4"))), 0.15);
    }

    @Test
    public void denoiseVideo() throws Exception {
        assertSize(completed(video::denoiseVideo, out("d.mp4")), 160, 120);
    }

    @Test
    public void picInPicVideo() throws Exception {
        // The inset is 40x30, but the output keeps the base clip's 160x120.
        assertSize(completed(video::picInPicVideo, out("p.mp4"), "append", media("v.mp4"), "width", 40, "height", 30), 160, 120);
    }

    @Test
    public void videoScaleMultiple() throws Exception {
        // Type 1 with value 2 multiplies each side by 2: 160x120 becomes 320x240.
        assertSize(completed(video::videoScaleMultiple, out("x2.mp4"), "type", 1, "value", 2), 320, 240);
    }

    @Test
    public void videoScaleWidthHeight() throws Exception {
        assertSize(completed(video::videoScaleWidthHeight, out("wh.mp4"), "width", 80, "height", 60), 80, 60);
    }

    @Test
    public void videoSpeed() throws Exception {
        // A speed of 2.0 should halve both tracks, from 2 s to 1 s; the video and audio durations
        // are checked separately, so a track left at normal speed would fail.
        JSONObject fast = completed(video::videoSpeed, out("sp.mp4"), "speed", 2.0);
        assertEquals(1, stream(fast, "video").getDoubleValue("duration"), 0.15);
        assertEquals(1, stream(fast, "audio").getDoubleValue("duration"), 0.15);
    }

    @Test
    public void video2YuvThenYuv2H264() throws Exception {
        File yuv = out("v.yuv");
        completed(run(video::video2Yuv, json("src", media("v.mp4"), "target", yuv)), yuv);
        // Raw yuv420p takes 1.5 bytes per pixel: 160*120*3/2 = 28800 bytes a frame, times 20
        // frames (2 s at 10 fps), gives 576000 bytes.
        assertEquals(160 * 120 * 3 / 2 * 20, yuv.length());

        File h264 = out("v.h264");
        // A raw .yuv file carries no frame size, so width and height must be passed.
        java.util.List<JSONObject> events = run(video::yuv2H264, json("src", yuv, "target", h264, "width", 160, "height", 120));
        assertEquals("complete", events.get(events.size() - 1).getJSONObject("data").getString("status"));
        JSONObject stream = stream(ffmpeg.FFmpegProcess.probe(h264.getPath()), "video");
        assertEquals("h264", stream.getString("codec_name"));
        assertEquals(160, stream.getIntValue("width"));
    }

    @Test
    public void video2HLSThenHls2Video() throws Exception {
        File playlist = out("hls/v.m3u8");
        // A split time of 1 s on a 2 s clip should leave more than one entry in the folder,
        // meaning at least one segment beside the playlist.
        completed(run(video::video2HLS, json("src", media("v.mp4"), "target", playlist, "splitTime", 1)), playlist);
        assertTrue(out("hls").list().length > 1);

        // The playlist is passed as src, so the helper reuses it instead of v.mp4; the tolerance
        // here is 0.2 s.
        assertEquals(2, duration(completed(video::hls2Video, out("back.mp4"), "src", playlist)), 0.2);
    }

    @Test
    public void videoParams() throws Exception {
        assertSize(completed(video::videoParams, out("eq.mp4"), "bright", 0.2, "saturation", 0.5), 160, 120);
    }

    @Test
    public void videoRotation() throws Exception {
        // Transpose 1 turns the frame a quarter turn, so 160x120 becomes 120x160; transpose 4 is
        // refused with the module's rotation error message.
        assertSize(completed(video::videoRotation, out("rot.mp4"), "transpose", 1), 120, 160);
        assertEquals("旋转参数错误", failure(video::videoRotation, json("src", media("v.mp4"), "target", out("r.mp4"), "transpose", 4)).getString("message"));
    }

    @Test
    public void videoFlip() throws Exception {
        // Type 2 keeps the 160x120 size; type 3 is refused with the flip error message.
        assertSize(completed(video::videoFlip, out("flip.mp4"), "type", 2), 160, 120);
        assertEquals("翻转参数错误", failure(video::videoFlip, json("src", media("v.mp4"), "target", out("f.mp4"), "type", 3)).getString("message"));
    }

    @Test
    public void videoInfo() throws Exception {
        // videoInfo answers in its first event, and reports duration in milliseconds: the 2 s clip
        // gives 2000.
        JSONObject data = run(video::videoInfo, json("src", media("v.mp4"))).get(0).getJSONObject("data");
        assertEquals(2000, data.getIntValue("duration"));
        assertEquals(160, data.getIntValue("width"));
        assertEquals(120, data.getIntValue("height"));
        assertEquals(10, data.getIntValue("fps"));
        // v.mp4's sound track is mono at 44100 Hz.
        assertEquals(44100, data.getIntValue("sampleRate"));
        assertEquals(1, data.getIntValue("channels"));
    }

    @Test
    public void compress() throws Exception {
        // size is a width/height int array; an fps of 5 halves v.mp4's 10 fps, which ffprobe
        // reports as the ratio "5/1".
        JSONObject small = completed(video::compress, out("small.mp4"), "fps", 5, "size", new int[]{80, 60});
        assertSize(small, 80, 60);
        assertEquals("5/1", stream(small, "video").getString("avg_frame_rate"));
    }

    @Test
    public void theOptionsAreCheckedBeforeAnythingRuns() throws Exception {
        String mp4 = media("v.mp4").getPath();
        // Each request lacks or breaks one thing: the source, the target, an existing source, a
        // different extension (a.MP4 is refused too, so case is ignored), and a video target.
        assertEquals("源文件路径不能为空", failure(video::transformVideo, json("target", out("a.mkv"))).getString("message"));
        assertEquals("目标文件路径不能为空", failure(video::transformVideo, json("src", mp4)).getString("message"));
        assertEquals("源文件不存在", failure(video::transformVideo, json("src", "/nope.mp4", "target", out("a.mkv"))).getString("message"));
        assertEquals("扩展名一样无需转换", failure(video::transformVideo, json("src", mp4, "target", out("a.MP4"))).getString("message"));
        assertEquals("目标文件不是视频文件", failure(video::transformVideo, json("src", mp4, "target", out("a.wav"))).getString("message"));
        // With the module's permissions denied in the shadow application, the same valid request
        // fails with code -100 instead.
        shadowOf(host.activity.getApplication()).denyPermissions(BaseModule.permissions);
        assertEquals(-100, failure(video::transformVideo, json("src", mp4, "target", out("a.mkv"))).getIntValue("code"));
    }

    @Test
    public void rtmpRegisterStartAndCloseTheServersPush() throws Exception {
        // Port 0 picks a free port, and the socket listens on loopback; it takes the registration
        // connection first and ffmpeg's push connection second.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // Runs on another thread and completes with the first byte read on the second
            // connection, or -1 on any exception.
            CompletableFuture<Integer> pushFirstByte = CompletableFuture.supplyAsync(() -> {
                try (Socket registration = server.accept()) {
                    // The registration's RTMP handshake: C0 and C1 in; S0 (C0's version), S1 and S2 (C1 echoed) out; C2 in.
                    DataInputStream in = new DataInputStream(registration.getInputStream());
                    // 1537 bytes: the one-byte C0 plus the 1536-byte C1.
                    byte[] c0c1 = new byte[1537];
                    in.readFully(c0c1);
                    registration.getOutputStream().write(c0c1);
                    registration.getOutputStream().write(c0c1, 1, 1536);
                    // C2 is read and discarded, which completes the registration's handshake
                    // before the push connection is accepted.
                    in.readFully(new byte[1536]);
                    try (Socket push = server.accept()) {
                        return push.getInputStream().read();
                    }
                } catch (Exception e) {
                    return -1;
                }
            });
            TestHost.Callback events = new TestHost.Callback();
            // The URL points at the loopback server's chosen port.
            video.rtmpRegister(JSONObject.parseObject(json("url", "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/test")), events);
            assertEquals("onConnecting", ((JSONObject) events.next(1)).getJSONObject("data").getString("status"));
            // Advances the main looper's clock by 2 s so that delayed main-thread work runs before
            // onConnect is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("onConnect", ((JSONObject) events.next(1)).getJSONObject("data").getString("status"));

            // rtmpStart gets a callback that is never read; the onPusher progress arrives on the
            // registration's callback.
            video.rtmpStart(JSONObject.parseObject(json("path", media("v.mp4"))), new TestHost.Callback());
            assertEquals("onPusher", ((JSONObject) events.next(5)).getJSONObject("data").getString("status"));
            // ffmpeg opens its own connection to the URL and starts the RTMP handshake: version 3.
            assertEquals(3, (int) pushFirstByte.get(10, TimeUnit.SECONDS));

            TestHost.Callback close = new TestHost.Callback();
            video.rtmpClose(close);
            // Code 0 is close's own answer, while onStop comes on the registration's callback.
            assertEquals(0, ((JSONObject) close.next(1)).getIntValue("code"));
            assertEquals("onStop", ((JSONObject) events.next(1)).getJSONObject("data").getString("status"));
            assertFalse(PusherHelper.getInstance().isConnected());
        } finally {
            // Closes the instance even after a failed assertion, so no later test finds a
            // connected pusher.
            PusherHelper.getInstance().close();
        }
    }

    @Test
    public void rtmpStartAndCloseNeedTheirStepBefore() throws Exception {
        // Start before any register fails with the register-first message; close with no push
        // answers through its own callback rather than through failure.
        assertEquals("请先注册推流服务", failure(video::rtmpStart, json("path", media("v.mp4"))).getString("message"));
        TestHost.Callback close = new TestHost.Callback();
        video.rtmpClose(close);
        assertEquals("暂未开启推流", ((JSONObject) close.next(1)).getString("message"));
    }
}
