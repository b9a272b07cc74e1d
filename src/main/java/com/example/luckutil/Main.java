/*
 * Exposes device and file helpers to the app's JavaScript layer: each annotated method reads its
 * arguments from a JSON object and answers either with a returned JSON object or through a
 * callback carrying success or code fields. Files are copied into the public Downloads folder and
 * can then be announced to the media scanner. Remote URLs are downloaded on a shared static thread
 * pool into the cache directory under an MD5-based name, and launcher dynamic shortcuts are
 * rebuilt from a static list that getShortcuts later reads back. download2Cache must create the
 * pool before downloadFileAsync runs, and setShortcut must fill the list before getShortcuts
 * reports anything.
 */
package com.example.luckutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Instances share the static download pool and the static shortcut list, so state set through one
 * module instance is seen by all of them in the process.
 */
public class Main extends UniModule {

    /**
     * Runs off the UI thread and returns synchronously. Copies the file at options.path into the
     * public Downloads directory, renaming it to options.title plus the original extension, then
     * deletes the source. Example: path /data/x/a.mp4 with title clip gives Downloads/clip.mp4 and
     * {code: success, file_path}; an IOException gives {code: fail}.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject moveFile(JSONObject options) {
        Log.e("moveFile", "moveFile");
        try {
            String filePath = options.getString("path");
            String fileName = options.getString("title");

            File file = new File(filePath);
            String oldFileName = file.getName();
            String fileType = getFileExtension(oldFileName);
            // When the source name has no usable extension, the copy keeps its original name and
            // title is ignored; e.g. README stays README.
            if (fileType != null && fileType != "") {
                oldFileName = fileName + "." + fileType;
            }
            Log.e("moveFile", "fileName");
            // An existing file with the same name in Downloads is overwritten by the
            // FileOutputStream below.
            File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), oldFileName);
            String newFilePath = newFile.getPath();
            Log.e("moveFile", "newPath");
            // 移动文件
            Context context = mWXSDKInstance.getContext();
            // A byte copy works even when source and target sit on different file systems, where
            // File.renameTo can fail; the source is deleted only after both streams have closed
            // without an IOException.
            try (InputStream inputStream = new FileInputStream(file);
                 OutputStream outputStream = new FileOutputStream(newFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
            file.delete();

            JSONObject callbackData = new JSONObject();
            callbackData.put("code", "success");
            callbackData.put("file_path", newFilePath);
            Log.e("moveFile", "success");
            return callbackData;
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject callbackData = new JSONObject();
        callbackData.put("code", "fail");
        Log.e("moveFile", "fail");
        return callbackData;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject refreshMedia(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        try {
            String path = options.getString("path");
            Log.e("refreshMedia", path);

            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject callbackData = new JSONObject();
            callbackData.put("code", "fail");
            Log.e("refreshMedia", "fail");
            return callbackData;
        }
        JSONObject callbackData = new JSONObject();
        callbackData.put("code", "success");
        Log.e("refreshMedia", "success");
        return callbackData;
    }

    private static final String TAG = "LuckUtil";

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * starts the name. Examples: report.final.pdf gives pdf, .nomedia gives an empty string, and
     * name. also gives an empty string because nothing follows the dot.
     */
    private String getFileExtension(String fileName) {

        if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) {
            return "";
        } else {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
    }

