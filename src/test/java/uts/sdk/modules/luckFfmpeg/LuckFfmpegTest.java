/*
 * Runs the luckFfmpeg UTS entry points on real ffmpeg work under Robolectric and checks what
 * reaches the JavaScript callbacks. Each callback queues its payloads: next waits for one while
 * idling the main looper, and all copies whatever is queued right now. Runs are matched by
 * sessionId: the start and complete payloads of one run share an id, cancel and cancelAll end a
 * run with return code 255, and getSessions lists both finished and running ones. The endless
 * commands use -re, so they read their 60 s input at real time until cancelled.
 */
package uts.sdk.modules.luckFfmpeg;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Media;
import host.TestHost;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSJSONObject;

@RunWith(RobolectricTestRunner.class)
public class LuckFfmpegTest {
    private final TestHost host = new TestHost().uts();
    private final File out = host.activity.getCacheDir();
    private final TestHost.UtsCallback complete = new TestHost.UtsCallback();
    private final TestHost.UtsCallback statistics = new TestHost.UtsCallback();
    private final TestHost.UtsCallback start = new TestHost.UtsCallback();
    private final TestHost.UtsCallback log = new TestHost.UtsCallback();

    /**
     * Waits up to 30 s for the complete payload; start, statistics and log keep their own queues
     * for the test to read afterwards.
     */
    private UTSJSONObject execute(String command) throws Exception {
        IndexKt.executeFFmpegByJs(command, complete, statistics, start, log);
        return complete.next(30);
    }

    private static List<Object> all(TestHost.UtsCallback callback) {
        // A snapshot of the queue: payloads that arrive later are not in the list.
        return new ArrayList<>(callback.calls.payloads);
    }

    @Test
    public void executeFFmpegConvertsAndReportsItsSession() throws Exception {
        File mp3 = new File(out, "a.mp3");
        UTSJSONObject done = execute("-i " + Media.file("a.wav") + " " + mp3);

        // Read after completion; the start payload must carry the same session id as the complete
        // payload.
        UTSJSONObject started = start.next(1);
        assertEquals(done.get("sessionId"), started.get("sessionId"));
        assertEquals(0, done.get("returnCode"));
        // State 3 comes with the label COMPLETED.
        assertEquals(3, done.get("state"));
        assertEquals("COMPLETED", done.get("stateLabel"));
        assertTrue(mp3.length() > 1000);
        // ffmpeg's report on its input goes through the log callback and names the 2 s duration of
        // a.wav.
        assertTrue(all(log).stream().anyMatch(l -> ((UTSJSONObject) l).get("message").toString().contains("Duration: 00:00:02.00")));
        UTSJSONObject last = (UTSJSONObject) all(statistics).get(all(statistics).size() - 1);
        // The last statistics payload gives time in milliseconds, about 2000 for the 2 s input
        // within 50 ms, and a size within 1000 bytes of the final file.
        assertEquals(2000, ((Number) last.get("time")).doubleValue(), 50);
        assertEquals(mp3.length(), ((Number) last.get("size")).longValue(), 1000);
    }

    @Test
    public void aFailingCommandCompletesWithItsReturnCode() throws Exception {
        // A missing input still ends as COMPLETED; the failure shows only as a non-zero return
        // code and the error text in output.
        UTSJSONObject done = execute("-i /nope.wav " + new File(out, "x.mp3"));
        assertNotEquals(0, done.get("returnCode"));
        assertEquals("COMPLETED", done.get("stateLabel"));
        assertTrue(done.get("output").toString().contains("No such file or directory"));
    }

    @Test
    public void executeFFprobePrintsWhatItIsAsked() throws Exception {
        TestHost.UtsCallback probed = new TestHost.UtsCallback();
        // -of csv=p=0 prints the bare value, so the trimmed output is exactly 2.000000.
        IndexKt.executeFFprobeByJs("-v error -show_entries format=duration -of csv=p=0 " + Media.file("a.wav"), probed);
        UTSJSONObject done = probed.next(30);
        assertEquals(0, done.get("returnCode"));
        assertEquals("2.000000", done.get("output").toString().trim());
        assertEquals(false, done.get("isMediaInformation"));
    }

    @Test
    public void getMediaInformationReadsDurationAndStreams() throws Exception {
        TestHost.UtsCallback info = new TestHost.UtsCallback();
        IndexKt.getMediaInformationByJs(Media.file("v.mp4").getPath(), info, log, 5000);
        UTSJSONObject done = info.next(30);
        // allProperties holds ffprobe's format and streams; v.mp4 has one video and one audio
        // stream, hence 2.
        UTSJSONObject properties = (UTSJSONObject) ((UTSJSONObject) done.get("info")).get("allProperties");
        assertEquals("2.000000", ((UTSJSONObject) properties.get("format")).get("duration"));
        assertEquals(2, ((UTSArray<?>) properties.get("streams")).size());
        assertEquals("COMPLETED", done.get("stateLabel"));
    }

