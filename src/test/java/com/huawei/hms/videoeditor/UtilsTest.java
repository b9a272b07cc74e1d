/*
 * Checks how Utils.getVideoPickerIntent picks an intent. When a gallery package it knows is
 * installed, it builds ACTION_PICK bound to that package. Otherwise it builds ACTION_GET_CONTENT
 * with CATEGORY_OPENABLE and no package. The requested MIME type is kept either way.
 */
package com.huawei.hms.videoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo with only a package name is enough to count as installed for the picker.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void videoPickerPrefersTheFirstInstalledGallery() {
        install("com.google.android.apps.photos");
        // Both packages are installed, yet the second one is chosen, so the choice follows the
        // utility's own order of preference, not the order of installation.
        install("com.vivo.gallery");
        Intent intent = Utils.getVideoPickerIntent(RuntimeEnvironment.getApplication(), "video/*");
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        assertEquals("com.vivo.gallery", intent.getPackage());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void videoPickerFallsBackToOpenableContent() {
        // No package is installed in this test, so the fallback intent is built.
        Intent intent = Utils.getVideoPickerIntent(RuntimeEnvironment.getApplication(), "video/mp4");
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertNull(intent.getPackage());
    }
}
