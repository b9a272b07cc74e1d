package example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's video decoder in the start: a shadow of Android's MediaMetadataRetriever (only the
 * members the plug-ins call) that reads the duration with ffprobe and takes frames with ffmpeg, from Debian's
 * package ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class VideoDecoderShadow {
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    /** The duration in ms; null for any other key, or when ffprobe cannot read the file. */
    @Implementation
    protected String extractMetadata(int keyCode) {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return null;
        }
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
            String seconds = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return ffprobe.waitFor() == 0 ? String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The frame at the time, in microseconds; null when ffmpeg cannot take it. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            File frame = File.createTempFile("frame", ".png");
            new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                    "-frames:v", "1", frame.getPath()).inheritIO().start().waitFor();
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
            frame.delete();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected void release() {
    }
}
