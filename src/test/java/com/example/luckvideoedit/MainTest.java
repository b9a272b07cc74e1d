/*
 * Checks the video editing module's bridge methods under Robolectric. show returns its answer at
 * once and posts the picker launch to the main looper, so the helper first sees no started
 * activity, idles the looper for 10 ms, and only then reads the launch. init stores an event
 * callback, and later Util.backApp and Util.sendEvent push their events through it.
 */
package com.example.luckvideoedit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.videoeditor.ui.mediapick.activity.MediaPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final TestHost host = new TestHost();
    private final Main main = host.attach(new Main());

    private Intent show(String options) {
        JSONObject result = main.show(JSON.parseObject(options), new TestHost.Callback());
        assertEquals("your-api-key", result.getString("code"));
        assertNull(host.nextStarted());
        // idleFor runs only the main-looper tasks that fall due within 10 ms; the picker launch is
        // one of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return host.nextStarted();
    }

    @Test
    public void showOpensTheMediaPickerWithTheOptions() {
        Intent pick = show("{\"action_code\":2,\"path\":\"/sdcard/v.mp4\",\"cache_path\":\"/sdcard/cache\"}");
        assertEquals(MediaPickActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("action_code", -1));
        assertEquals("/sdcard/v.mp4", pick.getStringExtra("path"));
        assertEquals("/sdcard/cache", pick.getStringExtra("cache_path"));

        // An empty options object resets action_code to 0, but the path from the earlier call
        // stays, so the module keeps the path between calls.
        Intent again = show("{}");
        assertEquals(0, again.getIntExtra("action_code", -1));
        assertEquals("/sdcard/v.mp4", again.getStringExtra("path"));
    }

    @Test
    public void backAppBringsTheAppForwardAndSendsTheEvent() throws Exception {
        TestHost.Callback events = new TestHost.Callback();
        // init keeps this callback, and the later Util calls send their events to it.
        main.init(new JSONObject(), events);

        // backApp starts the host activity with type, code and a timestamp, and sends an event
        // whose msg is the given path.
        Util.backApp(host.activity, "export", 1, "/sdcard/out.mp4");

        Intent launch = host.nextStarted();
        assertEquals("io.dcloud.feature.uniapp.HostActivity", launch.getComponent().getClassName());
        assertEquals("export", launch.getStringExtra("type"));
        assertEquals(1, launch.getIntExtra("code", -1));
        // The timestamp is in seconds since the epoch, and the check allows it to be up to 5
        // seconds off.
        assertEquals(System.currentTimeMillis() / 1000, launch.getLongExtra("timestamp", 0), 5);
        assertEquals(JSON.parseObject("{\"code\":1,\"event\":\"export\",\"msg\":\"/sdcard/out.mp4\"}"), events.next(1));
        // The callback is marked as kept alive, so it stays usable for the sendEvent that follows.
        assertTrue(events.keptAlive);
        // A null msg arrives as an empty string.
        Util.sendEvent("close", 0, null);
        assertEquals(JSON.parseObject("{\"code\":0,\"event\":\"close\",\"msg\":\"\"}"), events.next(1));
    }

    @Test
    public void getDraftListAnswersTheDrafts() {
        // With no drafts, data is an empty list.
        JSONObject result = main.getDraftList(new JSONObject());
        assertEquals("your-api-key", result.getString("code"));
        assertEquals("[]", JSON.toJSONString(result.get("data")));
    }
}
