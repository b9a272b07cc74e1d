// Stand-in for the uni-app runtime: the older name of a JavaScript callback.
package com.taobao.weex.bridge;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public interface JSCallback extends UniJSCallback {
}
