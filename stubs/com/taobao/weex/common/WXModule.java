// Stand-in for the uni-app runtime: the older base class of a native module.
package com.taobao.weex.common;

import io.dcloud.feature.uniapp.common.UniModule;

public abstract class WXModule extends UniModule {
}
