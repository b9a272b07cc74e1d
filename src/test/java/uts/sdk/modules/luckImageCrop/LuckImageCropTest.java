/*
 * Drives the image-crop plug-in end to end under Robolectric with native graphics, so real JPEGs
 * are written, decoded and cropped. Each test calls a JS-facing entry point with recording
 * success, fail and complete callbacks. It then plays out the activities the plug-in starts: a
 * gallery pick under request 1001 when no source is given, and a UCropActivity screen under
 * request 1002. crop runs that screen and hands its result back through
 * UTSAndroid.dispatchActivityResult, and the assertions then read the callbacks' payloads.
 */
package uts.sdk.modules.luckImageCrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import host.Media;
import host.TestHost;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckImageCropTest {
    private final TestHost host = new TestHost().uts();
    private final TestHost.UtsCallback success = new TestHost.UtsCallback();
    private final TestHost.UtsCallback fail = new TestHost.UtsCallback();
    private final TestHost.UtsCallback complete = new TestHost.UtsCallback();

    /**
     * Writes a JPEG of the given size to the same cache file on every call, so a later call in one
     * test replaces the earlier image.
     */
    private File jpeg(int width, int height) throws Exception {
        return Media.jpeg(new File(host.activity.getCacheDir(), "source.jpg"), width, height);
    }


    /**
     * Options shared by the tests: a 300 by 300 bound and quality 80. A null or empty source sends
     * the plug-in to the gallery instead of straight to the crop screen.
     */
    private CropOptionsJSONObject options(String sourceImage) {
        CropOptionsJSONObject options = new CropOptionsJSONObject();
        options.setSourceImage(sourceImage);
        options.setMaxWidth(300);
        options.setMaxHeight(300);
        options.setCompressionQuality(80);
        return options;
    }

    /** The crop screen that the plug-in started for request 1002, run to its answer, which the host hands back. */
    private void crop(Uri expectedSource) {
        // Takes the next started activity not yet consumed, so it must be called once per started
        // request, in the order the requests were made.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(expectedSource, started.intent.getParcelableExtra("ucrop.InputUri"));
        // setup runs the crop screen through its lifecycle. The shadow then holds whatever result
        // code and data the screen set, and these are passed back as if it had returned.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        UTSAndroid.dispatchActivityResult(1002, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void selectImageAndCropCropsTheGivenImage() throws Exception {
        File source = jpeg(600, 400);
        CropResult result;
        IndexKt.selectImageAndCropByJs(options(source.getPath()), success, fail, complete);
        crop(Uri.fromFile(source));

        // 600 by 400 inside a 300 bound keeps its ratio, so both sides halve to 300 by 200. The
        // file lands in the cache directory under a crop_<digits>.jpg name, and the reported size
        // is its byte length.
        result = success.next(1);
        File cropped = new File(result.getPath());
        assertEquals(new File(host.activity.getCacheDir(), cropped.getName()), cropped);
        assertTrue(result.getName().matches("crop_\\d+\\.jpg"));
        assertEquals(300, result.getWidth());
        assertEquals(200, result.getHeight());
        assertEquals(cropped.length(), result.getSize().longValue());
        assertTrue(cropped.length() > 0);
        assertEquals("called", complete.next(1));

        CropOptionsJSONObject square = options(source.getPath());
        // A 1:1 ratio cuts the 600 by 400 image to a square first, so the same 300 bound yields
        // 300 by 300.
        square.setWithAspectRatio(new UTSArray<>(java.util.List.of(1, 1)));
        IndexKt.selectImageAndCropByJs(square, success, fail, complete);
        crop(Uri.fromFile(source));
        result = success.next(1);
        assertEquals(300, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    @Test
    public void aCropErrorOrCancelFails() throws Exception {
        File notAnImage = new File(host.activity.getCacheDir(), "x.jpg");
        // Three arbitrary bytes under a .jpg name, which no decoder accepts; the crop screen's
        // error reaches fail as the exception's text.
        Files.write(notAnImage.toPath(), new byte[]{1, 2, 3});
        IndexKt.selectImageAndCropByJs(options(notAnImage.getPath()), success, fail, complete);
        crop(Uri.fromFile(notAnImage));
        assertEquals("java.lang.IllegalArgumentException: cannot decode the image", fail.next(1));
        assertEquals("called", complete.next(1));

        IndexKt.selectImageAndCropByJs(options(notAnImage.getPath()), success, fail, complete);
        // The cancel result is dispatched without running the crop screen; fail gets the fixed
        // cancel message and success stays untouched.
        UTSAndroid.dispatchActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消裁剪", fail.next(1));
        assertTrue(success.calls.payloads.isEmpty());

        CropOptionsJSONObject badColor = options(notAnImage.getPath());
        badColor.setToolbarColor("notacolor");
        // The cancelled request's completion was never read, so it is cleared before this
        // request's completion is checked.
        complete.calls.payloads.clear();
        // The unparsable toolbar color fails the call at once with "Unknown color", the message
        // Android's Color.parseColor throws, and no activity result needs dispatching.
        IndexKt.selectImageAndCropByJs(badColor, success, fail, complete);
        assertEquals("Unknown color", fail.next(1));
        assertEquals("called", complete.next(1));
    }

    @Test
    public void withoutASourceTheGalleryPicksTheImage() throws Exception {
        File picked = jpeg(200, 100);
        IndexKt.selectImageAndCropByJs(options(null), success, fail, complete);
        ShadowActivity.IntentForResult pick = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The picked file's URI becomes the crop input. At 200 by 100 it already fits the 300
        // bound, so its width stays 200.
        UTSAndroid.dispatchActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(Uri.fromFile(picked));
        assertEquals(200, ((CropResult) success.next(1)).getWidth());

        // An empty source goes to the gallery as null does, and cancelling that pick fails with
        // its own message.
        IndexKt.selectImageAndCropByJs(options(""), success, fail, complete);
        UTSAndroid.dispatchActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消选择", fail.next(1));
    }

    @Test
    public void theSimpleAndHeadFormsCropWithTheirSizes() throws Exception {
        File picked = jpeg(600, 400);
        // The head form takes no options. It turns 600 by 400 into 150 by 100, a quarter of each
        // side, while the simple form below keeps the full 600 width.
        IndexKt.selectImageAndCropHeadByJs(success, fail, complete);
        // The gallery request is only consumed here so that crop reads the crop request next.
        shadowOf(host.activity).getNextStartedActivityForResult();
        UTSAndroid.dispatchActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(Uri.fromFile(picked));
        CropResult head = success.next(1);
        assertEquals(150, head.getWidth());
        assertEquals(100, head.getHeight());

        TestHost.UtsCallback simple = new TestHost.UtsCallback();
        IndexKt.selectImageAndCropSimpleByJs(simple, fail, complete);
        shadowOf(host.activity).getNextStartedActivityForResult();
        UTSAndroid.dispatchActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(Uri.fromFile(picked));
        assertEquals(600, ((CropResult) simple.next(1)).getWidth());
    }
}
