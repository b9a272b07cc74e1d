package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.HostActivity;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;

/** The uni-app host's part in the tests: the Activity, the host paths, the modules and their callbacks. */
public class TestHost {
    public final Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    public TestHost() {
        DeviceInfo.sBaseFsRootPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
        BaseInfo.sBaseFsAppsPath = activity.getFilesDir().getAbsolutePath() + "/apps/";
    }

    /** For the UTS plug-ins: the current Activity. */
    public TestHost uts() {
        UTSAndroid.setUniActivity(activity);
        return this;
    }

    public <T extends UniModule> T attach(T module) {
        module.setSDKInstance(new AbsSDKInstance(activity));
        return module;
    }

    public Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JavaScript function handed to a UTS plug-in; it records its first argument (or the call, when none). */
    public static class UtsCallback extends UTSCallback {
        public final Callback calls = new Callback();

        @Override
        public Object invoke(Object... args) {
            calls.invoke(args.length > 0 ? args[0] : "called");
            return null;
        }

        public <T> T next(int seconds) throws InterruptedException {
            return calls.next(seconds);
        }
    }

    /** A JavaScript callback that records every payload. */
    public static class Callback implements JSCallback {
        public final BlockingQueue<Object> payloads = new LinkedBlockingQueue<>();
        public volatile boolean keptAlive;

        @Override
        public void invoke(Object data) {
            payloads.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive = true;
            payloads.add(data);
        }

        /** The next payload, waiting up to the given seconds while the main looper runs. */
        @SuppressWarnings("unchecked")
        public <T> T next(int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                idle();
                Object data = payloads.poll(20, TimeUnit.MILLISECONDS);
                if (data != null) {
                    return (T) data;
                }
            }
            assertNotNull("no callback within " + seconds + " s", null);
            return null;
        }
    }
}
