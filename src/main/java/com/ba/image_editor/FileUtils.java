package com.ba.image_editor;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static final String FOLDER_NAME = "EditImage";

    /** A new file for the edited image, not yet existing, in a folder of Pictures that it creates. */
    public static File genEditFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
        folder.mkdirs();
        long time = System.currentTimeMillis();
        File file = new File(folder, "edit_" + time + ".jpg");
        while (file.exists()) {
            file = new File(folder, "edit_" + ++time + ".jpg");
        }
        return file;
    }
}
