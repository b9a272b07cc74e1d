/*
 * Decodes an image file, re-encodes it as JPEG next to the source and reports the pixel size,
 * output path and byte length in a ConvertResult. Each failure returns early with error set and
 * success left false.
 */
package com.example.luckutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageConverter {

    /** Decodes the WebP file and writes it as a JPEG of the given quality beside it. */
    public static ConvertResult convertWebpToJpg(String path, int quality) {
        ConvertResult result = new ConvertResult();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            result.error = "cannot decode " + path;
            return result;
        }
        // The size is recorded before encoding, so a failed conversion still reports it.
        result.width = bitmap.getWidth();
        result.height = bitmap.getHeight();
        int dot = path.lastIndexOf('.');
        // A dot counts as an extension only after the last separator. For example, "/x/p.webp"
        // becomes "/x/p.jpg", and "/a.b/img" becomes "/a.b/img.jpg".
        File jpg = new File((dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                result.error = "cannot encode " + jpg;
                return result;
            }
        } catch (Exception e) {
            result.error = e.getMessage();
            return result;
        } finally {
            // The bitmap is recycled on every path after a successful decode, including the early
            // returns inside the try.
            bitmap.recycle();
        }
        result.success = true;
        result.path = jpg.getAbsolutePath();
        result.fileSize = jpg.length();
        return result;
    }
}
