/*
 * Each public method builds a deep-link URI for one store and passes it, with that store's package
 * name, to open. Pinning the view intent to that package means only that store app can answer it.
 */
package com.example.luckutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in a vendor's app store. Each method answers whether a page was started.
 */
public class AppStore {

    public static boolean jumpToVIVOComment(Activity activity, String packageName) {
        return open(activity, "vivomarket://details?id=" + packageName + "&th_name=need_comment", "com.bbk.appstore");
    }

    public static boolean jumpToOPPOComment(Activity activity) {
        // Unlike the other two methods, this one reads the package name from the activity rather
        // than taking it as a parameter.
        return open(activity, "oaps://mk/developer/comment?pkg=" + activity.getPackageName(), "com.heytap.market");
    }

    public static boolean jumpToHonorComment(Activity activity, String packageName) {
        return open(activity, "honormarket://details?id=" + packageName, "com.hihonor.appmarket");
    }

    private static boolean open(Activity activity, String uri, String storePackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(storePackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Null means no installed app in the pinned package handles the URI, so the method
            // answers false instead of starting anything.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
