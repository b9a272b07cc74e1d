package com.example.luckutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Activity behind each shortcut made by setShortcut: it stores which shortcut was tapped, for
 * getClickShortCut, and brings the app forward.
 */
public class ShortcutDispatcherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getSharedPreferences("shortcut_prefs", Context.MODE_PRIVATE).edit()
                .putString("last_shortcut_id", intent.getStringExtra("shortcut_id"))
                .putString("last_shortcut_content", intent.getStringExtra("shortcut_content"))
                .apply();
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        finish();
    }
}
