// Stand-in for the uni-app runtime: app paths that the host sets when it starts.
package io.dcloud.common.util;

public class BaseInfo {
    /** The folder of the app's bundles. */
    public static String sBaseFsAppsPath;
}
