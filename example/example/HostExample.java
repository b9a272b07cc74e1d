package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.beans.Introspector;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.HostActivity;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

/**
 * The start: does the uni-app host's part. It creates the module named by -Dmodule (or, for a UTS plug-in, sets
 * the current Activity of the UTS runtime), attaches a Robolectric Activity as its context and makes the calls
 * of -Dcalls (or the one call -Dmethod with -Dargs) on that one module, in order. It prints each call, its
 * return value, every callback payload, every screen started and every toast, one JSON line each. A call's screens run as on
 * a device, their results going back to whoever started them; a system picker answers with the file -Dpick
 * (or is cancelled). The next call comes when nothing came for -Dquiet ms, or when the call gives a wait, that
 * many ms after it started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {VideoDecoderShadow.class, HostExample.ToastLine.class})
public class HostExample {
    private static final List<String> PICKERS = Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT);
    private static volatile long lastEvent = System.currentTimeMillis();
    private long clock = System.currentTimeMillis();
    private Activity host;
    private Object target;

    @Test
    public void run() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        DeviceInfo.sBaseFsRootPath = host.getExternalFilesDir(null).getAbsolutePath() + "/";
        BaseInfo.sBaseFsAppsPath = host.getFilesDir().getAbsolutePath() + "/apps/";
        // A user who accepts every permission that the manifest asks for.
        String[] permissions = host.getPackageManager()
                .getPackageInfo(host.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(host.getApplication()).grantPermissions(permissions);
        // Robolectric's device has no ANDROID_ID of its own; a real device has one.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e9c0d3b7f2468");
        Robolectric.buildContentProvider(Documents.class).create(Documents.AUTHORITY);
        // The device's log, as logcat shows it, without Robolectric's own lifecycle lines.
        ShadowLog.stream = System.out;
        ShadowLog.setLoggable("LifecycleMonitor", Log.INFO);

        JSONArray calls = System.getProperty("calls") != null ? JSON.parseArray(System.getProperty("calls"))
                : new JSONArray(List.of(new JSONArray(List.of(System.getProperty("method"), JSON.parseArray(System.getProperty("args", "[]"))))));
        Class<?> type = module(System.getProperty("module"));
        long quiet = Long.getLong("quiet", 3000);
        for (int i = 0; i < calls.size(); i++) {
            JSONArray call = calls.getJSONArray(i);
            long started = System.currentTimeMillis();
            print("call", call);
            print("return", call(type, call.getString(0), call.getJSONArray(1)));
            Long wait = call.size() > 2 ? call.getLong(2) : null;
            while (wait != null ? System.currentTimeMillis() - started < wait : System.currentTimeMillis() - lastEvent < quiet) {
                // The main looper's clock keeps pace with the real one.
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
                clock = now;
                runStarted(host);
                Thread.sleep(20);
            }
        }
    }

    /**
     * Runs each screen started since the last look, as Android does, and hands its result to whoever started it
     * for a result: the starter, whose code ran last. The host Activity hands it to the module, or to the UTS
     * runtime.
     */
    private void runStarted(Activity starter) throws Exception {
        for (IntentForResult started; (started = shadowOf(starter).getNextStartedActivityForResult()) != null; ) {
            print("started", started.intent.toUri(0));
            ActivityResult result = show(started.intent);
            if (result == null || started.requestCode < 0) {
                continue;
            }
            if (starter != host) {
                shadowOf(starter).callOnActivityResult(started.requestCode, result.getResultCode(), result.getResultData());
            } else if (target instanceof UniModule) {
                ((UniModule) target).onActivityResult(started.requestCode, result.getResultCode(), result.getResultData());
            } else {
                UTSAndroid.dispatchActivityResult(started.requestCode, result.getResultCode(), result.getResultData());
            }
        }
    }

    /**
     * A system picker answers with the file of -Dpick, or is cancelled when none is given; a screen of this app
     * is created and run. The result, or null while the screen runs or when nothing here answers the intent.
     */
    private ActivityResult show(Intent intent) throws Exception {
        if (PICKERS.contains(intent.getAction())) {
            String pick = System.getProperty("pick");
            return pick == null ? new ActivityResult(Activity.RESULT_CANCELED, null)
                    : new ActivityResult(Activity.RESULT_OK, new Intent().setData(Documents.uri(new File(pick))));
        }
        ActivityInfo screenInfo = intent.resolveActivityInfo(host.getPackageManager(), 0);
        if (screenInfo == null || !screenInfo.packageName.equals(host.getPackageName())) {
            return null;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(screenInfo.name).asSubclass(Activity.class), intent).setup().get();
        runStarted(screen);
        return screen.isFinishing() ? new ActivityResult(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()) : null;
    }

    /**
     * A UniModule is created and attached to the Activity; for a UTS plug-in, the class is the Kotlin file's
     * class (such as uts.sdk.modules.luckFfmpeg.IndexKt) or a class whose companion holds the function.
     * Answers the class whose methods are called.
     */
    private Class<?> module(String className) throws Exception {
        Class<?> type = Class.forName(className);
        if (UniModule.class.isAssignableFrom(type)) {
            UniModule module = (UniModule) type.getDeclaredConstructor().newInstance();
            module.setSDKInstance(new AbsSDKInstance(host));
            target = module;
        } else {
            UTSAndroid.setUniActivity(host);
            try {
                target = type.getField("Companion").get(null);
                type = target.getClass();
            } catch (NoSuchFieldException fileClass) {
                // top-level functions are static methods of the file's class
            }
        }
        return type;
    }

    private Object call(Class<?> type, String methodName, JSONArray args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && valueCount(method) == args.size()) {
                return method.invoke(target, arguments(method, args));
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName + " with " + args.size() + " arguments");
    }

    private static boolean isCallback(Class<?> type) {
        return UniJSCallback.class.isAssignableFrom(type) || UTSCallback.class.isAssignableFrom(type);
    }

    /** The JSON arguments fill the parameters that are not callbacks, in order. */
    private static long valueCount(Method method) {
        return Arrays.stream(method.getParameterTypes()).filter(t -> !isCallback(t)).count();
    }

    private Object[] arguments(Method method, JSONArray args) throws Exception {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            if (isCallback(type)) {
                values[i] = UTSCallback.class.isAssignableFrom(type) ? utsCallback("callback" + i) : callback("callback" + i);
            } else if (UTSJSONObject.class.isAssignableFrom(type) || type == Object.class || type == Number.class) {
                values[i] = uts(args.get(next++), type);
            } else {
                values[i] = args.getObject(next++, types[i]);
            }
        }
        return values;
    }

    /**
     * A JSON value as the UTS runtime hands it on: objects as the parameter's UTSJSONObject class with its
     * properties set (each UTSCallback property gets a printing callback), arrays as UTSArray, whole numbers
     * as Int.
     */
    private Object uts(Object value, Class<?> type) throws Exception {
        if (value instanceof JSONObject) {
            UTSJSONObject object = (UTSJSONObject) (UTSJSONObject.class.isAssignableFrom(type) ? type : UTSJSONObject.class)
                    .getDeclaredConstructor().newInstance();
            for (Method setter : object.getClass().getMethods()) {
                if (setter.getName().startsWith("set") && setter.getParameterCount() == 1
                        && UTSCallback.class.isAssignableFrom(setter.getParameterTypes()[0])) {
                    setter.invoke(object, utsCallback(Introspector.decapitalize(setter.getName().substring(3))));
                }
            }
            for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
                String setterName = "set" + Character.toUpperCase(entry.getKey().charAt(0)) + entry.getKey().substring(1);
                Method setter = Arrays.stream(object.getClass().getMethods())
                        .filter(m -> m.getName().equals(setterName) && m.getParameterCount() == 1).findFirst().orElse(null);
                Object converted = uts(entry.getValue(), setter == null ? Object.class : setter.getParameterTypes()[0]);
                if (setter != null) {
                    setter.invoke(object, converted);
                }
                object.set(entry.getKey(), converted);
            }
            return object;
        }
        if (value instanceof JSONArray) {
            UTSArray<Object> array = new UTSArray<>();
            for (Object item : (JSONArray) value) {
                array.add(uts(item, Object.class));
            }
            return array;
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : value;
    }

    private UTSCallback utsCallback(String name) {
        return new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                print(name, args.length == 1 ? args[0] : args);
                return null;
            }
        };
    }

    private JSCallback callback(String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                print(name, data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print(name, data);
            }
        };
    }

    private static synchronized void print(String what, Object value) {
        lastEvent = System.currentTimeMillis();
        System.out.println(what + ": " + JSON.toJSONString(value));
    }

    /** Each toast that the code shows is printed as it shows. */
    @Implements(Toast.class)
    public static class ToastLine extends ShadowToast {
        @Implementation
        @Override
        protected void show() {
            super.show();
            print("toast", getTextOfLatestToast());
        }
    }

    /** The device's documents app, which answers a system picker: the picked file's name and size, and its bytes. */
    public static class Documents extends ContentProvider {
        static final String AUTHORITY = "example.documents";

        static Uri uri(File file) {
            return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
