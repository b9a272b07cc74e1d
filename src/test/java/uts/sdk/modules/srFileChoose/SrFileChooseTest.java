/*
 * Tests the file-chooser plug-in. choose starts a request with the given MIME types and checks
 * that it opened ACTION_GET_CONTENT for openable documents under request 100, and each test then
 * dispatches that request's result. FilesProvider, registered at files.test, serves the picked
 * document with or without a size column, so both ways of finding the size are checked.
 */
package uts.sdk.modules.srFileChoose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.FilesProvider;
import host.TestHost;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;

@RunWith(RobolectricTestRunner.class)
public class SrFileChooseTest {
    private final TestHost host = new TestHost().uts();
    private final FilesProvider files = Robolectric.setupContentProvider(FilesProvider.class, "files.test");
    private final ChooseFileOptionsJSONObject options = new ChooseFileOptionsJSONObject();
    private final TestHost.UtsCallback success = new TestHost.UtsCallback();
    private final TestHost.UtsCallback fail = new TestHost.UtsCallback();
    private final TestHost.UtsCallback complete = new TestHost.UtsCallback();

    /**
     * Reuses the one options object, so each call replaces the previous MIME types and callbacks.
     */
    private Intent choose(String... mimeTypes) {
        options.setMimeTypes(new UTSArray<>(java.util.List.of(mimeTypes)));
        options.setSuccess(success);
        options.setFail(fail);
        options.setComplete(complete);
        IndexKt.chooseFileFromModuleByJs(options);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        return started.intent;
    }

    @Test
    public void theIntentTypeFollowsTheMimeTypes() {
        // A single type is set directly, and no EXTRA_MIME_TYPES list is added.
        Intent one = choose("application/pdf");
        assertEquals("application/pdf", one.getType());
        assertNull(one.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Intent images = choose("image/png", "image/jpeg");
        assertEquals("image/*", images.getType());
        assertArrayEquals(new String[]{"image/png", "image/jpeg"}, images.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        assertEquals("*/*", choose("image/png", "video/mp4").getType());
    }

    @Test
    public void thePickedFileAnswersItsNameAndSize() throws Exception {
        choose("text/plain");
        // A 2500-byte document named notes.txt. The result reports that name, the URI as a string
        // and the size from the provider.
        Uri picked = files.add(Uri.parse("content://files.test/docs"), "notes.txt", new byte[2500]);
        UTSAndroid.dispatchActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));

        ChooseFileResult result = success.next(1);
        assertEquals("notes.txt", result.getFileName());
        assertEquals(picked.toString(), result.getFileUri());
        assertEquals(2500L, result.getFileSize());
        assertSame(result, complete.next(1));
    }

    @Test
    public void withoutASizeColumnTheStreamIsCounted() throws Exception {
        // With no size column the plug-in counts the stream, and it still reports 2500 bytes.
        files.withSize = false;
        choose("text/plain");
        Uri picked = files.add(Uri.parse("content://files.test/docs"), "big.bin", new byte[2500]);
        UTSAndroid.dispatchActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(2500, ((ChooseFileResult) success.next(1)).getFileSize().intValue());
    }

    @Test
    public void aCancelFails() throws Exception {
        choose("text/plain");
        // A cancel gives code 9010002 and subject uts-api, and the same error object goes to
        // complete.
        UTSAndroid.dispatchActivityResult(100, Activity.RESULT_CANCELED, null);
        ChooseFileFail error = fail.next(1);
        assertEquals(9010002, error.getErrCode());
        assertEquals("uts-api", error.getErrSubject());
        assertEquals("custom error mseeage2", error.getErrMsg());
        assertSame(error, complete.next(1));
        assertTrue(success.calls.payloads.isEmpty());
    }
}
