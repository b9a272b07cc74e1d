/*
 * Opens a photo gallery app from any Context by trying three strategies in order and stopping at
 * the first that launches. First comes a generic MAIN intent with the APP_GALLERY category. Then
 * each package in a fixed list is tried in turn, first with that category intent and then with a
 * VIEW intent on the external images URI. Last comes an unscoped VIEW intent on the same URI. Each
 * attempt checks resolveActivity before startActivity and turns exceptions into false, so the next
 * attempt still runs. Only the last step shows a toast when nothing launches.
 */
package com.example.luckutil;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

public class GalleryUtils {

    /**
     * Returns true as soon as any launch succeeds. Returns false only after the fallback has also
     * failed, and by then the user has already been shown the toast. The list order sets priority,
     * so the first installed package that resolves wins.
     */
    public static boolean openSystemGallery(Context context) {
        // 优先尝试的包名列表
        String[] candidateApps = {
                "com.miui.gallery",             // 小米
                "com.hihonor.photos",           // 荣耀
                "com.huawei.photos",            // 华为
                "com.hihonor.gallery",          // 荣耀
                "com.oppo.gallery3d",           // OPPO
                "com.coloros.gallery3d",        // OPPO
                "com.oplus.gallery",            // OPPO/一加
                "com.sec.android.gallery3d",    // 三星
                "com.samsung.android.gallery",  // 三星
                "com.vivo.gallery",             // vivo
                "com.google.android.apps.photos", // 谷歌相册
                "com.android.gallery3d"         // 原生相册
        };

        // 策略1: 尝试APP_GALLERY分类
        if (tryOpenGalleryWithCategory(context)) {
            return true;
        }

        // 策略2: 遍历常见包名
        for (String pkg : candidateApps) {
            // Reached only when the category intent resolved nothing or threw. A package that
            // isn't installed simply resolves nothing and the loop moves on.
            if (tryOpenGalleryWithPackage(context, pkg)) {
                return true;
            }
        }

        // 策略3: 降级到MediaStore
        return openMediaStoreFallback(context);
    }

    /**
     * 直接包名检测+启动
     */
    private static boolean tryOpenGalleryWithPackage(Context context, String packageName) {
        // Both intents are restricted to packageName with setPackage. The method returns false
        // when the package handles neither intent.
        try {
            // 方式1: 通过分类检测
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_GALLERY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            // A null result means no matching activity. Checking it first avoids an
            // ActivityNotFoundException from startActivity.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }

            // 方式2: 尝试更通用的VIEW action
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // FLAG_GRANT_READ_URI_PERMISSION lets the target read the content URI. NEW_TASK is
            // needed when the context is not an Activity.
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setPackage(packageName);
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(viewIntent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过分类启动
     */
    private static boolean tryOpenGalleryWithCategory(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_GALLERY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * MediaStore降级方案（标准Android API）
     */
    private static boolean openMediaStoreFallback(Context context) {
        try {
            Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
            mediaIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mediaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            if (mediaIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mediaIntent);
                return true;
            } else {
                showNoGalleryToast(context);
                return false;
            }
        } catch (Exception e) {
            // The exception path also shows the toast, so the user gets feedback on either kind of
            // failure.
            e.printStackTrace();
            showNoGalleryToast(context);
            return false;
        }
    }

    private static void showNoGalleryToast(Context context) {
        Toast.makeText(context,
                "未找到相册应用，请手动打开相册查看图片",
                Toast.LENGTH_SHORT).show();
    }
}
