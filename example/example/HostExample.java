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

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Arrays;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.HostActivity;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The start: does the uni-app host's part for one call. It creates the module named by -Dmodule, attaches
 * a Robolectric Activity as its context, calls -Dmethod with the JSON arguments of -Dargs and prints the
 * return value and every callback payload, one JSON line each, until no callback came for -Dquiet ms.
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
            if (started != null) {
                print("started", started.toUri(0));
            }
            Thread.sleep(20);
        }
    }

    private Object call(Activity activity, String className, String methodName, JSONArray args) throws Exception {
        Class<?> type = Class.forName(className);
        UniModule module = (UniModule) type.getDeclaredConstructor().newInstance();
        module.setSDKInstance(new AbsSDKInstance(activity));
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && valueCount(method) == args.size()) {
                return method.invoke(module, arguments(method, args));
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.size() + " arguments");
    }

    /** The JSON arguments fill the parameters that are not callbacks, in order. */
    private static long valueCount(Method method) {
        return Arrays.stream(method.getParameterTypes()).filter(t -> !UniJSCallback.class.isAssignableFrom(t)).count();
    }

    private Object[] arguments(Method method, JSONArray args) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (UniJSCallback.class.isAssignableFrom(method.getParameterTypes()[i])) {
                values[i] = callback("callback" + i);
            } else {
                values[i] = args.getObject(next++, types[i]);
            }
        }
        return values;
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
