// Stand-in for the image editor library (com.xinlan.imageeditlibrary): its picture chooser is a plain
// Activity that lets the system pick an image and answers its path as imgPath.
package com.xinlan.imageeditlibrary.picchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
            String path = "file".equals(data.getData().getScheme()) ? data.getData().getPath() : data.getDataString();
            setResult(RESULT_OK, new Intent().putExtra("imgPath", path));
        }
        finish();
    }
}
