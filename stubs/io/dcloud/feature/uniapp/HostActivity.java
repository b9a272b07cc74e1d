// Stand-in for the uni-app runtime: the app's own launch Activity, whose pages call the modules.
package io.dcloud.feature.uniapp;

import android.app.Activity;

public class HostActivity extends Activity {
}
