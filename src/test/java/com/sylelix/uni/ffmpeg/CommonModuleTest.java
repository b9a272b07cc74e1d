/*
 * Covers CommonModule's permission request, custom ffmpeg commands and cancelling. filePermission
 * answers code 0 at once when BaseModule.permissions are granted. Otherwise it asks for them and
 * answers only when onRequestPermissionsResult arrives with the request code, giving -1 if any
 * result is denied. customCommands runs a command line with the same start, running and complete
 * events as the other jobs, and cancelCommands stops the one in progress.
 */
package com.sylelix.uni.ffmpeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest extends FFmpegTestCase {
    private final CommonModule common = host.attach(new CommonModule());

    @Test
    public void filePermissionAnswersAtOnceWhenGranted() throws Exception {
        TestHost.Callback callback = new TestHost.Callback();
        common.filePermission(callback);
        assertEquals(0, ((JSONObject) callback.next(1)).getIntValue("code"));
    }

    @Test
    public void filePermissionAsksAndAnswersTheUsersChoice() throws Exception {
        // Denying the permissions first forces the request path.
        shadowOf(host.activity.getApplication()).denyPermissions(BaseModule.permissions);
        TestHost.Callback callback = new TestHost.Callback();
        common.filePermission(callback);
        // Robolectric records the request instead of showing a dialog, and nothing has been
        // answered yet.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(BaseModule.CODE_REQ_PERMISSIONS, request.requestCode);
        assertTrue(callback.payloads.isEmpty());

        // A single denied entry is enough for the answer to be -1.
        common.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, 0, 0});
        JSONObject refused = callback.next(1);
        assertEquals(-1, refused.getIntValue("code"));
        assertEquals("权限未全部通过", refused.getString("message"));
        // The same callback answers again for a second, all-granted result, so it is not dropped
        // after the first answer.
        common.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(0, ((JSONObject) callback.next(1)).getIntValue("code"));
    }

    @Test
    public void customCommandsRunsTheCommand() throws Exception {
        // The target path contains a space, so it is single-quoted; the probe of "c 1.wav" shows
        // the module kept the quoted path in one piece.
        List<JSONObject> events = run(common::customCommands,
                json("cmd", "-f lavfi -i sine=duration=1 '" + out("c 1.wav") + "'"));
        assertEquals("start", events.get(0).getJSONObject("data").getString("status"));
        // At least one event reports a positive transformDuration.
        assertTrue(events.stream().anyMatch(e -> e.getJSONObject("data").getLongValue("transformDuration") > 0));
        assertEquals("complete", events.get(events.size() - 1).getJSONObject("data").getString("status"));
        assertEquals(1, duration(ffmpeg.FFmpegProcess.probe(out("c 1.wav").getPath())), 0.05);

        // An empty command fails before anything runs.
        assertEquals("自定义指令不能为空", failure(common::customCommands, json("cmd", "")).getString("message"));
        // A command that ffmpeg rejects ends with code 1, and ffmpeg's own error text is in the
        // message.
        List<JSONObject> failed = run(common::customCommands, json("cmd", "-i /nope.wav x.wav"));
        JSONObject error = failed.get(failed.size() - 1);
        assertEquals(1, error.getIntValue("code"));
        assertTrue(error.getString("message").contains("No such file"));
    }

    @Test
    public void cancelCommandsStopsTheRunningCommand() throws Exception {
        TestHost.Callback events = new TestHost.Callback();
        // -re reads the input at real-time speed, so the 60 s sine keeps the job running long
        // enough to cancel it.
        common.customCommands(JSONObject.parseObject(json("cmd", "-re -f lavfi -i sine=duration=60 " + out("long.wav"))), events);
        assertEquals("start", ((JSONObject) events.next(5)).getJSONObject("data").getString("status"));
        assertEquals("running", ((JSONObject) events.next(5)).getJSONObject("data").getString("status"));

        TestHost.Callback cancel = new TestHost.Callback();
        common.cancelCommands(cancel);
        assertEquals(0, ((JSONObject) cancel.next(1)).getIntValue("code"));
        JSONObject last;
        // Running events that were already queued may come before the final cancel status, so they
        // are skipped.
        do {
            last = events.next(5);
        } while ("running".equals(last.getJSONObject("data").getString("status")));
        assertEquals("cancel", last.getJSONObject("data").getString("status"));
    }
}
