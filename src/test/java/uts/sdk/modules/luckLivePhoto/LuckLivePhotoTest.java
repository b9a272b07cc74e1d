/*
 * Tests the live-photo plug-in's image compression, video thumbnails and saving into the media
 * store under Robolectric with native graphics. Each entry point takes one options object that
 * carries its success, fail and complete callbacks, and the tests read the payloads right after
 * each call. Failures arrive as SaveLivePhotoFail objects with a numeric code and a message. Video
 * frames come from ShadowMediaMetadataRetriever and media-store inserts land in FilesProvider, so
 * neither needs real media.
 */
package uts.sdk.modules.luckLivePhoto;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import host.FilesProvider;
import host.Media;
import host.TestHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckLivePhotoTest {
    private final TestHost host = new TestHost().uts();
    private final TestHost.UtsCallback success = new TestHost.UtsCallback();
    private final TestHost.UtsCallback fail = new TestHost.UtsCallback();
    private final TestHost.UtsCallback complete = new TestHost.UtsCallback();

    /**
     * Each call overwrites the same cache file, photo.jpg.
     */
    private File jpeg(int width, int height) throws Exception {
        return Media.jpeg(new File(host.activity.getCacheDir(), "photo.jpg"), width, height);
    }


    /**
     * Runs compression at quality 50 and returns the success payload. It returns null when success
     * was never called, which lets the failure tests assert on fail instead.
     */
    private CompressImageNativeResult compress(String imagePath, String format, Integer maxPx) throws Exception {
        CompressImageNativeOptionsJSONObject options = new CompressImageNativeOptionsJSONObject();
        options.setImagePath(imagePath);
        options.setFormat(format);
        options.setQuality(50);
        options.setMaxPx(maxPx);
        options.setSuccess(success);
        options.setFail(fail);
        options.setComplete(complete);
        IndexKt.compressImageNativeByJs(options);
        return success.calls.payloads.isEmpty() ? null : success.next(1);
    }

    @Test
    public void compressImageNativeShrinksToMaxPx() throws Exception {
        File source = jpeg(400, 300);
        // A null format gives jpg, and maxPx 100 bounds the longer side: 400 by 300 scales by a
        // quarter to 100 by 75. complete receives the very object given to success.
        CompressImageNativeResult result = compress(source.getPath(), null, 100);
        assertEquals(0, result.getCode());
        assertEquals("jpg", result.getFormat());
        File out = new File(result.getPath());
        assertTrue(out.getName().endsWith(".jpg"));
        assertEquals(out.length(), result.getSize().longValue());
        assertTrue(out.length() < source.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(75, bounds.outHeight);
        assertSame(result, complete.next(1));
    }

    @Test
    public void compressImageNativeWritesPng() throws Exception {
        // The format is accepted in upper case and reported in lower case. The file starts with
        // the PNG signature bytes 0x89 and 'P', and a null maxPx leaves the 40 pixel width as it
        // is.
        CompressImageNativeResult result = compress(jpeg(40, 30).getPath(), "PNG", null);
        byte[] head = Files.readAllBytes(new File(result.getPath()).toPath());
        assertEquals("png", result.getFormat());
        assertEquals((byte) 0x89, head[0]);
        assertEquals('P', head[1]);
        assertEquals(40, result.getWidth());
    }

    @Test
    public void compressImageNativeNeedsAnExistingImage() throws Exception {
        // An empty path fails with code 9020001 and the message checked below, and success is
        // never called.
        assertNull(compress("", null, null));
        SaveLivePhotoFail empty = fail.next(1);
        assertEquals(9020001, empty.getErrCode());
        assertEquals("视频路径不能为空", empty.getErrMsg());
        assertEquals("luck-live-photo", empty.getErrSubject());
        assertSame(empty, complete.next(1));

        // A path with no file behind it fails with 9020002.
        assertNull(compress(new File(host.activity.getCacheDir(), "none.jpg").getPath(), null, null));
        SaveLivePhotoFail missing = fail.next(1);
        assertEquals(9020002, missing.getErrCode());
        assertEquals("图片文件不存在", missing.getErrMsg());
    }

    @Test
    public void generateVideoThumbnailsTakesEvenlySpacedFrames() throws Exception {
        File video = new File(host.activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0});
        // The duration is registered as 3000 ms and the frames at 0, 1000 and 2000 ms. The
        // retriever keys frames in microseconds, hence ms * 1000.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        for (long ms : new long[]{0, 1000, 2000}) {
            Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GREEN);
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, frame);
        }
        GenerateVideoThumbnailsOptionsJSONObject options = new GenerateVideoThumbnailsOptionsJSONObject();
        options.setVideoPath(video.getPath());
        // Three frames over 3000 ms means one every 1000 ms. Width 80 keeps the 320 by 180 ratio,
        // so each thumbnail is 80 by 45.
        options.setCount(3);
        options.setWidth(80);
        options.setSuccess(success);
        options.setComplete(complete);

        IndexKt.generateVideoThumbnailsByJs(options);

        GenerateVideoThumbnailsResult result = success.next(1);
        assertEquals(3, result.getPaths().size());
        for (String path : result.getPaths()) {
            Bitmap thumb = BitmapFactory.decodeFile(path);
            assertEquals(80, thumb.getWidth());
            assertEquals(45, thumb.getHeight());
        }

        // A count of 0 still yields one thumbnail.
        options.setCount(0);
        IndexKt.generateVideoThumbnailsByJs(options);
        assertEquals(1, ((GenerateVideoThumbnailsResult) success.next(1)).getPaths().size());
    }

    @Test
    public void saveLivePhotoPutsTheVideoInMovies() throws Exception {
        // Registers FilesProvider under the MediaStore authority so the inserted row and the
        // copied bytes can be inspected.
        FilesProvider mediaStore = Robolectric.setupContentProvider(FilesProvider.class, MediaStore.AUTHORITY);
        File video = new File(host.activity.getCacheDir(), "live.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        SaveLivePhotoOptionsJSONObject options = new SaveLivePhotoOptionsJSONObject();
        options.setVideoPath(video.getPath());
        options.setSuccess(success);
        options.setFail(fail);
        options.setComplete(complete);

        IndexKt.saveLivePhotoByJs(options);

        SaveLivePhotoResult result = success.next(1);
        Uri saved = Uri.parse(result.getPath());
        // The row keeps the file's name, places it under Movies/Live and ends with IS_PENDING 0.
        // The returned content URI opens a file holding all four bytes, and the input path is
        // echoed back.
        ContentValues row = mediaStore.rows.get(0);
        assertEquals("live.mp4", row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(Environment.DIRECTORY_MOVIES + "/Live", row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertEquals(4, mediaStore.file(saved).length());
        assertEquals(video.getPath(), result.getVideoPath());

        // With the same options reused, an empty path fails with 9020001, and a path with no file
        // behind it fails with the missing-video message.
        options.setVideoPath("");
        IndexKt.saveLivePhotoByJs(options);
        assertEquals(9020001, ((SaveLivePhotoFail) fail.next(1)).getErrCode());
        options.setVideoPath(video.getPath() + ".gone");
        IndexKt.saveLivePhotoByJs(options);
        assertEquals("视频文件不存在", ((SaveLivePhotoFail) fail.next(1)).getErrMsg());
    }
}