    @Test
    public void cancelStopsOneSessionAndCancelAllTheRest() throws Exception {
        String endless = "-re -f lavfi -i sine=duration=60 -f null -";
        IndexKt.executeFFmpegByJs(endless, complete, statistics, start, log);
        long first = ((Number) ((UTSJSONObject) start.next(1)).get("sessionId")).longValue();
        TestHost.UtsCallback secondComplete = new TestHost.UtsCallback();
        IndexKt.executeFFmpegByJs(endless, secondComplete, statistics, new TestHost.UtsCallback(), log);
        // Waits for a statistics payload, a sign that a run is under way, before cancelling.
        statistics.next(10);

        // Cancelling the first run by id ends only that run: its completion reports 255, and the
        // second run's completion queue stays empty.
        IndexKt.cancelByJs(first);
        UTSJSONObject cancelled = complete.next(10);
        assertEquals(first, ((Number) cancelled.get("sessionId")).longValue());
        assertEquals(255, cancelled.get("returnCode"));
        assertTrue(secondComplete.calls.payloads.isEmpty());

        IndexKt.cancelAllByJs();
        assertEquals(255, ((UTSJSONObject) secondComplete.next(10)).get("returnCode"));
    }

    @Test
    public void getSessionsListsEverySessionStarted() throws Exception {
        // A 0.1 s command run to completion, whose id is looked up in the session list below.
        long id = ((Number) execute("-f lavfi -i sine=duration=0.1 -f null -").get("sessionId")).longValue();
        UTSArray<UTSJSONObject> sessions = IndexKt.getSessionsByJs();
        // get() throws when the id is absent, which fails the test.
        UTSJSONObject listed = sessions.stream().filter(s -> ((Number) s.get("sessionId")).longValue() == id).findFirst().get();
        assertEquals(3, listed.get("state"));
        assertEquals("-f lavfi -i sine=duration=0.1 -f null -", listed.get("command"));

        // one still running has no return code or end time yet
        TestHost.UtsCallback runningStatistics = new TestHost.UtsCallback();
        // The id of the endless run is read from its own statistics callback, because the shared
        // start queue may still hold payloads from earlier runs.
        IndexKt.executeFFmpegByJs("-re -f lavfi -i sine=duration=60 -f null -", new TestHost.UtsCallback(), runningStatistics, start, log);
        Object runningId = ((UTSJSONObject) runningStatistics.next(10)).get("sessionId");
        UTSJSONObject running = IndexKt.getSessionsByJs().stream().filter(s -> s.get("sessionId").equals(runningId)).findFirst().get();
        // While running, a session has state 1, no return code and no end time.
        assertNull(running.get("returnCode"));
        assertEquals(1, running.get("state"));
        assertNull(running.get("endTime"));
        // Ends the endless run so it does not outlive the test.
        IndexKt.cancelAllByJs();
    }

    @Test
    public void getRealPathMakesTheMissingFolders() {
        String relative = IndexKt.getRealPathByJs("file://clips/d.mp4");
        assertEquals(new File(host.activity.getApplicationContext().getExternalFilesDir("Pictures").getParentFile(), "clips/d.mp4").getPath(), relative);
        assertTrue(new File(relative).getParentFile().isDirectory());
    }

    @Test
    public void theClassFormsAnswerTheStateAsALabel() throws Exception {
        // The class form puts the label in state and the number in stateCode, the reverse of the
        // function form's state and stateLabel.
        UTSFFmpegByJs.Companion.executeAsyncByJs("-f lavfi -i sine=duration=0.1 -f null -", complete, log, statistics);
        UTSJSONObject done = complete.next(30);
        assertEquals("COMPLETED", done.get("state"));
        assertEquals(3, done.get("stateCode"));
        // listSessionsByJs wraps the sessions in an items array.
        UTSArray<?> items = (UTSArray<?>) UTSFFmpegByJs.Companion.listSessionsByJs().get("items");
        assertTrue(items.stream().anyMatch(s -> ((UTSJSONObject) s).get("sessionId").equals(done.get("sessionId"))));

        TestHost.UtsCallback info = new TestHost.UtsCallback();
        UTSFFprobeByJs.Companion.getMediaInformationAsyncByJs(Media.file("a.wav").getPath(), info, log, 5000);
        UTSJSONObject media = info.next(30);
        assertEquals("COMPLETED", media.get("state"));
        assertNotNull(((UTSJSONObject) media.get("info")).get("allProperties"));
    }
}
