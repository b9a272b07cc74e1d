/*
 * Exposes FFmpeg to uni-app JavaScript. filePermission checks or requests the base permission set,
 * customCommands runs an arbitrary FFmpeg command string on a worker thread, and cancelCommands
 * cancels through FFmpegCommand. Command events from FFmpegCommand reach commonIfFmpegCallBack,
 * which wraps each one as a status result (start, running, complete, cancel or failure). It
 * forwards each result to the static commandCallback with invokeAndKeepAlive, so one JS function
 * receives the whole sequence. Both callbacks are static, so all module instances share them and
 * the latest call overrides earlier ones. The permission reply arrives later through
 * afterRequestPermission.
 */
package com.sylelix.uni.ffmpeg;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.sylelix.uni.ffmpeg.tools.ThreadTools;
import com.sylelix.uni.ffmpeg.utils.ErrorEnum;
import com.sylelix.uni.ffmpeg.utils.FileUtil;
import com.sylelix.uni.ffmpeg.utils.LevenException;
import com.sylelix.uni.ffmpeg.utils.LogUtils;
import com.sylelix.uni.ffmpeg.utils.ResultJsonObject;
import com.sylelix.uni.ffmpeg.utils.TestUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class CommonModule extends BaseModule {
    /**
     * Set on the worker thread just before each command runs, so events go to whichever callback
     * was stored last.
     */
    private static UniJSCallback commandCallback;
    /**
     * Held so afterRequestPermission can answer the filePermission call after the system dialog
     * closes.
     */
    private static UniJSCallback requestFilePermissionCallback;


    /**
     * Each event is forwarded only when a command callback exists. Sending with invokeAndKeepAlive
     * lets the same JS function be called again for later events.
     */
    IFFmpegCallBack commonIfFmpegCallBack = new CommonCallBack() {
        public void onCancel() {
            super.onCancel();
            if (commandCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();

                Map resultData = new HashMap();
                resultData.put("status", "cancel");
                LogUtils.d("ifFmpegCallBack", "onCancel: resultData=" + resultData.toString());
                JSONObject rs = resultJsonObject.returnSuccess(resultData, "");
                commandCallback.invokeAndKeepAlive(rs);
            }
        }

        public void onComplete() {
            super.onComplete();
            if (commandCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map resultData = new HashMap();
                resultData.put("status", "complete");
                LogUtils.d("ifFmpegCallBack", "onComplete: resultData=" + resultData.toString());
                JSONObject rs = resultJsonObject.returnSuccess(resultData, "");
                commandCallback.invokeAndKeepAlive(rs);
            }
        }

        public void onError(int errorCode, String errorMsg) {

            // Logged and passed to the parent before the null check, so the error is recorded even
            // without a JS callback.
            LogUtils.d("ifFmpegCallBack", "onError: errorCode=" + errorCode + "；" +
                    "errorMsg=" + errorMsg);
            super.onError(errorCode, errorMsg);
            if (commandCallback != null) {

                JSONObject rs = new ResultJsonObject().returnFailed(errorCode, errorMsg);
                commandCallback.invokeAndKeepAlive(rs);
                // Temporary files are cleared only on error, and only when a command callback is
                // registered.
                FileUtil.deleteTmpDir();
            }
        }

        public void onProgress(int progress, long progressTime) {

            LogUtils.d("ifFmpegCallBack", "onProgress: progress=" + progress + "；" +
                    "pts=" + progressTime);
            super.onProgress(progress, progressTime);
            if (commandCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map resultData = new HashMap();
                try {
                    resultData.put("status", "running");
                    // Only progressTime is sent, as transformDuration; the progress value is
                    // logged but not forwarded.
                    resultData.put("transformDuration", progressTime);
                    LogUtils.d("ifFmpegCallBack", "onProgress: resultData=" + resultData.toString());
                    JSONObject rs = resultJsonObject.returnSuccess(resultData, "");
                    commandCallback.invokeAndKeepAlive(rs);
                } catch (Exception e) {
                    JSONObject rs = resultJsonObject.returnFailed(e.getMessage());
                    commandCallback.invokeAndKeepAlive(rs);
                }


            }
        }

        @Override
        public void onStart() {
            Log.d("ifFmpegCallBack", "onStart: ");
            super.onStart();
            if (commandCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map resultData = new HashMap();
                resultData.put("status", "start");
                LogUtils.d("ifFmpegCallBack", "onStart: resultData=" + resultData.toString());
                JSONObject rs = resultJsonObject.returnSuccess(resultData, "");
                commandCallback.invokeAndKeepAlive(rs);
            }
        }


    };

    @UniJSMethod
    public void filePermission(UniJSCallback requestFilePermissionCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map resultData = new HashMap();

        try {
            TestUtils.isTest();
            // Stored before the check so the asynchronous permission answer can reach this caller.
            CommonModule.requestFilePermissionCallback = requestFilePermissionCallback;

            // When everything is already granted, the reply is immediate with empty data.
            // Otherwise the reply comes from afterRequestPermission.
            if (this.checkPermissions(permissions)) {
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                requestFilePermissionCallback.invoke(result);
            } else {
                 ActivityCompat.requestPermissions(this.getActivity(), permissions, CODE_REQ_PERMISSIONS);
            }

        } catch (LevenException e) {
            // A LevenException keeps its own error code. Any other exception is reported as
            // ErrorEnum.DEFAULT_ERROR.
            requestFilePermissionCallback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            requestFilePermissionCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }

    }

    /**
     * 在子线程执行自定义 FFmpeg 指令，执行状态通过回调持续返回
     * @param object
     * @param customCommandsCallback
     */
    @UniJSMethod
    public void customCommands(JSONObject object, UniJSCallback customCommandsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();

        try {
            TestUtils.isTest();
            // A missing or empty cmd is rejected before any thread starts, and is reported through
            // the catch below with the exception's code.
            if(!object.containsKey("cmd") || TextUtils.isEmpty(object.getString("cmd"))){
                throw new LevenException("自定义指令不能为空");
            }

            String commands = object.getString("cmd");
            ThreadTools.getInstance().runOnSubThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Assigned immediately before runCmd so this command's events go to the
                        // caller that started it.
                        commandCallback = customCommandsCallback;
                        FFmpegCommand.runCmd(FFmpegUtils.customCommand(commands), commonIfFmpegCallBack);
                    } catch (Exception e) {
                        // A failure while launching on the worker thread is sent with plain invoke
                        // instead of the kept-alive form.
                        JSONObject result = resultJsonObject.returnFailed( e.getMessage());
                        customCommandsCallback.invoke(result);
                    }
                }
            });
        } catch (LevenException e) {
            customCommandsCallback.invoke(resultJsonObject.returnFailed(e.getCode(),e.getMessage()));
        } catch (Exception e) {
            customCommandsCallback.invoke(resultJsonObject.returnFailed( e.getMessage()));
        }

    }

    /**
     * 取消正在执行的指令
     * @param cancelCommandsCallback
     */
    @UniJSMethod
    public void cancelCommands(UniJSCallback cancelCommandsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();

        try {
            TestUtils.isTest();
            // This reply only acknowledges the cancel call; status events for the command itself
            // go to commandCallback.
            FFmpegCommand.cancel();
            cancelCommandsCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess());
        } catch (LevenException e) {
            cancelCommandsCallback.invoke(resultJsonObject.returnFailed(e.getCode(),e.getMessage()));
        } catch (Exception e) {
            cancelCommandsCallback.invoke(resultJsonObject.returnFailed(e.getMessage()));
        }

    }

    public void afterRequestPermission(int requestCode, String[] permissions, int[] grantResults, boolean isAllGranted) {
        super.afterRequestPermission(requestCode, permissions, grantResults, isAllGranted);
        // Ignores other request codes and answers only if filePermission stored a callback.
        // Success carries empty data, and any denial carries a failure message.
        if(requestCode == CODE_REQ_PERMISSIONS && requestFilePermissionCallback != null){
            ResultJsonObject resultJsonObject = new ResultJsonObject();
            Map resultData = new HashMap();
            JSONObject result;
            if(isAllGranted){
                result = resultJsonObject.returnSuccess(resultData, "");
            }else{
                result = resultJsonObject.returnFailed("权限未全部通过");
            }
            requestFilePermissionCallback.invoke(result);
        }
    }


}
