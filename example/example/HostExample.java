package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Arrays;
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
 * The start: does the uni-app host's part for one call. It creates the module named by -Dmodule (or, for a
 * UTS plug-in, sets the current Activity of the UTS runtime), attaches a Robolectric Activity as its context,
 * calls -Dmethod with the JSON arguments of -Dargs and prints the return value, every callback payload and
 * every screen started, one JSON line each, until nothing came for -Dquiet ms.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private volatile long lastEvent = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DeviceInfo.sBaseFsRootPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
        BaseInfo.sBaseFsAppsPath = activity.getFilesDir().getAbsolutePath() + "/apps/";
        // A user who accepts every permission that the manifest asks for.
        String[] permissions = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // Robolectric's device has no ANDROID_ID of its own; a real device has one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e9c0d3b7f2468");

        JSONArray args = JSON.parseArray(System.getProperty("args", "[]"));
        Object result = call(activity, System.getProperty("module"), System.getProperty("method"), args);
        print("return", result);

        long quiet = Long.getLong("quiet", 3000);
        while (System.currentTimeMillis() - lastEvent < quiet) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (started != null) {
                print("started", started.toUri(0));
            }
            Thread.sleep(20);
        }
    }

    /**
     * A UniModule is created and attached to the Activity; for a UTS plug-in, the class is the Kotlin file's
     * class (such as uts.sdk.modules.luckFfmpeg.IndexKt) or a class whose companion holds the function.
     */
    private Object call(Activity activity, String className, String methodName, JSONArray args) throws Exception {
        Class<?> type = Class.forName(className);
        Object target = null;
        if (UniModule.class.isAssignableFrom(type)) {
            UniModule module = (UniModule) type.getDeclaredConstructor().newInstance();
            module.setSDKInstance(new AbsSDKInstance(activity));
            target = module;
        } else {
            UTSAndroid.setUniActivity(activity);
            try {
                target = type.getField("Companion").get(null);
                type = target.getClass();
            } catch (NoSuchFieldException fileClass) {
                // top-level functions are static methods of the file's class
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && valueCount(method) == args.size()) {
                return method.invoke(target, arguments(method, args));
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.size() + " arguments");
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

    private synchronized void print(String what, Object value) {
        lastEvent = System.currentTimeMillis();
        System.out.println(what + ": " + JSON.toJSONString(value));
    }
}
