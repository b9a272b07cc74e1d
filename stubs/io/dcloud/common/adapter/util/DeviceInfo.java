// Stand-in for the uni-app runtime: device paths that the host sets when it starts.
package io.dcloud.common.adapter.util;

public class DeviceInfo {
    /** The app's private storage root; it ends with a separator. */
    public static String sBaseFsRootPath;
}
