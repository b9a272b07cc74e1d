/*
 * Builds an intent for picking media of a given MIME type. getVideoPickerIntent checks a fixed
 * list of gallery apps in order and targets the first installed one with a pick intent on external
 * video media; if none is installed or the lookup throws, it falls back to a generic content
 * request.
 */
package com.huawei.hms.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

public class Utils {

    /**
     * Order is priority: the earliest installed package wins.
     */
    private static final String[] galleryPackages = new String[]{
            "com.miui.gallery",
            "com.hihonor.photos",
            "com.hihonor.gallery",
            "com.huawei.photos",
            "com.oplus.gallery",
            "com.oppo.gallery3d",
            "com.coloros.gallery3d",
            "com.samsung.android.gallery",
            "com.sec.android.gallery3d",
            "com.vivo.gallery",
            "com.google.android.apps.photos",
            "com.android.gallery3d"
    };

    public static Intent getVideoPickerIntent(Context context, String type) {
        Intent intent = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            for (String packageName : galleryPackages) {
                if (Utils.isAppInstalled(packageManager, packageName)){
                    intent = buildGalleryIntent(packageName,type);
                    break;
                }
            }

        } catch (Exception e) {

        }

        // The fallback asks any handler for one openable item of the type.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        return intent;
    }


    private static Intent buildGalleryIntent( String packageName, String type){
        // Points at the external video collection whatever type is passed.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType(type);
        intent.setPackage(packageName);
        return intent;
    }

     private static boolean isAppInstalled(PackageManager packageManager, String packageName) {
        try {
            // Flags of 0 ask for no extra details; a missing package throws NameNotFoundException,
            // which maps to false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
