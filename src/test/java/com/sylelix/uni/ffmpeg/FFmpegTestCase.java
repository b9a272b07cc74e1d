/*
 * Base for the ffmpeg module tests. Each test gets a host, storage permissions granted in @Before,
 * and an out folder in the cache for targets. run calls a job with a fresh callback, then queues a
 * countdown on the module's sub-thread helper and waits up to 60 s for it, so that the job's
 * payloads have arrived. failure and completed check the two shapes a finished job can take, and
 * the probe helpers read ffprobe's JSON.
 */
package com.sylelix.uni.ffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.ffmpeg.tools.ThreadTools;

import org.junit.Before;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ffmpeg.FFmpegProcess;
import host.Media;
import host.TestHost;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/** Runs the modules' jobs as the host does, on small media made with ffmpeg. */
public abstract class FFmpegTestCase {
    protected final TestHost host = new TestHost();
    /**
     * Every target a test writes goes into this folder in the host's cache.
     */
    protected final File out = new File(host.activity.getCacheDir(), "out");

    /**
     * Has the same (options, callback) shape as the module methods, so they can be passed as
     * method references.
     */
    protected interface Job {
        void call(JSONObject options, UniJSCallback callback);
    }

    @Before
    public void grantStorage() {
        // The modules refuse to run without BaseModule.permissions, so they are granted before
        // every test; tests that check denial revoke them afterwards.
        shadowOf(host.activity.getApplication()).grantPermissions(BaseModule.permissions);
        out.mkdirs();
    }

    protected static File media(String name) throws Exception {
        return Media.file(name);
    }

    protected static void ffmpeg(String... args) throws Exception {
        Media.ffmpeg(args);
    }

    protected File out(String name) {
        return new File(out, name);
    }

    /** Calls the job and answers every payload it sent until its worker is done. */
    protected List<JSONObject> run(Job job, String options) throws Exception {
        TestHost.Callback callback = new TestHost.Callback();
        job.call(JSON.parseObject(options), callback);
        CountDownLatch done = new CountDownLatch(1);
        // The countdown runs on the same helper as the job's work, so it is reached only after the
        // work queued before it.
        ThreadTools.getInstance().runOnSubThread(done::countDown);
        // The 60 s limit makes a hung ffmpeg fail the test instead of blocking it.
        assertTrue("job still running", done.await(60, TimeUnit.SECONDS));
        List<JSONObject> events = new ArrayList<>();
        callback.payloads.forEach(event -> events.add((JSONObject) event));
        return events;
    }

    /** The one answer of a job that fails before it starts. */
    protected JSONObject failure(Job job, String options) throws Exception {
        List<JSONObject> events = run(job, options);
        // The payload list is the assertion message, so a failure shows everything that was sent.
        assertEquals(events.toString(), 1, events.size());
        assertNotEquals(0, events.get(0).getIntValue("code"));
        return events.get(0);
    }

    /** Asserts start, running with a progress ratio, then complete with the target's path; answers ffprobe's view of it. */
    protected JSONObject completed(List<JSONObject> events, File target) {
        assertEquals(events.toString(), "start", events.get(0).getJSONObject("data").getString("status"));
        // At least one running event must carry a progress above 0, which needs the source's
        // duration to be known.
        assertTrue(events.toString(), events.stream().anyMatch(e -> "running".equals(e.getJSONObject("data").getString("status"))
                && e.getJSONObject("data").getDoubleValue("progress") > 0));
        JSONObject last = events.get(events.size() - 1);
        assertEquals(events.toString(), 0, last.getIntValue("code"));
        assertEquals("complete", last.getJSONObject("data").getString("status"));
        assertEquals(target.getPath(), last.getJSONObject("data").getString("path"));
        // The target is probed again, so later checks look at the real file rather than at what
        // the module reported.
        return FFmpegProcess.probe(target.getPath());
    }

    protected static double duration(JSONObject probe) {
        return probe.getJSONObject("format").getDoubleValue("duration");
    }

    /**
     * Returns the first stream with that codec_type, or null if there is none, which the
     * extraction test uses to show that no video remains.
     */
    protected static JSONObject stream(JSONObject probe, String codecType) {
        return probe.getJSONArray("streams").toJavaList(JSONObject.class).stream()
                .filter(s -> codecType.equals(s.getString("codec_type"))).findFirst().orElse(null);
    }

    /**
     * Takes alternating keys and values and turns each File into its path. With an odd number of
     * arguments, reading the last key's value throws ArrayIndexOutOfBoundsException.
     */
    protected static String json(Object... keysAndValues) {
        JSONObject options = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            options.put((String) keysAndValues[i], value instanceof File ? ((File) value).getPath() : value);
        }
        return options.toJSONString();
    }
}
