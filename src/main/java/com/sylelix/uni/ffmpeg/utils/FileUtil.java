/*
 * Static helpers for media files: existence checks, directory creation, suffix-based type tests,
 * text writing, byte copying and recursive deletion. The concat workflow goes through
 * writeVideoText, which copies each input video into the tmp directory from WeexSourcePath and
 * writes a list file naming the copies. deleteTmpDir later removes that directory with everything
 * in it. writeVideoText relies on copyFile and write, and write falls back on createNewFile when
 * its target is absent. Most failures are logged and reported as false or null, but copyFile and
 * writeVideoText let IOExceptions through.
 */
package com.sylelix.uni.ffmpeg.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 检查文件是否存在.
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 如果文件夹不存在就新建.
     * @param fileAbsolutePath 文件路径
     */
    public static boolean createParentFileDir(String fileAbsolutePath) {
        // getParentFile is null for a bare name such as "a.mp4", which counts as success, as does
        // an existing directory.
        File fileDir = new File(fileAbsolutePath).getParentFile();
        if (fileDir != null && !fileDir.exists()) {
            return fileDir.mkdirs();
        } else {
            return true;
        }
    }

    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no separator, so the whole string comes back;
        // "/sdcard/a/clip.mp4" gives "clip.mp4".
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static boolean writeVideoText(List<String> videoList) throws Exception {
        // A null or empty list writes nothing and returns false.
        if (videoList != null && videoList.size() > 0) {
            File concatTxtFile = new File(WeexSourcePath.concatVideoTxtPath);

            File tmpDir = new File(WeexSourcePath.tmpDirPath);
            if (!tmpDir.exists()){
                // Unlike the other failures here, a failure to create tmp throws instead of
                // returning false.
                if (!tmpDir.mkdirs()){
                    throw new LevenException("创建文件失败");
                }
            }

            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < videoList.size(); index++) {
                String video = videoList.get(index);
                // Entries hold only file names, so each video is copied next to the list file in
                // tmp, its list position first so that equal names from other folders stay apart.
                String copyName = index + "_" + FileUtil.getFileName(video);
                // Each line reads "file <name>", e.g. index 2 of "/x/clip.mp4" gives "file
                // 2_clip.mp4".
                builder.append("file ").append(copyName).append("\n");

                // concat.txt is written only after every copy has run, so an IOException from
                // copyFile stops this call before the list is written.
                FileUtil.copyFile(new File(video), WeexSourcePath.tmpDirPath + copyName);
            }
            // append is false, so any earlier list is overwritten.
            return write(concatTxtFile, builder.toString(), false);
        }
        return false;
    }

    public static void deleteTmpDir() {
        // Removes the tmp directory recursively, including concat.txt and the copied videos.
        FileUtil.deleteFile(new File(WeexSourcePath.tmpDirPath));
    }

    public static boolean isAudio(String fileName) {
        // The suffix is everything after the last dot; with no dot lastIndexOf is -1, so the whole
        // name is tested, e.g. "mp3" alone counts as audio.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        return "m4a".equalsIgnoreCase(suffix) ||
                "xmf".equalsIgnoreCase(suffix) ||
                "ogg".equalsIgnoreCase(suffix) ||
                "wav".equalsIgnoreCase(suffix) ||
                "aiff".equalsIgnoreCase(suffix) ||
                "midi".equalsIgnoreCase(suffix) ||
                "vqf".equalsIgnoreCase(suffix) ||
                "aac".equalsIgnoreCase(suffix) ||
                "flac".equalsIgnoreCase(suffix) ||
                "tak".equalsIgnoreCase(suffix) ||
                "wv".equalsIgnoreCase(suffix) ||
                "mp3".equalsIgnoreCase(suffix) ||
                "mid".equalsIgnoreCase(suffix) ||
                "amr".equalsIgnoreCase(suffix) ||
                "awb".equalsIgnoreCase(suffix);
    }

    public static boolean isVideo(String fileName) {
        // Same suffix rule as isAudio, e.g. "Clip.MP4" gives "mp4" and returns true.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        return "avi".equalsIgnoreCase(suffix) ||
                "mp4".equalsIgnoreCase(suffix) ||
                "dvd".equalsIgnoreCase(suffix) ||
                "mov".equalsIgnoreCase(suffix) ||
                "mkv".equalsIgnoreCase(suffix) ||
                "mp2v".equalsIgnoreCase(suffix) ||
                "mpe".equalsIgnoreCase(suffix) ||
                "mpeg".equalsIgnoreCase(suffix) ||
                "mpg".equalsIgnoreCase(suffix) ||
                "asx".equalsIgnoreCase(suffix) ||
                "asf".equalsIgnoreCase(suffix) ||
                "flv".equalsIgnoreCase(suffix) ||
                "navi".equalsIgnoreCase(suffix) ||
                "divx".equalsIgnoreCase(suffix) ||
                "rm".equalsIgnoreCase(suffix) ||
                "rmvb".equalsIgnoreCase(suffix) ||
                "dat".equalsIgnoreCase(suffix) ||
                "mpa".equalsIgnoreCase(suffix) ||
                "vob".equalsIgnoreCase(suffix) ||
                "3gp".equalsIgnoreCase(suffix) ||
                "swf".equalsIgnoreCase(suffix) ||
                "wmv".equalsIgnoreCase(suffix);
    }

    public static boolean isImage(String fileName) {
        // Same suffix rule as isAudio, e.g. "photo.JPG" gives "jpg" and returns true.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        return "bmp".equalsIgnoreCase(suffix) ||
                "pcx".equalsIgnoreCase(suffix) ||
                "tiff".equalsIgnoreCase(suffix) ||
                "gif".equalsIgnoreCase(suffix) ||
                "jpeg".equalsIgnoreCase(suffix) ||
                "tga".equalsIgnoreCase(suffix) ||
                "exif".equalsIgnoreCase(suffix) ||
                "fpx".equalsIgnoreCase(suffix) ||
                "psd".equalsIgnoreCase(suffix) ||
                "cdr".equalsIgnoreCase(suffix) ||
                "raw".equalsIgnoreCase(suffix) ||
                "eps".equalsIgnoreCase(suffix) ||
                "jpg".equalsIgnoreCase(suffix) ||
                "png".equalsIgnoreCase(suffix) ||
                "hdri".equalsIgnoreCase(suffix) ||
                "ai".equalsIgnoreCase(suffix);
    }

    public static String getAudioPath(String ext) {
        // The name is the current time in milliseconds plus ext, so ext must carry its dot, e.g.
        // ".aac" gives audioPath + "<millis>.aac"; two calls in the same millisecond get the same
        // path.
        return WeexSourcePath.audioPath + System.currentTimeMillis() + ext;
    }

    /**
     * Returns the same File once it exists or is created, and null only when an IOException is
     * thrown; if mkdirs fails, the file comes back uncreated. The file must have a parent path.
     */
    public static File createNewFile(File file) {
        try {
            if (!file.exists()) {
                File fileDir = file.getParentFile();
                if (!fileDir.exists()) {
                    if (fileDir.mkdirs()) {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    }
                } else if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
            file = null;
        }
        return file;
    }

    public static boolean write(File file, String data, boolean append) {
        // Empty data returns false without touching the file.
        if (file == null || data.isEmpty()) {
            return false;
        }

        if (!file.exists()) {
            // When creation throws, file becomes null and the stream constructor below throws; the
            // catch turns that into false.
            file = createNewFile(file);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(data.getBytes());
            // The finally block still closes the stream after this return.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * Errors from opening, reading or writing propagate as IOException; errors on close are logged
     * and make the result false. Success also needs equal lengths after both streams are closed.
     */
    public static boolean copyFile(File source, String targetPath) throws IOException {
        File targetFile = new File(targetPath);
        File fileDir = targetFile.getParentFile();
        if (fileDir != null && !fileDir.exists()) {
            fileDir.mkdirs();
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean isSuccess = true;
        try {
            inputStream = new FileInputStream(source);
            // An existing target is truncated before writing.
            outputStream = new FileOutputStream(targetPath);
            int byteRead;
            // read returns -1 at the end, and only byteRead bytes are written per chunk, so a
            // 2500-byte file copies as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            while ((byteRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                    isSuccess = false;
                }
            }
            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                    isSuccess = false;
                }
            }
        }

        // The lengths are read after both streams close, so all written bytes are counted, e.g.
        // 2500 against 2500 passes.
        long sourceFileSize = source.length();
        long targetFileSize = targetFile.length();

        return sourceFileSize == targetFileSize && isSuccess;
    }

    /**
     * Deletes depth-first, because File.delete does not remove a directory that still has entries.
     * Children go first, then the directory itself.
     */
    public static void deleteFile(File file) {
        if (!file.exists())
            return;

        if (file.isFile()) {
            file.delete();
        }else if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i=0; i<files.length; i++) {
                FileUtil.deleteFile(files[i]);
            }
        }
        // For a plain file this second delete finds nothing left and just returns false.
        file.delete();
    }
}
