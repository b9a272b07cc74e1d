/*
 * Runs each audio operation of AudioModule end to end with the real ffmpeg on small media, then
 * inspects the output with ffprobe or with ffmpeg's volumedetect. Jobs go through the base class's
 * run, which collects the payloads once the module's worker has caught up. completed checks the
 * start, running and complete sequence and returns the probe of the target. The failure cases
 * check the single error payload sent when options, files or storage permission are rejected
 * before ffmpeg starts.
 */
package com.sylelix.uni.ffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AudioModuleTest extends FFmpegTestCase {
    private final AudioModule audio = host.attach(new AudioModule());

    /**
     * Puts target ahead of the option pairs, so each call names its output once. For example,
     * completed(job, out(x), src, y) becomes the options target x, src y, and that same file is
     * then checked as the path of the complete event.
     */
    private JSONObject completed(Job job, File target, Object... options) throws Exception {
        Object[] all = new Object[options.length + 2];
        all[0] = "target";
        all[1] = target;
        System.arraycopy(options, 0, all, 2, options.length);
        return completed(run(job, json(all)), target);
    }

    @Test
    public void transformAudio() throws Exception {
        // a.wav lasts 2 s (audioInfo reports 2000 ms), so the mp3 should also be about 2 s.
        JSONObject mp3 = completed(audio::transformAudio, out("a.mp3"), "src", media("a.wav"));
        assertEquals("mp3", stream(mp3, "audio").getString("codec_name"));
        assertEquals(2, duration(mp3), 0.1);
    }

    @Test
    public void queuedOperationsEachAnswerTheirOwnCaller() throws Exception {
        TestHost.Callback first = new TestHost.Callback();
        // The first job is only started, with its own callback. The second is run to completion,
        // and by then the first job's payloads have all arrived on the first callback, which is
        // then checked as a finished job.
        audio.transformAudio(JSON.parseObject(json("src", media("a.wav"), "target", out("q1.mp3"))), first);
        completed(run(audio::transformAudio, json("src", media("a.wav"), "target", out("q2.mp3"))), out("q2.mp3"));
        completed(List.of(first.payloads.toArray(new JSONObject[0])), out("q1.mp3"));
    }

    @Test
    public void cutAudioByDurationOrByEndTime() throws Exception {
        // Type 1 cuts by duration, so start 0 with 1 s gives 1 s. Type 2 cuts between two times,
        // given here as strings, so 1 to 1.5 gives 0.5 s.
        assertEquals(1, duration(completed(audio::cutAudio, out("d.wav"), "src", media("a.wav"), "type", 1,
                "startTime", 0, "duration", 1)), 0.05);
        assertEquals(0.5, duration(completed(audio::cutAudio, out("e.wav"), "src", media("a.wav"), "type", 2,
                "startTime", "1", "endTime", "1.5")), 0.05);
    }

    @Test
    public void concatAudio() throws Exception {
        // Appending the 2 s clip to itself gives 4 s.
        assertEquals(4, duration(completed(audio::concatAudio, out("c.wav"), "src", media("a.wav"), "append", media("a.wav"))), 0.05);
    }

    @Test
    public void mixAudio() throws Exception {
        JSONObject mixed = completed(audio::mixAudio, out("m.wav"), "src", media("a.wav"), "mix", media("a.wav"));
        // Mixing two 2 s inputs keeps the 2 s length instead of adding the two lengths.
        assertEquals(2, duration(mixed), 0.05);
    }

    @Test
    public void changeVolumeByDecibelsOrByFactor() throws Exception {
        // Type 1 adds value in decibels, so 6 gives +6 dB. Type 2 multiplies by value, and 0.5 is
        // about -6 dB because 20·log10(0.5) ≈ -6.02.
        double before = meanVolume(media("a.wav"));
        assertEquals(before + 6, meanVolume(wavOf(completed(audio::changeVolume,
                out("up.wav"), "src", media("a.wav"), "type", 1, "value", 6))), 0.5);
        assertEquals(before - 6, meanVolume(wavOf(completed(audio::changeVolume,
                out("down.wav"), "src", media("a.wav"), "type", 2, "value", 0.5))), 0.5);
    }

    private static File wavOf(JSONObject probe) {
        // The filename in the probe's format is the path that ffprobe read, here the target.
        return new File(probe.getJSONObject("format").getString("filename"));
    }

    /** The mean volume in dB, by ffmpeg's volumedetect. */
    private static double meanVolume(File file) throws Exception {
        // ffmpeg writes the volumedetect report to stderr, so merging the two streams lets one
        // read collect it. ffmpeg must be on the PATH.
        Process p = new ProcessBuilder("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the process from stalling on a full pipe.
        String log = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        int at = log.indexOf("mean_volume: ");
        // 13 is the length of "mean_volume: " including the space; the number runs up to the
        // following " dB".
        return Double.parseDouble(log.substring(at + 13, log.indexOf(" dB", at)));
    }

    @Test
    public void extractAudio() throws Exception {
        // v.mp4 has audio and video streams, and the extracted file has only the audio one.
        JSONObject aac = completed(audio::extractAudio, out("x.aac"), "src", media("v.mp4"));
        assertNotNull(stream(aac, "audio"));
        assertNull(stream(aac, "video"));
    }

    @Test
    public void decodeThenEncodeAudio() throws Exception {
        File pcm = out("a.pcm");
        // Decoding 2 s to 8000 Hz mono at two bytes per sample gives 2·8000·2 = 32000 bytes,
        // allowed 100 off.
        completed(run(audio::decodeAudio, json("src", media("a.wav"), "target", pcm, "sampleRate", 8000, "channel", 1)), pcm);
        assertEquals(2 * 8000 * 2, pcm.length(), 100);

        // ffprobe cannot read raw PCM, so the source's duration is missing and no progress ratio comes.
        List<JSONObject> events = run(audio::encodeAudio, json("src", pcm, "target", out("b.wav"), "sampleRate", 8000, "channel", 1));
        // So only the final status is checked here, instead of using completed.
        assertEquals("complete", events.get(events.size() - 1).getJSONObject("data").getString("status"));
        JSONObject wav = ffmpeg.FFmpegProcess.probe(out("b.wav").getPath());
        assertEquals(8000, stream(wav, "audio").getIntValue("sample_rate"));
        // The encoded wav has the given sample rate and still lasts 2 s.
        assertEquals(2, duration(wav), 0.05);
    }

    @Test
    public void audioFadeIn() throws Exception {
        // A 1 s fade-in lowers the mean volume by more than 1 dB.
        File faded = wavOf(completed(audio::audioFadeIn, out("in.wav"), "src", media("a.wav"), "duration", 1));
        assertTrue(meanVolume(faded) < meanVolume(media("a.wav")) - 1);
    }

    @Test
    public void audioFadeOutNoLongerThanTheClip() throws Exception {
        File faded = wavOf(completed(audio::audioFadeOut, out("out.wav"), "src", media("a.wav"), "duration", 1));
        assertTrue(meanVolume(faded) < meanVolume(media("a.wav")) - 1);

        // A fade-out as long as the whole 2 s clip is refused with code -1, so the fade must be
        // shorter than the clip.
        List<JSONObject> tooLong = run(audio::audioFadeOut, json("src", media("a.wav"), "target", out("o.wav"), "duration", 2));
        JSONObject failed = tooLong.get(tooLong.size() - 1);
        assertEquals(-1, failed.getIntValue("code"));
        assertEquals("淡出时间过长", failed.getString("message"));
    }

    @Test
    public void audio2Amr() throws Exception {
        JSONObject amr = completed(audio::audio2Amr, out("a.amr"), "src", media("a.wav"));
        assertEquals("amr_nb", stream(amr, "audio").getString("codec_name"));
        assertEquals(8000, stream(amr, "audio").getIntValue("sample_rate"));
    }

    @Test
    public void audioInfo() throws Exception {
        // audioInfo sends its facts in the first payload: duration in ms, and bitRate 705600 =
        // 44100 Hz × 16 bits × 1 channel.
        JSONObject data = run(audio::audioInfo, json("src", media("a.wav"))).get(0).getJSONObject("data");
        assertEquals(2000, data.getIntValue("duration"));
        assertEquals(1, data.getIntValue("channels"));
        assertEquals(44100, data.getIntValue("sampleRate"));
        assertEquals(705600, data.getIntValue("bitRate"));
    }

    @Test
    public void theOptionsAreCheckedBeforeAnythingRuns() throws Exception {
        String wav = media("a.wav").getPath();
        // Each case breaks one option in turn: a missing src, a missing target, a src not on disk,
        // the same extension ignoring case, and a target that is not audio. extractAudio also
        // needs a video source.
        assertEquals("源文件路径不能为空", failure(audio::transformAudio, json("target", out("a.mp3"))).getString("message"));
        assertEquals("目标文件路径不能为空", failure(audio::transformAudio, json("src", wav)).getString("message"));
        assertEquals("源文件不存在", failure(audio::transformAudio, json("src", "/nope.wav", "target", out("a.mp3"))).getString("message"));
        assertEquals("扩展名一样无需转换", failure(audio::transformAudio, json("src", wav, "target", out("A.WAV"))).getString("message"));
        assertEquals("目标文件不是音频文件", failure(audio::transformAudio, json("src", wav, "target", out("a.txt"))).getString("message"));
        assertEquals("源文件不是视频文件", failure(audio::extractAudio, json("src", wav, "target", out("a.mp3"))).getString("message"));

        // With storage permissions denied, the same valid call fails with code -100.
        shadowOf(host.activity.getApplication()).denyPermissions(BaseModule.permissions);
        JSONObject denied = failure(audio::transformAudio, json("src", wav, "target", out("a.mp3")));
        assertEquals(-100, denied.getIntValue("code"));
        assertEquals("请打开应用的文件读写权限", denied.getString("message"));
    }
}
