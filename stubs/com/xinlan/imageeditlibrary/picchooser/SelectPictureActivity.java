// Stand-in for the image editor library (com.xinlan.imageeditlibrary): its picture chooser is a plain
// Activity that lets the system pick an image and answers its file path as imgPath. A picked file: answers its
// path; any other pick is copied into the app's cache folder under its display name, and the copy's path answers.
package com.xinlan.imageeditlibrary.picchooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SelectPictureActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri).getAbsolutePath();
                setResult(RESULT_OK, new Intent().putExtra("imgPath", path));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private File copyToCache(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File copy = new File(getCacheDir(), new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy;
    }
}