    /**
     * Runs on the UI thread and answers through the callback. Collects the label and package name
     * of each installed app; on an exception, the apps gathered so far are still sent, with code
     * fail.
     */
    @UniJSMethod
    public void getAppList(UniJSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        List<JSONObject> apps = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();

            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : packages) {
                // Both flags must be clear, so preinstalled apps and updates of preinstalled apps
                // are left out.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    String appName = packageInfo.loadLabel(packageManager).toString();
                    String packageName = packageInfo.packageName;

                    JSONObject app = new JSONObject();
                    app.put("name", appName);
                    app.put("package", packageName);
                    apps.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject callbackData = new JSONObject();
            callbackData.put("code", "fail");
            callbackData.put("data", apps);
            callback.invoke(callbackData);
            return;
        }
        JSONObject callbackData = new JSONObject();
        callbackData.put("code", "success");
        callbackData.put("data", apps);
        callback.invoke(callbackData);
    }

    /**
     * Returns {code: 0, msg: id} when getDeviceID finds an id, otherwise {code: -1} with an error
     * message; options is not read.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getAndroidId(JSONObject options) {
        JSONObject result = new JSONObject();
        String androidId = getDeviceID(mWXSDKInstance.getContext());
        if (androidId != null) {
            result.put("code", 0);
            result.put("msg", androidId);
        } else {
            result.put("code", -1);
            result.put("msg", "获取安卓id失败了");
        }
        return result;
    }

    /**
     * Looks first in the private cache preferences and reads Settings.Secure.ANDROID_ID only on a
     * miss, storing a non-null value with apply() so later calls skip the system lookup. Because
     * the stored copy wins, the returned id stays the same even if the system value later changes.
     * Any exception becomes null, which getAndroidId reports as failure.
     */
    public String getDeviceID(Context context) {
        try {
            String PREFS_NAME = "cache";
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String KEY_ANDROID_ID = "KEY_ANDROID_ID";
            String id = sp.getString(KEY_ANDROID_ID, null);
            if (id == null) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (id != null) {
                    sp.edit().putString(KEY_ANDROID_ID, id).apply();
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject goToMarket(JSONObject options) {
        JSONObject result = new JSONObject();
        Context context = mUniSDKInstance.getContext();
        String packageName = context.getPackageName();
        final String manufacturer = Build.MANUFACTURER.toLowerCase(); // 华为手机制造商通常是 "Huawei"
        final String brand = Build.BRAND.toLowerCase(); // 华为手机品牌通常是 "Huawei" 或 "Honor"
        // If reading hw_appid throws, for example when options is null, it stays empty and the
        // app-id jump below is skipped.
        String hw_appid = "";
        try {
            hw_appid = options.getString("hw_appid");
        } catch (Exception ignored) {
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            boolean isHuawei = false;
            boolean isVIVO = false;
            boolean isOPPO = false;
            boolean isHonor = false;
            // The first matching branch wins, so a device whose strings contain names from two
            // branches takes the earlier store; sub-brand names listed in a branch share that
            // branch's store package.
            if (manufacturer.contains("huawei") || brand.contains("huawei")) {
                // 设置华为应用市场的包名
                intent.setPackage("com.huawei.appmarket");
                isHuawei = true;
            } else if (manufacturer.contains("honor") || brand.contains("honor")) {
                // 设置荣耀应用市场的包名
                intent.setPackage("com.hihonor.appmarket");
                isHonor = true;
            } else if (manufacturer.contains("xiaomi") || brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("blackshark")) {
                // 设置小米应用市场的包名
                intent.setPackage("com.xiaomi.market");
            } else if (manufacturer.contains("oppo") || brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
                // 设置OPPO应用市场的包名
                intent.setPackage("com.heytap.market");
                isOPPO = true;
            } else if (manufacturer.contains("vivo") || brand.contains("vivo")) {
                // 设置VIVO应用市场的包名
                intent.setPackage("com.bbk.appstore");
                isVIVO = true;
            } else if (manufacturer.contains("meizu") || brand.contains("meizu")) {
                // 设置魅族应用市场的包名
                intent.setPackage("com.meizu.mstore");
            } else if (manufacturer.contains("samsung") || brand.contains("samsung")) {
                // 设置三星应用市场的包名
                intent.setPackage("com.sec.android.app.samsungapps");
            } else {
                // 默认为空
                intent.setPackage(null);
            }
            // The else-if chain above sets at most one family flag, so at most one dedicated jump
            // below runs and its result alone decides isOtherMarket.
            boolean isOtherMarket = false;
            // 是华为才执行
            if (isHuawei && !"".equals(hw_appid)) {
                isOtherMarket = toHWMarketByAppId(context, hw_appid);
            }
            if (isVIVO) {
                // These jumps cast the context to Activity, so a non-Activity context throws
                // ClassCastException and ends in the code -1 result.
                isOtherMarket = AppStore.jumpToVIVOComment((Activity) context, packageName);
            }
            if (isOPPO) {
                isOtherMarket = AppStore.jumpToOPPOComment((Activity) context);
            }
            if (isHonor) {
                isOtherMarket = AppStore.jumpToHonorComment((Activity) context, packageName);
            }
            // 未跳转到特定应用市场，则使用默认
            if (!isOtherMarket) {
                context.startActivity(intent);
            }
            result.put("code", 0);
            result.put("msg", "success");
            return result;
        } catch (Exception e) {
            result.put("code", -1);
            result.put("msg", e.getMessage());
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Starts the store's app-link URI for the given id and returns true once startActivity does
     * not throw. Any failure, such as no activity for the URI, returns false so that goToMarket
     * falls back to its generic intent.
     */
    public boolean toHWMarketByAppId(Context context, String appid) {
        try {
            // 华为应用商店的详情页面的 URI
            Uri uri = Uri.parse("market://com.huawei.appmarket.applink?appId=" + appid);

            // 创建 Intent 并设置 Action 为 ACTION_VIEW，打开华为应用商店的详情页面
            Intent huaweiIntent = new Intent(Intent.ACTION_VIEW, uri);

            // 启动华为应用商店的详情页面
            context.startActivity(huaweiIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delegates to Utils and maps any exception to the string none.
     */
    @UniJSMethod(uiThread = false)
    public String checkPhotoAccessStatus() {
        try {
            return Utils.checkPhotoAccessStatus(mUniSDKInstance.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "none";
    }

    /**
     * Returns what GalleryUtils reports; exceptions are not caught here.
     */
    @UniJSMethod(uiThread = false)
    public boolean openRecentPhotos() {
        return GalleryUtils.openSystemGallery(mUniSDKInstance.getContext());
    }

    /**
     * Re-encodes the image at options.path as JPEG at quality 90 through ImageConverter and
     * returns its path, width, height and fileSize. A reported failure and an exception both
     * return null, so callers must treat null as failure.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject convertWebpToJpg(JSONObject options) {
        try {
            String webpFilePath = options.getString("path");
            ConvertResult convertResult = ImageConverter.convertWebpToJpg(webpFilePath, 90);
            if (convertResult.success) {
                JSONObject result = new JSONObject();
                result.put("path", convertResult.path);
                result.put("width", convertResult.width);
                result.put("height", convertResult.height);
                result.put("fileSize", convertResult.fileSize);
                return result;
            } else {
                Log.e("convertWebpToJpg", "转换失败: " + convertResult.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Created on first use by download2Cache with 15 threads and shared by all instances;
     * downloadFileAsync relies on it already existing.
     */
    private static ExecutorService download_executor;

    /**
     * Validates options.url, then downloads it into the cache directory on the shared pool. Every
     * answer carries success, progress, from and runtime in milliseconds since this call.
     * Intermediate progress uses invokeAndKeepAlive so the callback stays usable; the final
     * success or failure uses invoke.
     */
    @UniJSMethod(uiThread = false)
    public void download2Cache(JSONObject options, final JSCallback callback) {
        final long s_time = System.currentTimeMillis();
        final String url;
        try {
            url = options.getString("url");
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                long e_time = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("success", false);
                params.put("error", "URL格式错误，必须以 http:// 或 https:// 开头");
                params.put("progress", 0);
                params.put("from", "download");
                params.put("runtime", e_time - s_time);
                callback.invoke(params);
                return;
            }
        } catch (Exception e) {
            long e_time = System.currentTimeMillis();
            Map<String, Object> params = new HashMap<>();
            params.put("success", false);
            params.put("error", "url参数错误，url 参数为必传");
            params.put("progress", 0);
            params.put("from", "download");
            params.put("runtime", e_time - s_time);
            callback.invoke(params);
            return;
        }
        boolean progressEnable;
        try {
            // A missing or unreadable flag ends in the catch and disables progress reports.
            progressEnable = options.getBoolean("progress_enable");
        } catch (Exception e) {
            progressEnable = false;
        }
        final boolean finalProgressEnable = progressEnable;
        // The pool is created once and reused by later calls; this file never shuts it down.
        if (download_executor == null) {
            download_executor = Executors.newFixedThreadPool(15);
        }
        downloadFileAsync(url, mUniSDKInstance.getContext().getCacheDir(), new DownloadCallback() {
            @Override
            public void onSuccess(String filePath, String format, String from) {
                long e_time = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                params.put("path", filePath);
                params.put("ext", format);
                params.put("from", from);
                params.put("progress", 100);
                params.put("runtime", e_time - s_time);
                callback.invoke(params);
            }

            @Override
            public void onFailure(String errorMessage) {
                long e_time = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("success", false);
                params.put("error", errorMessage);
                params.put("progress", 0);
                params.put("from", "download");
                params.put("runtime", e_time - s_time);
                callback.invoke(params);
            }

            @Override
            public void onProgress(int progress) {
                // Progress is suppressed unless enabled, and 100 is left to onSuccess so that the
                // final message is the one sent with invoke.
                if (!finalProgressEnable || progress >= 100) {
                    return;
                }
                long e_time = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("progress", progress);
                params.put("success", true);
                params.put("path", "");
                params.put("ext", "");
                params.put("from", "download");
                params.put("runtime", e_time - s_time);
                callback.invokeAndKeepAlive(params);
            }
        });
    }

    // HTTPS 主机使用系统默认的证书与主机名校验
    public static void useDefaultSslContext() {
        // A failure to obtain or initialise the context is swallowed, leaving the previous default
        // factory in place. Null key and trust managers make the context use the platform
        // defaults, and the new factory applies to every HttpsURLConnection created afterwards in
        // the process.
        try {
            // 使用系统默认的 TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new java.security.SecureRandom());

            // 将默认的 SSLSocketFactory 设置为该 TLS 上下文的
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    /**
     * Implemented in download2Cache. downloadFileAsync calls onProgress zero or more times and
     * then onSuccess or onFailure, all on a pool thread.
     */
    public interface DownloadCallback {
        void onSuccess(String filePath, String format, String from);

        void onFailure(String errorMessage);

        void onProgress(int progress);
    }

    // 异步下载文件的方法
    public static void downloadFileAsync(String fileURL, File cacheDir, final DownloadCallback callback) {
        // The cache name is the MD5 of the whole URL plus the extension taken from it, so the same
        // URL always maps to the same file. Example: a URL whose extension is png becomes
        // <md5>.png, and one with no extension gets .tmp.
        download_executor.submit(() -> {
            File cacheFile = null;
            File partFile = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection conn = null;
            try {
                String format = Utils.getFileExtensionFromUrl(fileURL);
                if (format.isEmpty()) {
                    format = "tmp";
                }
                String fileName = Utils.md5(fileURL) + "." + format;
                cacheFile = new File(cacheDir, fileName);
                // An existing file counts as a complete earlier download and is returned without
                // network access; it is never revalidated against the server.
                if (cacheFile.exists()) {
                    callback.onSuccess(cacheFile.getAbsolutePath(), format, "cache");
                    return;
                }
                URL url = new URL(fileURL);
                conn = (HttpURLConnection) url.openConnection();
                // 10 s to connect and 120 s for each read; exceeding either throws, and the error
                // is reported through the catch below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(120000);
                conn.connect();
                int responseCode = conn.getResponseCode();

                // 206 is accepted alongside 200. Any other status, e.g. 404, reports its number as
                // a failure and writes no file.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // The value is -1 when the length is unknown or exceeds the int range, which
                    // disables progress reports below.
                    int fileLength = conn.getContentLength();
                    inputStream = conn.getInputStream();
                    // Written under its own name and renamed once complete, so a cut-off or parallel
                    // download never stands as the cached file.
                    partFile = File.createTempFile(fileName, ".part", cacheDir);
                    fileOutputStream = new FileOutputStream(partFile);

                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    int totalBytesRead = 0;
                    int lastProgress = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;

                        if (fileLength > 0) {
                            // Multiplying as a long avoids int overflow; e.g. 1,500,000 of
                            // 3,000,000 bytes gives 50. A report fires only when the integer
                            // percentage changes, so at most about a hundred calls are made.
                            int progress = (int) ((totalBytesRead * 100L) / fileLength);
                            if (progress != lastProgress) {
                                callback.onProgress(progress);
                                lastProgress = progress;
                            }
                        }
                    }
                    // Closed before the rename so all bytes are flushed; the second close in
                    // finally then has no effect.
                    fileOutputStream.close();
                    // Moves the finished temp file onto the name that later calls test with
                    // exists().
                    partFile.renameTo(cacheFile);

                    callback.onSuccess(cacheFile.getAbsolutePath(), format, "download");
                } else {
                    callback.onFailure("下载失败，HTTP状态码: " + responseCode);
                }
            } catch (Exception e) {
                // Only the temp file is removed, so a complete copy from an earlier download is
                // never deleted here.
                if (partFile != null && partFile.exists()) {
                    partFile.delete();
                }
                callback.onFailure("下载异常: " + e.getMessage());
            } finally {
                // The finally block runs on every path, including the early cache-hit return,
                // where all three resources are still null.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public int getTargetSdkVersion() {
        // Delegates to Utils with the current context.
        return Utils.getTargetSdkVersion(mUniSDKInstance.getContext());
    }

    /**
     * Returns code 0 with the last stored shortcut id and content and removes them, so each stored
     * tap is reported once. With nothing stored, it returns code -1 with null fields.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getClickShortCut() {
        Context context = mUniSDKInstance.getContext();
        SharedPreferences prefs = context.getSharedPreferences("shortcut_prefs", Context.MODE_PRIVATE);
        int code = -1;
        String shortcutId = prefs.getString("last_shortcut_id", null);
        String shortcutContent = prefs.getString("last_shortcut_content", null);
        if (shortcutId != null) {
            Log.d("Shortcut", "读取到快捷方式: id=" + shortcutId + ", content=" + shortcutContent);
            // 读取后可以清除，避免下次重复
            prefs.edit().remove("last_shortcut_id").remove("last_shortcut_content").apply();
            code = 0;
        }
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("shortcutId", shortcutId);
        result.put("shortcutContent", shortcutContent);
        Log.e("moveFile", "fail");
        return result;
    }

    // 快捷方式项的数据结构
    private static class ShortcutItem {
        /**
         * Holds one entry of options.list as given; any field may be null if the item lacks that
         * key.
         */
        String id;
        String iconName;
        String shortLabel;
        String longLabel;
        String content;

        ShortcutItem(String id, String iconName, String shortLabel, String longLabel, String content) {
            this.id = id;
            this.iconName = iconName;
            this.shortLabel = shortLabel;
            this.longLabel = longLabel;
            this.content = content;
        }
    }

    // 存储快捷方式列表
    private static List<ShortcutItem> shortcutList = new ArrayList<>();

    /**
     * Runs on the UI thread and needs API 25, where ShortcutManager became available; older
     * versions get success false. Replaces the static list with options.list, publishes it as the
     * app's dynamic shortcuts, and answers {success, message}.
     */
    @UniJSMethod(uiThread = true)
    public void setShortcut(JSONObject options, JSCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            callCallback(callback, false, "不支持的Android版本");
            return;
        }

        // 清除上一次的shortcutList
        shortcutList.clear();

        // The list is cleared before parsing. A parse error therefore leaves shortcutList holding
        // only the items read so far, while the published shortcuts keep their previous state.
        try {
            // 解析appid和快捷方式列表
            String appid = options.getString("appid");
            // A missing list gives null, so list.size() throws and failure is reported.
            JSONArray list = options.getJSONArray("list");

            // 解析并存入shortcutList
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                String id = item.getString("id");
                String iconName = item.getString("iconName");
                String shortLabel = item.getString("shortLabel");
                String longLabel = item.getString("longLabel");
                String content = item.getString("content");

                shortcutList.add(new ShortcutItem(id, iconName, shortLabel, longLabel, content));
            }

            // 重新设置快捷方式
            updateShortcuts(appid);
            callCallback(callback, true, "设置成功");

        } catch (Exception e) {
            Log.e(TAG, "设置快捷方式失败", e);
            callCallback(callback, false, e.getMessage());
        }
    }

    /**
     * Builds one ShortcutInfo per list item, each launching ShortcutDispatcherActivity with the
     * item's id and content as extras. All dynamic shortcuts are replaced at once, so an empty
     * list removes them. A null or empty short label, or more items than the launcher allows,
     * throws, and setShortcut reports that as failure.
     */
    private void updateShortcuts(String appid) {
        ShortcutManager shortcutManager = (ShortcutManager) mWXSDKInstance.getContext()
                .getSystemService(Context.SHORTCUT_SERVICE);

        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (ShortcutItem item : shortcutList) {
            Intent dispatchIntent = new Intent(mWXSDKInstance.getContext(), ShortcutDispatcherActivity.class);
            // Shortcut intents must carry an action, or setIntent rejects them.
            dispatchIntent.setAction(Intent.ACTION_VIEW);
            dispatchIntent.putExtra("shortcut_id", item.id);
            dispatchIntent.putExtra("shortcut_content", item.content);

            // 根据iconName加载图标
            Icon icon = getIconFromName(item.iconName, appid);

            ShortcutInfo shortcut = new ShortcutInfo.Builder(mWXSDKInstance.getContext(), item.id)
                    .setShortLabel(item.shortLabel)
                    .setLongLabel(item.longLabel)
                    .setIcon(icon)
                    .setIntent(dispatchIntent)
                    .build();

            shortcuts.add(shortcut);
        }

        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    /**
     * Loads a bitmap only for paths containing static/ whose file exists. Anything else, a missing
     * file or an exception falls back to the platform add icon.
     */
    private Icon getIconFromName(String iconName, String appid) {
        try {
            if (iconName.contains("static/")) { // 处理静态资源图标
                File file = new File(iconName);
                if (file.exists()) {
                    // An undecodable file yields a null bitmap, which Icon rejects with an
                    // exception; the catch turns that into the default icon.
                    return Icon.createWithBitmap(BitmapFactory.decodeFile(iconName));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取图标失败", e);
        }

        // 使用默认图标
        return Icon.createWithResource(mWXSDKInstance.getContext(), android.R.drawable.ic_menu_add);
    }

    /**
     * Reports the id and content of the list last given to setShortcut in this process, not what
     * the launcher currently shows; the static list is empty after a restart.
     */
    @UniJSMethod(uiThread = false)
    public void getShortcuts(JSCallback callback) {
        JSONArray result = new JSONArray();
        try {
            for (ShortcutItem item : shortcutList) {
                JSONObject obj = new JSONObject();
                obj.put("id", item.id);
                obj.put("content", item.content);
                result.add(obj);
            }
            callCallback(callback, result);
        } catch (Exception e) {
            Log.e(TAG, "获取快捷方式列表失败", e);
            callCallback(callback, new JSONArray());
        }
    }

    /**
     * Both overloads skip a null callback.
     */
    private void callCallback(JSCallback callback, Object data) {
        if (callback != null) {
            callback.invoke(data);
        }
    }

    /**
     * Errors while building or sending the result are dropped, so a failing callback does not
     * reach the caller.
     */
    private void callCallback(JSCallback callback, boolean success, String message) {
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("success", success);
                result.put("message", message);
                callback.invoke(result);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the notification settings through NotificationUtils and always answers true, even when
     * opening failed, so the value carries no outcome.
     */
    @UniJSMethod
    public void openNoticeSetting(UniJSCallback callback) {
        try {
            NotificationUtils.openNoticeSetting(mWXSDKInstance.getContext());
        } catch (Exception ignored) {
        }
        callback.invoke(true);
    }
}
