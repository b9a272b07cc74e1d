package host;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Small media for the tests; made once with Debian's ffmpeg: a.wav (2 s of sine), v.mp4 (2 s of test pattern, 160x120 at 10 fps, with sound), w.png. */
public class Media {
    private static File dir;

    public static synchronized File file(String name) throws Exception {
        if (dir == null) {
            File made = Files.createTempDirectory("media").toFile();
            ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=2", made + "/a.wav");
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-f", "lavfi", "-i", "sine=duration=2",
                    "-shortest", "-pix_fmt", "yuv420p", made + "/v.mp4");
            ffmpeg("-f", "lavfi", "-i", "color=red:size=32x32", "-frames:v", "1", made + "/w.png");
            dir = made;
        }
        return new File(dir, name);
    }

    /** A JPEG of one colour, written by Android's encoder (native graphics). */
    public static File jpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        command.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
