// Stand-in for the Huawei video editor UI: its media picker screen, a plain Activity here. The editor
// behind it is not rebuilt.
package com.huawei.hms.videoeditor.ui.mediapick.activity;

import android.app.Activity;

public class MediaPickActivity extends Activity {
}
