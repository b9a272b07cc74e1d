// Stand-in for the uni-app runtime: a JavaScript callback handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Delivers the payload; the JavaScript side then drops the callback. */
    void invoke(Object data);

    /** Delivers the payload and keeps the callback for further calls. */
    void invokeAndKeepAlive(Object data);
}
