/*
 * Tests ImageEditor against a TestHost activity. The tests play the user and the started screens
 * by hand: they grant permissions through the application shadow and call
 * onRequestPermissionsResult and onActivityResult on the editor directly. Intents the editor
 * starts are read back from the host, either as started intents or as intents started for a
 * result.
 */
package com.ba.image_editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh host and a fresh
     * attached editor.
     */
    private final TestHost host = new TestHost();
    private final ImageEditor editor = host.attach(new ImageEditor());

    @Test
    public void imageEditWithoutPathSaysSoAndStartsNothing() {
        // An empty object has no path, so the editor must refuse before it asks for any
        // permission.
        editor.imageEdit(new JSONObject(), new TestHost.Callback());
        assertEquals("图片路径不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(host.nextStarted());
    }

    @Test
    public void imageEditWithWriteRefusedAsksOnceAndStartsNothing() {
        // Only read is granted, so the editor still has to request write.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.imageEdit(JSON.parseObject("{\"path\":\"/tmp/in.jpg\"}"), new TestHost.Callback());
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        // Consumes the permission-request intent, so the final assertNull sees only what the
        // refused answer started.
        host.nextStarted();
        // the Activity has its answer and hands it on to the module
        ReflectionHelpers.setField(host.activity, "mHasCurrentPermissionsRequest", false);
        // The second result is denied, so the editor must stop without starting the edit screen.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(host.nextStarted());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageEditAsksForStorageThenEditsAndAnswers() throws Exception {
        File image = new File(host.activity.getCacheDir(), "in.jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TestHost.Callback callback = new TestHost.Callback();

        editor.imageEdit(JSON.parseObject("{\"path\":\"" + image + "\",\"isShowSticker\":false}"), callback);

        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(ImageEditor.REQUEST_PERMISSON_SORAGE, request.requestCode);
        // The permission request itself shows up as a started intent with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", host.nextStarted().getAction());
        // The grant is also made in the app, so the editor's own permission check passes after the
        // answer.
        shadowOf(host.activity.getApplication()).grantPermissions(request.requestedPermissions);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult edit = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(ImageEditor.ACTION_REQUEST_EDITIMAGE, edit.requestCode);
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The edit screen is set up but never edited, so its result is whatever it set at
        // creation.
        Activity screen = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        editor.onActivityResult(edit.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONObject result = callback.next(1);
        File output = new File(result.getString("outputPath"));
        assertEquals(new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), FileUtils.FOLDER_NAME), output.getParentFile());
        // With no edits, the output must be a byte-for-byte copy of the input, placed in the
        // EditImage folder.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(output.toPath()));
        assertEquals(false, result.getBoolean("isImageEdit"));
    }

    @Test
    public void selectImageAnswersThePickedPath() throws Exception {
        // Read is already granted, so selectImage starts the picker without a permission request.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestHost.Callback callback = new TestHost.Callback();

        editor.selectImage(callback);

        ShadowActivity.IntentForResult pick = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's answer is imitated with RESULT_OK and an imgPath extra, which the editor
        // passes back as outputPath.
        editor.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().putExtra("imgPath", "/sdcard/DCIM/a.jpg"));
        assertEquals("/sdcard/DCIM/a.jpg", ((JSONObject) callback.next(1)).getString("outputPath"));
    }
}
