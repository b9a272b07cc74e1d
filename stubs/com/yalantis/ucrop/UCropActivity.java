// Stand-in for the uCrop library (com.yalantis.ucrop): the crop screen, a plain Activity. With no one to
// move the crop frame, it keeps the whole image (or its largest centred part of the given aspect ratio),
// scales it into the maximum result size and maximum bitmap size, writes it as a JPEG of the given quality to the output URI and answers its size; a failure answers
// RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image == null) {
                throw new IllegalArgumentException("cannot decode the image");
            }
            float ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
            if (ratio > 0) {
                int width = Math.min(image.getWidth(), Math.round(image.getHeight() * ratio));
                int height = Math.min(image.getHeight(), Math.round(image.getWidth() / ratio));
                image = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
            }
            int maxWidth = Math.min(intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, Integer.MAX_VALUE),
                    intent.getIntExtra(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, Integer.MAX_VALUE));
            int maxHeight = Math.min(intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, Integer.MAX_VALUE),
                    intent.getIntExtra(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, Integer.MAX_VALUE));
            float scale = Math.min(1f, Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight()));
            Bitmap cropped = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight()));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
