// Stand-in for the image editor library (com.xinlan.imageeditlibrary): its editor screen is a plain Activity
// that edits nothing. It writes the image unchanged to the output path and answers as the editor does:
// extra_output (the written file) and image_is_edit (false: no edit was made). Input that does not decode as
// an image is not opened: the screen answers RESULT_CANCELED.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.xinlan.imageeditlibrary.editimage.model.EditConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EditImageActivity extends Activity {
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String IMAGE_IS_EDIT = "image_is_edit";
    public static final String EDIT_CONFIG = "edit_config";

    public static void start(Activity context, String editImagePath, String outputPath, int requestCode, EditConfig config) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(FILE_PATH, editImagePath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        intent.putExtra(EDIT_CONFIG, config);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String input = getIntent().getStringExtra(FILE_PATH);
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        try {
            if (BitmapFactory.decodeFile(input) == null) {
                throw new IOException("not an image: " + input);
            }
            Files.copy(new File(input).toPath(), new File(output).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, output).putExtra(IMAGE_IS_EDIT, false));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
