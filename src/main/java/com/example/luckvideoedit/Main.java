/*
 * Exposes two JavaScript-callable methods of a uni-app module, and init stores the JS callback in
 * Util for later events. show copies options into static fields and configures the video-editor
 * SDK. That setup uses the API key from AGConnect and a fresh random license id. show then starts
 * MediaPickActivity after a 10 ms delay. getDraftList runs the same key and license setup and
 * returns the draft projects. Both return a JSON object whose "code" holds the API key on success
 * or "fail" on any exception.
 */
package com.example.luckvideoedit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hms.videoeditor.ai.HVEAIApplication;
import com.huawei.hms.videoeditor.sdk.HVEProject;
import com.huawei.hms.videoeditor.sdk.HVEProjectManager;
import com.huawei.hms.videoeditor.sdk.MediaApplication;
import com.huawei.hms.videoeditor.ui.mediaeditor.menu.MenuConfig;
import com.huawei.hms.videoeditor.ui.mediapick.activity.MediaPickActivity;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Main extends WXModule {

    private Context mContext;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentManager mFragmentManager;
    /**
     * These fields are static, so they outlive a single call. show resets action_code to 0 every
     * time, but path and cache_path keep the previous call's values when options omit them.
     */
    public static int action_code = 0;
    public static String path ="";
    public static String cache_path ="";

    @UniJSMethod(uiThread = false)
    public void init(JSONObject options , JSCallback callback) {
        // Only the callback is used. Options are ignored.
        Util.setEventCallBack(callback);
    }

    /**
     * Runs on the UI thread, so the Handler created below is bound to the main looper.
     */
    @UniJSMethod(uiThread = true)
    public JSONObject show(JSONObject options,JSCallback callback) {
        Log.e("show", "show");
        Context context = mWXSDKInstance.getContext();
        mContext = context;
        try {
            action_code = 0;
            if (options!=null){
                if (options.containsKey("action_code")){
                    action_code =  options.getIntValue("action_code");
                }
                if (options.containsKey("path")){
                    path = options.getString("path");
                }
                if (options.containsKey("cache_path")){
                    cache_path = options.getString("cache_path");
                }
            }

            // The same key from the AGConnect config goes to both the media and the AI SDK
            // instances.
            String api_key = AGConnectInstance.getInstance().getOptions().getString("client/api_key");
            MediaApplication.getInstance().setApiKey(api_key);
            HVEAIApplication.getInstance().setApiKey(api_key);
            // 设置授权id
            UUID uuid = UUID.randomUUID();
            MediaApplication.getInstance().setLicenseId(uuid.toString());
            MenuConfig.getInstance().initMenuConfig(context);
            // The copy freezes action_code at this moment. The runnable reads path and cache_path
            // from the static fields when it runs 10 ms later, so a second show call in between
            // would change them.
            int finalActionCode = action_code;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, MediaPickActivity.class);
                    intent.putExtra("action_code",finalActionCode);
                    intent.putExtra("path",path);
                    intent.putExtra("cache_path",cache_path);
                    context.startActivity(intent);
                }
            },  10);
            // Returns before the activity has started. A non-fail "code" only means setup did not
            // throw.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code" , api_key);

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code" , "fail");
            Log.e("moveFile","fail");
            return jsonObject;
        }
    }


    /**
     * Runs off the UI thread, and no Handler is used here.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getDraftList(JSONObject options) {
        Log.e("show", "show");
        mContext = mWXSDKInstance.getContext();
        try {
            String api_key = AGConnectInstance.getInstance().getOptions().getString("client/api_key");
            MediaApplication.getInstance().setApiKey(api_key);
            HVEAIApplication.getInstance().setApiKey(api_key);
            // 设置授权id
            UUID uuid = UUID.randomUUID();
            MediaApplication.getInstance().setLicenseId(uuid.toString());

            List<HVEProject> projectList = HVEProjectManager.getDraftProjects();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code" , api_key);
            // The project list is stored as-is under "data", next to the API key in "code".
            jsonObject.put("data" , projectList);

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code" , "fail");
            Log.e("moveFile","fail");
            return jsonObject;
        }
    }

}
