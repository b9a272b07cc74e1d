// Stand-in for the uni-app runtime: the base class of a native module. The runtime creates the module,
// attaches its SDK instance and forwards the Activity's results to it.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniModule {
    protected AbsSDKInstance mUniSDKInstance;
    protected AbsSDKInstance mWXSDKInstance;

    /** Set by the host when it creates the module. */
    public void setSDKInstance(AbsSDKInstance instance) {
        mUniSDKInstance = instance;
        mWXSDKInstance = instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
