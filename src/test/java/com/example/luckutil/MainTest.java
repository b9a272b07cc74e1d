/*
 * Exercises the utility module's bridge methods under Robolectric. Each test builds fake device
 * state with the shadow APIs (files, installed packages, settings, intent filters or a local HTTP
 * server), calls one module method, and checks the JSON answer or the intent that was started.
 * Synchronous methods return a JSONObject directly. Asynchronous ones answer through a
 * TestHost.Callback, whose next call waits for the following payload. Started activities are read
 * back in order with host.nextStarted(). The download tests share one server and one latch, so a
 * transfer can be held half done; stopServer shuts the server down after every test.
 */
package com.example.luckutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * JUnit builds a new MainTest for each test method, so each test gets its own host and module
     * and no state carries over between tests.
     */
    private final TestHost host = new TestHost();
    private final Main main = host.attach(new Main());
    /**
     * Only serve sets this; it stays null in tests that start no server, which is why stopServer
     * checks it.
     */
    private HttpServer server;
    /** The server sends the first half of a body, then waits for this. */
    private final CountDownLatch secondHalf = new CountDownLatch(1);

    /**
     * Runs after every test. stop(0) closes the server without waiting for open exchanges, so a
     * test that failed mid-download does not leave the port bound.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Turns an options literal into the JSONObject the module methods take; paths are built into
     * these literals by string concatenation.
     */
    private static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    @Test
    public void moveFileMovesIntoDownloadsUnderTheTitle() throws Exception {
        // The source sits in the app's cache directory, so the move goes from there into the
        // public Downloads folder.
        File source = new File(host.activity.getCacheDir(), "clip.mp3");
        Files.write(source.toPath(), new byte[]{1, 2, 3});

        // The new name is the title plus the source's extension: title song and clip.mp3 give
        // song.mp3 in Downloads.
        JSONObject result = main.moveFile(json("{\"path\":\"" + source + "\",\"title\":\"song\"}"));

        File moved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3");
        assertEquals("success", result.getString("code"));
        assertEquals(moved.getPath(), result.getString("file_path"));
        // Three bytes at the target and no file left at the source show a move rather than a copy.
        assertEquals(3, moved.length());
        assertFalse(source.exists());
        // A source that does not exist answers code fail instead of throwing.
        assertEquals("fail", main.moveFile(json("{\"path\":\"/nope/x.mp3\",\"title\":\"t\"}")).getString("code"));
    }

    @Test
    public void refreshMediaBroadcastsTheScan() {
        assertEquals("success", main.refreshMedia(json("{\"path\":\"/sdcard/a.jpg\"}")).getString("code"));
        Intent scan = shadowOf(host.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/a.jpg", scan.getDataString());
    }

    @Test
    public void getAppListListsUserApps() throws Exception {
        // The ApplicationInfo carries no FLAG_SYSTEM bit. nonLocalizedLabel supplies a label
        // without needing any resources.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.user.app";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "User App";
        shadowOf(host.activity.getPackageManager()).installPackage(app);
        TestHost.Callback callback = new TestHost.Callback();

        // getAppList answers through the callback, not through its return value.
        main.getAppList(callback);

        JSONObject result = callback.next(1);
        assertEquals("success", result.getString("code"));
        // Other installed packages may also be in the list, so only this entry's serialized form
        // is searched for.
        assertTrue(JSON.toJSONString(result.get("data")).contains("{\"package\":\"com.user.app\",\"name\":\"User App\"}"));
    }

    @Test
    public void getAndroidIdAnswersTheDeviceId() {
        // ANDROID_ID is written straight into the shadow settings store.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        JSONObject result = main.getAndroidId(new JSONObject());
        // The answer uses an integer code of 0 and puts the id in msg, unlike the string codes
        // that moveFile answers.
        assertEquals(0, result.getIntValue("code"));
        assertEquals("abc123", result.getString("msg"));
    }

    /**
     * Build.BRAND and Build.MANUFACTURER are static final fields, so ReflectionHelpers overwrites
     * them. Both get the same brand, so the test holds whichever one the module reads. The helper
     * asserts code 0 and returns the next started activity.
     */
    private Intent goToMarket(String brand, String options) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", brand);
        assertEquals(0, main.goToMarket(json(options)).getIntValue("code"));
        return host.nextStarted();
    }

    /**
     * Registers a fake activity in the given package that handles ACTION_VIEW with
     * CATEGORY_DEFAULT for the given scheme, so intent resolution finds that store; without it the
     * store counts as missing.
     */
    private void installStore(String storePackage, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName store = new ComponentName(storePackage, "Store");
        // The component must be added before an intent filter can be attached to it.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void goToMarketOpensTheVendorsStore() {
        String pkg = host.activity.getPackageName();
        Intent huawei = goToMarket("HUAWEI", "{\"hw_appid\":\"C100\"}");
        assertEquals("market://com.huawei.appmarket.applink?appId=C100", huawei.getDataString());

        // Each later brand has its store installed first, and the URI uses that store's own scheme
        // together with this app's package name.
        installStore("com.bbk.appstore", "vivomarket");
        Intent vivo = goToMarket("vivo", "{}");
        assertEquals("com.bbk.appstore", vivo.getPackage());
        assertEquals("vivomarket://details?id=" + pkg + "&th_name=need_comment", vivo.getDataString());

        installStore("com.heytap.market", "oaps");
        assertEquals("oaps://mk/developer/comment?pkg=" + pkg, goToMarket("OPPO", "{}").getDataString());

        installStore("com.hihonor.appmarket", "honormarket");
        assertEquals("honormarket://details?id=" + pkg, goToMarket("HONOR", "{}").getDataString());

        Intent other = goToMarket("generic", "{}");
        assertNull(other.getPackage());
        assertEquals("market://details?id=" + pkg, other.getDataString());
    }

    @Test
    public void goToMarketFallsBackWhenTheVendorStoreIsMissing() {
        Intent intent = goToMarket("vivo", "{}");
        assertEquals("com.bbk.appstore", intent.getPackage());
        assertEquals("market://details?id=" + host.activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void checkPhotoAccessStatusNamesTheGrantedAccess() {
        // Grants add up within the test. The user-selected permission alone gives limited; adding
        // READ_MEDIA_IMAGES gives full, so full wins when both are held.
        assertEquals("none", main.checkPhotoAccessStatus());
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        assertEquals("limited", main.checkPhotoAccessStatus());
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals("full", main.checkPhotoAccessStatus());
    }

    @Test
    public void openRecentPhotosStartsAGalleryOrSaysThereIsNone() {
        // With no gallery activity the method returns false and shows a toast; ShadowToast keeps
        // the latest toast text.
        assertFalse(main.openRecentPhotos());
        assertEquals("未找到相册应用，请手动打开相册查看图片", ShadowToast.getTextOfLatestToast());

        // The fake gallery matches ACTION_MAIN with CATEGORY_APP_GALLERY. CATEGORY_DEFAULT is
        // added because implicit startActivity resolution requires it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_GALLERY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName gallery = new ComponentName("com.vivo.gallery", "Gallery");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        assertTrue(main.openRecentPhotos());
        assertTrue(host.nextStarted().hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    /**
     * NATIVE graphics mode makes Bitmap.compress and decoding produce real image bytes, which both
     * the conversion and the JPEG header check depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void convertWebpToJpgWritesAJpegBesideIt() throws Exception {
        // The input is a 40x30 solid blue lossless WebP written into the cache.
        File webp = new File(host.activity.getCacheDir(), "pic.webp");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(webp)) {
            bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        }

        // The JPEG is written beside the source with the extension swapped, so pic.webp gives
        // pic.jpg. The answer reports its path, its pixel size and its byte length.
        JSONObject result = main.convertWebpToJpg(json("{\"path\":\"" + webp + "\"}"));

        File jpg = new File(host.activity.getCacheDir(), "pic.jpg");
        assertEquals(jpg.getAbsolutePath(), result.getString("path"));
        assertEquals(40, result.getIntValue("width"));
        assertEquals(30, result.getIntValue("height"));
        assertEquals(jpg.length(), result.getLongValue("fileSize"));
        byte[] head = Files.readAllBytes(jpg.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the output is real JPEG data and not a
        // renamed copy.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // A missing source makes the method return null rather than a JSON error.
        assertNull(main.convertWebpToJpg(json("{\"path\":\"" + new File(host.activity.getCacheDir(), "none.webp") + "\"}")));
    }

    /**
     * Starts a local server on a free port (port 0) and returns its base URL. Only the path
     * /files/a.bin answers 200 with the body. The body goes out in two halves with a flush between
     * them, and the second half waits on secondHalf, so a test can watch a download midway.
     */
    private String serve(byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/files/a.bin");
            // Any other path gets 404, and a length of -1 means the response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // If the latch is never counted down, the handler carries on after ten seconds
                    // anyway.
                    secondHalf.await(10, TimeUnit.SECONDS);
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (InterruptedException ignored) {
                }
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void download2CacheDownloadsThenHitsTheCache() throws Exception {
        // 200000 zero bytes split at 100000, so the progress seen after the first half is about
        // 50, strictly between 0 and 100.
        String base = serve(new byte[200_000]);
        TestHost.Callback callback = new TestHost.Callback();
        // The ?v=1 query is part of the URL, yet the reported extension is bin, so the query does
        // not go into the extension.
        main.download2Cache(json("{\"url\":\"" + base + "/files/a.bin?v=1\",\"progress_enable\":true}"), callback);

        // This first event arrives while the server is holding back the second half.
        Map<String, Object> event = callback.next(10);
        assertEquals("download", event.get("from"));
        assertTrue((int) event.get("progress") > 0 && (int) event.get("progress") < 100);
        // while the first download runs, the same URL finds no half-written file in the cache
        TestHost.Callback during = new TestHost.Callback();
        main.download2Cache(json("{\"url\":\"" + base + "/files/a.bin?v=1\"}"), during);
        // No answer comes within 500 ms while the first download of the same URL is still running.
        assertNull(during.payloads.poll(500, TimeUnit.MILLISECONDS));
        // Releasing the latch lets the server send the rest of the body.
        secondHalf.countDown();
        // Progress events are drained until one reaches 100; that event also carries success, ext
        // and path.
        while ((int) event.get("progress") < 100) {
            event = callback.next(10);
        }
        assertEquals(true, event.get("success"));
        assertEquals("bin", event.get("ext"));
        File cached = new File((String) event.get("path"));
        // The downloaded file is saved directly in the cache directory.
        assertEquals(host.activity.getCacheDir(), cached.getParentFile());
        assertEquals(200_000, cached.length());
        // The second request, which was waiting, is answered after the first finishes, with a file
        // of the full 200000 bytes.
        assertEquals(200_000, new File((String) ((Map<?, ?>) during.next(10)).get("path")).length());

        TestHost.Callback again = new TestHost.Callback();
        // A third call for the same URL is served from the cache without downloading; it reports
        // from as cache and gives the same path.
        main.download2Cache(json("{\"url\":\"" + base + "/files/a.bin?v=1\"}"), again);
        Map<String, Object> hit = again.next(10);
        assertEquals("cache", hit.get("from"));
        assertEquals(cached.getPath(), hit.get("path"));
    }

    @Test
    public void download2CacheReportsBadUrlsAndHttpErrors() throws Exception {
        String base = serve(new byte[0]);
        TestHost.Callback missing = new TestHost.Callback();
        // Any path other than /files/a.bin gets 404. The module reports this as success false,
        // with the status code in the error text.
        main.download2Cache(json("{\"url\":\"" + base + "/gone.png\"}"), missing);
        Map<String, Object> error = missing.next(10);
        assertEquals(false, error.get("success"));
        assertEquals("下载失败，HTTP状态码: 404", error.get("error"));

        TestHost.Callback ftp = new TestHost.Callback();
        // A URL whose scheme is not http or https is refused before any connection is made.
        main.download2Cache(json("{\"url\":\"ftp://x\"}"), ftp);
        assertEquals("URL格式错误，必须以 http:// 或 https:// 开头", ((Map<?, ?>) ftp.next(1)).get("error"));
    }

    @Test
    public void getTargetSdkVersionReadsTheManifest() {
        // The expected 34 must match the targetSdkVersion in the manifest of the test build.
        assertEquals(34, main.getTargetSdkVersion());
    }

    @Test
    public void setShortcutThenTapItThenReadTheClick() throws Exception {
        TestHost.Callback callback = new TestHost.Callback();
        main.setShortcut(json("{\"appid\":\"A1\",\"list\":[{\"id\":\"scan\",\"iconName\":\"x.png\",\"shortLabel\":\"Scan\","
                + "\"longLabel\":\"Scan a code\",\"content\":\"/pages/scan\"}]}"), callback);
        assertEquals(true, ((JSONObject) callback.next(1)).getBoolean("success"));

        // The shortcut is registered as a dynamic shortcut whose intent targets
        // ShortcutDispatcherActivity.
        List<ShortcutInfo> shortcuts = host.activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        Intent tap = shortcuts.get(0).getIntent();
        assertEquals(ShortcutDispatcherActivity.class.getName(), tap.getComponent().getClassName());

        TestHost.Callback list = new TestHost.Callback();
        // getShortcuts answers only the id and content of each shortcut.
        main.getShortcuts(list);
        assertEquals("[{\"id\":\"scan\",\"content\":\"/pages/scan\"}]", JSON.toJSONString(list.next(1)));

        // Before any tap, getClickShortCut answers code -1.
        assertEquals(-1, main.getClickShortCut().getIntValue("code"));
        // Launching the dispatcher with the shortcut's own intent simulates a tap. The dispatcher
        // starts the host activity and finishes itself.
        Activity dispatcher = Robolectric.buildActivity(ShortcutDispatcherActivity.class, tap).setup().get();
        assertTrue(dispatcher.isFinishing());
        Intent launch = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals("io.dcloud.feature.uniapp.HostActivity", launch.getComponent().getClassName());

        // After the tap, the click can be read once with code 0, its id and its content. The read
        // after that gives -1 again, so reading consumes the click.
        JSONObject click = main.getClickShortCut();
        assertEquals(0, click.getIntValue("code"));
        assertEquals("scan", click.getString("shortcutId"));
        assertEquals("/pages/scan", click.getString("shortcutContent"));
        assertEquals(-1, main.getClickShortCut().getIntValue("code"));
    }

    @Test
    public void openNoticeSettingOpensTheAppsNotificationSettings() throws Exception {
        TestHost.Callback callback = new TestHost.Callback();
        main.openNoticeSetting(callback);
        // The callback answers a bare true. The started intent is the app notification settings
        // action, with this package in the APP_PACKAGE extra.
        assertEquals(true, callback.next(1));
        Intent settings = host.nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(host.activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void notificationUtilsMakesTheCaptureChannel() {
        Context context = host.activity;
        // The notification uses the capture channel, which exists after the call. The given text
        // is both the notification title and the channel's description.
        android.app.Notification notification = NotificationUtils.createNotification(context, "Recording");
        assertEquals("capture", notification.getChannelId());
        assertEquals("Recording", notification.extras.getString(android.app.Notification.EXTRA_TITLE));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals("Recording", manager.getNotificationChannel("capture").getDescription());
    }
}
