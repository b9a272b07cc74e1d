/*
 * Bridges uni-app JavaScript calls to an image editing screen and a picture chooser, and returns
 * each screen's result through a stored JS callback. imageEdit and selectImage store the callback
 * and set actionFlag, then either start the screen or request storage permissions. If permissions
 * are requested, onRequestPermissionsResult uses actionFlag to resume whichever flow asked.
 * Results return in onActivityResult, matched by request code 1 (edit) or 3 (select). Because
 * these are instance fields, a second call before the first finishes replaces the first caller's
 * callback.
 */
package com.ba.image_editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.model.EditConfig;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ImageEditor extends UniModule {
    /**
     * One-shot JS callback for the pending request. onActivityResult calls it once with invoke,
     * not invokeAndKeepAlive.
     */
    UniJSCallback callback;
    String path = "";
    String outputPath = "";
    public static final int REQUEST_PERMISSON_SORAGE = 2;
    public static final int ACTION_REQUEST_EDITIMAGE = 1;//编辑
    public static final int ACTION_REQUEST_SELECT_IMAGE = 3;
    /**
     * Kept across calls. isShowSticker is applied only when present, so a value set by an earlier
     * imageEdit call stays in effect for later ones.
     */
    EditConfig editConfig = new EditConfig(); //编辑器配置
    int actionFlag = 0; //权限申请的方式，0编辑，1为选择相册

    /**
     * Resets both paths, reads the required path and the optional outputPath, then goes through
     * the permission gate in onEditImage. A missing path key shows a toast and returns without
     * invoking the callback. An empty or absent outputPath is replaced by FileUtils.genEditFile. A
     * null options starts the editor with both paths empty.
     */
    @UniJSMethod(uiThread = true)
    public void imageEdit(JSONObject options, UniJSCallback uniJSCallback) {
        actionFlag = 0;
        callback = uniJSCallback;
        path = "";
        outputPath = "";
        if (null != options) {
            if (options.containsKey("isShowSticker")) {
                editConfig.setShowSticker(options.getBoolean("isShowSticker"));
            }
            if (!options.containsKey("path")) {
                Toast.makeText(mUniSDKInstance.getContext(), "图片路径不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            path = options.getString("path");
            if (options.containsKey("outputPath")) {
                outputPath = options.getString("outputPath");
            }

            if (TextUtils.isEmpty(outputPath)) {
                outputPath = FileUtils.genEditFile().getAbsolutePath();
            }
        }
        onEditImage();
    }

    /**
     * Only RESULT_OK results are forwarded, so a cancelled screen produces no callback. The edit
     * case reports the path and edit flag from the result intent; the flag defaults to false. The
     * select case reports imgPath under the same outputPath key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_EDITIMAGE: //编辑完成回调
                    if (callback != null) {
                        String outputPath = data.getStringExtra("extra_output");
                        boolean isImageEdit = data.getBooleanExtra("image_is_edit", false);

                        JSONObject resMap = new JSONObject();
                        resMap.put("outputPath", outputPath);
                        resMap.put("isImageEdit", isImageEdit);
                        callback.invoke(resMap);
                    }
                    break;
                case ACTION_REQUEST_SELECT_IMAGE: //选择照片
                    if (callback != null) {
                        String path = data.getStringExtra("imgPath");

                        JSONObject resMap = new JSONObject();
                        resMap.put("outputPath", path);
                        callback.invoke(resMap);
                    }
                    break;
            }
        }
    }

    /**
     * Editing needs both read and write storage permission. If either is missing, both are
     * requested under code 2 and the flow continues in onRequestPermissionsResult.
     */
    private void onEditImage() {
        boolean hasReadPermission = ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasWritePermission = ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasReadPermission && hasWritePermission) {
            EditImageActivity.start((Activity) mUniSDKInstance.getContext(), path, outputPath, ACTION_REQUEST_EDITIMAGE, editConfig);
        } else {
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSON_SORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == REQUEST_PERMISSON_SORAGE) {
            // Starting from length > 0 makes an empty result count as denied. Any denied entry
            // also gives false: {GRANTED, DENIED} yields false. On denial, neither flow is resumed
            // and no callback is made.
            boolean isAllow = grantResult.length > 0;
            for (int result : grantResult) {
                isAllow &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (isAllow) {
                switch (actionFlag) {
                    case 0:
                        onEditImage();
                        break;
                    case 1:
                        openAblum((Activity) mUniSDKInstance.getContext());
                        break;
                }
            }
        }
    }

    /**
     * Unlike editing, choosing a picture checks only read permission.
     */
    @UniJSMethod(uiThread = true)
    public void selectImage(UniJSCallback uniJSCallback) {
        actionFlag = 1;
        callback = uniJSCallback;
        openAblumWithPermissionsCheck((Activity) mUniSDKInstance.getContext());
    }

    private void openAblumWithPermissionsCheck(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSON_SORAGE);
        } else {
            openAblum(activity);
        }
    }

    private void openAblum(Activity activity) {
        Intent mIntent = new Intent(activity, SelectPictureActivity.class);
        activity.startActivityForResult(mIntent, ACTION_REQUEST_SELECT_IMAGE);
    }
}
