/*
 * Builds the audio, tmp and concat-list paths by appending fixed folder names to the root path
 * taken from DeviceInfo.
 */
package com.sylelix.uni.ffmpeg.utils;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.util.BaseInfo;

public class WeexSourcePath {
    public static String sBaseFsAppsPath = BaseInfo.sBaseFsAppsPath;
    public static String packagePath = DeviceInfo.sBaseFsRootPath;

    public static String imageDir = "images";
    public static String videoDir = "video";
    public static String audioDir = "audio";
    public static String tmpDir = "tmp";

    /**
     * These are computed once when the class loads, so later changes to packagePath or the folder
     * names do not update them.
     */
    public static String audioPath = packagePath + audioDir + "/";
    public static String tmpDirPath = packagePath + tmpDir + "/";
    public static String concatVideoTxtPath =  tmpDirPath + "concat.txt";
}
