/*
 * Holds the single JS callback set by Main.init and delivers events shaped as {code, event, msg}
 * through it. backApp brings the host app's launch activity forward with type, code and timestamp
 * extras, then sends the same event. Events are dropped while no callback is set.
 */
package com.example.luckvideoedit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public class Util {

    /**
     * Only one callback is kept, and each init call replaces it.
     */
    static private JSCallback eventCallBack = null;

    public static void setEventCallBack(JSCallback back){
        eventCallBack = back;
    }

    public static void backApp(Context context,String type ,int code,String data ){
        // Seconds since the epoch, so a value of 1700000000123 ms becomes 1700000000.
        long timestamp = System.currentTimeMillis()/1000;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        launchIntent.putExtra("type",type);
        launchIntent.putExtra("code",code);
        launchIntent.putExtra("timestamp",timestamp);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(launchIntent);
        sendEvent(type,code,data);
    }

    public static void sendEvent(String type , int code,String msg){
        if (msg == null ) msg = "";
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("event", type);
        result.put("msg", msg);
        // The field is read once into a local, so the null check and the call use the same value.
        JSCallback mCallBack = eventCallBack;
        if (mCallBack== null) return;
        // Passing true selects invokeAndKeepAlive, so the same callback can deliver later events.
        detailData(mCallBack, true, result);
    }

    /**
     * Any exception thrown by the callback is swallowed, and a null callback does nothing.
     */
    public static void detailData(JSCallback mCallBack , boolean mHasCallBack , JSONObject result) {
        if (mCallBack!=null){
            try {
                Log.e("#####", result.toJSONString()+" ");
                if (mHasCallBack) {
                    mCallBack.invokeAndKeepAlive(result);
                } else {
                    mCallBack.invoke(result);
                }

            } catch (Exception e) {

            }
        }

    }
}
