/*
 * Bridges uni-app JavaScript calls to FFmpeg video jobs and an RTMP push. Most exported methods
 * check their JSON arguments, read/write permission, file existence and file types on the calling
 * thread, and answer a failure once through invoke. They then pass a command built by FFmpegUtils
 * to a ThreadTools worker. The worker stores the callback and paths in static fields and runs the
 * command with videoIfFmpegCallBack, which turns start, progress, complete, cancel and error
 * events into results sent with invokeAndKeepAlive. videoInfo answers directly, and the RTMP calls
 * need the order rtmpRegister, rtmpStart, rtmpClose.
 */
package com.sylelix.uni.ffmpeg;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.sylelix.uni.ffmpeg.rtmp.PusherHelper;
import com.sylelix.uni.ffmpeg.rtmp.PusherListener;
import com.sylelix.uni.ffmpeg.tools.ThreadTools;
import com.sylelix.uni.ffmpeg.utils.ErrorEnum;
import com.sylelix.uni.ffmpeg.utils.FileUtil;
import com.sylelix.uni.ffmpeg.utils.LevenException;
import com.sylelix.uni.ffmpeg.utils.LogUtils;
import com.sylelix.uni.ffmpeg.utils.ResultJsonObject;
import com.sylelix.uni.ffmpeg.utils.TestUtils;
import com.sylelix.uni.ffmpeg.utils.WeexSourcePath;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频处理相关的API
 */

public class VideoModule extends BaseModule {
    /**
     * These static fields hold one job at a time, for every instance. Each video method's worker
     * sets them just before it runs its command, and the worker runs one command at a time, so
     * start, progress and completion events, and the reported output path, belong to the running
     * command's call.
     */
    private static String targetPath;
    /**
     * Source path of the running job. onProgress passes it to FFmpegCommand.getMediaInfo with
     * selector 0 on every progress event to get the total it divides by, so that total is queried
     * again each time rather than cached.
     */
    private static String videoSrcPath;
    // 全局执行命令的回调函数，用于存储调用处理视频方法时传进来的回调函数对象
    private static UniJSCallback VideoCallBack;
    // 处理视频方法的执行命令的实现回调接口
    IFFmpegCallBack videoIfFmpegCallBack = new CommonCallBack() {
        // onCancel runs the base handler first. Then, only when a JS callback is stored, it sends
        // a success result whose status is cancel and clears the temporary directory. With no
        // stored callback nothing is sent and nothing is deleted.
        @Override
        public void onCancel() {
            super.onCancel();
            // VideoCallBack is only assigned inside a worker, so this check covers events that
            // arrive before any video method has run.
            if (VideoModule.VideoCallBack != null) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "cancel");
                LogUtils.d("ifFmpegCallBack", "onCancel: resultData=" + resultData.toString());
                // Every success event in this listener passes an empty message to returnSuccess,
                // so the JS side tells events apart by the status field in the data map.
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                // invokeAndKeepAlive, unlike invoke, leaves the JS callback registered, which lets
                // one call receive a start event, many progress events and a final status.
                VideoCallBack.invokeAndKeepAlive(resultDataJson);
                // The temporary directory is cleared after the result is sent, and only inside the
                // null check, so a cancel with no stored callback leaves the directory in place.
                FileUtil.deleteTmpDir();
            }
        }

        // onComplete reports status complete with the stored targetPath, then clears the temporary
        // directory. The output is not inspected, so the path is the caller's target string as
        // given; for video2Image that string is the output directory rather than any single image.
        @Override
        public void onComplete() {
            super.onComplete();
            if (VideoModule.VideoCallBack != null) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "complete");
                // The reported path is whatever targetPath holds when the command finishes, the
                // finishing job's own target.
                resultData.put("path", targetPath);
                LogUtils.d("ifFmpegCallBack", "onComplete: resultData=" + resultData.toString());
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                VideoCallBack.invokeAndKeepAlive(resultDataJson);
                FileUtil.deleteTmpDir();
            }
        }

        // onError logs before calling the base handler. It then forwards FFmpeg's own code and
        // message through returnFailed, so the JS side sees the native error code rather than one
        // from ErrorEnum.
        @Override
        public void onError(int errorCode, String errorMsg) {
            LogUtils.d("ifFmpegCallBack", "onError: errorCode=" + errorCode + "；errorMsg=" + errorMsg);
            super.onError(errorCode, errorMsg);
            if (VideoModule.VideoCallBack != null) {
                ResultJsonObject resultObject = new ResultJsonObject();
                JSONObject resultDataJson = resultObject.returnFailed(errorCode, errorMsg);
                VideoCallBack.invokeAndKeepAlive(resultDataJson);
                // Clearing the temporary directory here, as in onComplete and onCancel, means all
                // three finishing handlers clean up, but only when a callback is stored.
                FileUtil.deleteTmpDir();
            }
        }

        // onProgress sends a running status with a ratio, the total from getMediaInfo and the raw
        // pts. Nothing is deleted here because the command is still running.
        @Override
        public void onProgress(int progress, long pts) {
            LogUtils.d("ifFmpegCallBack", "onProgress: progress=" + progress + "；pts=" + pts);
            super.onProgress(progress, pts);
            if (VideoModule.VideoCallBack != null) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                try {
                    // The raw value of selector 0 is used here undivided, unlike videoInfo, which
                    // divides it by 1000. If the query returns null, unboxing into the int throws
                    // and the catch below sends a failure result instead of a progress value; the
                    // catch only reports and does not cancel the command.
                    int duration = FFmpegCommand.getMediaInfo(videoSrcPath, 0);
                    resultData.put("status", "running");
                    // Progress is a ratio of the current timestamp to the total, not a percentage:
                    // pts = 4500 with duration = 9000 gives 0.5. The int progress is only logged.
                    // The division is in doubles, so a zero duration gives Infinity, or NaN when
                    // pts is also 0, rather than an exception.
                    resultData.put("progress", (double) pts / duration);
                    resultData.put("duration", duration);
                    resultData.put("transformDuration", pts);
                    LogUtils.d("ifFmpegCallBack", "onProgress: resultData=" + resultData.toString());
                    JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                    VideoCallBack.invokeAndKeepAlive(resultDataJson);
                } catch (Exception e) {
                    // A failure inside this handler is also sent with invokeAndKeepAlive, so the
                    // same JS callback stays registered for the events that follow.
                    JSONObject resultDataJson = resultObject.returnFailed(e.getMessage());
                    VideoCallBack.invokeAndKeepAlive(resultDataJson);
                }
            }
        }

        // onStart sends status start with no other data and leaves the temporary directory alone,
        // since the command has only begun.
        @Override
        public void onStart() {
            Log.d("ifFmpegCallBack", "onStart: ");
            super.onStart();
            if (VideoModule.VideoCallBack != null) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "start");
                LogUtils.d("ifFmpegCallBack", "onStart: resultData=" + resultData.toString());
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                VideoCallBack.invokeAndKeepAlive(resultDataJson);
            }
        }
    };
    /**
     * Receiver of RTMP events, set by rtmpRegister from its parameter. Unlike VideoCallBack it
     * belongs to the instance, so this instance's pusherListener reports only to the callback
     * registered through this instance.
     */
    private UniJSCallback rtmpCallback;
    /**
     * Forwards each PusherHelper connection event to rtmpCallback with a status string equal to
     * the handler's name; for example, onConnect yields status onConnect. Errors go through
     * returnFailed with the pusher's code and message. The null checks drop any event that arrives
     * before rtmpRegister has stored a callback.
     */
    PusherListener pusherListener = new PusherListener() {
        @Override
        public void onConnecting() {
            if (null != rtmpCallback) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "onConnecting");
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                rtmpCallback.invokeAndKeepAlive(resultDataJson);
            }
        }

        @Override
        public void onConnect() {
            if (null != rtmpCallback) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "onConnect");
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                rtmpCallback.invokeAndKeepAlive(resultDataJson);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (null != rtmpCallback) {
                ResultJsonObject resultObject = new ResultJsonObject();
                JSONObject resultDataJson = resultObject.returnFailed(code, msg);
                rtmpCallback.invokeAndKeepAlive(resultDataJson);
            }
        }

        @Override
        public void onStop() {
            if (null != rtmpCallback) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "onStop");
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                rtmpCallback.invokeAndKeepAlive(resultDataJson);
            }
        }

        @Override
        public void onPusher() {
            if (null != rtmpCallback) {
                ResultJsonObject resultObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap<>();
                resultData.put("status", "onPusher");
                JSONObject resultDataJson = resultObject.returnSuccess(resultData, "");
                rtmpCallback.invokeAndKeepAlive(resultDataJson);
            }
        }
    };

    // 转换视频格式
    @UniJSMethod
    public void transformVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Validation runs on the JS calling thread in a fixed order: arguments, permission, source
        // existence, target folder creation, then the extension and type checks. The first failing
        // check throws, so exactly one failure is reported and the worker is never scheduled.
        ResultJsonObject resultObject = new ResultJsonObject();
        // A LevenException built with an ErrorEnum value carries a code, and the first catch
        // branch below passes getCode to returnFailed. Any other exception, such as a failed
        // number conversion in other methods, goes to the generic branch with only its message.
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            // Each required key is checked through containsKey and TextUtils.isEmpty(getString),
            // so a missing key, a JSON null and an empty string are all rejected. A number passes
            // because getString returns its text.
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                // checkPermissions and permissions come from the base module. This check runs
                // after the argument checks, so a call with missing arguments reports those first
                // even when permission is lacking.
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                // The source is checked before any directory is created, so a missing source
                // leaves the file system untouched.
                throw new LevenException("源文件不存在");
            }
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 判断src的扩展名是否与target的扩展名一样，不能一样
            String srcExt = src.substring(src.lastIndexOf(".") + 1).toLowerCase();
            // The extension is the text after the last dot, lowercased: clip.MP4 gives mp4. With
            // no dot, lastIndexOf returns -1, so the slice starts at 0 and the whole path becomes
            // the extension, e.g. /sdcard/movie gives /sdcard/movie.
            String targetExt = target.substring(target.lastIndexOf(".") + 1).toLowerCase();
            // Equal extensions are rejected even when the files differ; after lowercasing, a.mp4
            // to b.MP4 compares mp4 with mp4 and throws. The target's parent folder has already
            // been created by this point, so a rejected call can leave it behind.
            if (srcExt.equals(targetExt)) {
                throw new LevenException("扩展名一样无需转换");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                // The worker writes the callback and paths to the static fields before runCmd,
                // because the shared videoIfFmpegCallBack reads them when events arrive. If they
                // were set later, early events could read the previous call's values.
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // FFmpegUtils.transformVideo builds the command from the two paths.
                        // runCmd's return value, if any, is not used; the outcome reaches JS only
                        // through videoIfFmpegCallBack.
                        FFmpegCommand.runCmd(FFmpegUtils.transformVideo(src, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        // A failure while building or starting the command is answered with
                        // invoke, a single reply, from the worker thread. The static fields
                        // already point at this call by then.
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            // Failures thrown before runOnSubThread are answered synchronously here, so a rejected
            // call never reaches the worker and never changes the static fields.
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 提取视频流
    @UniJSMethod
    public void extractVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Follows transformVideo's flow but makes no extension comparison, so the target may share
        // the source's format. Here the video-type check runs before the target folder is created,
        // so a type failure leaves no new folder.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);

            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // FFmpegUtils.extractVideo receives only the two paths; which streams the
                        // output keeps is decided inside that builder.
                        FFmpegCommand.runCmd(FFmpegUtils.extractVideo(src, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 合成加入一段音频
    @UniJSMethod
    public void mixAudioVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Needs three paths: the video source, the audio source and the target. Both sources must
        // exist before any type check runs, and each missing one has its own message.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("videoSrc")
                    || TextUtils.isEmpty(jsonObject.getString("videoSrc")))
                throw new LevenException("视频文件路径不能为空");
            if (!jsonObject.containsKey("audioSrc")
                    || TextUtils.isEmpty(jsonObject.getString("audioSrc")))
                throw new LevenException("音频文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String videoSrc = jsonObject.getString("videoSrc");
            String audioSrc = jsonObject.getString("audioSrc");
            String target = jsonObject.getString("target");
            // 判断源1文件是否存在
            if (!FileUtil.isFileExist(videoSrc)) {
                throw new LevenException("视频文件不存在");
            }
            // 判断源2文件是否存在
            if (!FileUtil.isFileExist(audioSrc)) {
                throw new LevenException("音频文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(videoSrc, target);
            // isAudio validates only the audio source. srcAndTargetIsVideo above covers videoSrc
            // and target, so a type mismatch in any of the three is reported before the target
            // folder is created.
            isAudio(audioSrc, "音频路径");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        // videoSrcPath is set to the video, not the audio, so progress ratios are
                        // measured against the video's total from getMediaInfo.
                        videoSrcPath = videoSrc;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.mixAudioVideo(videoSrc, audioSrc, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 剪切视频
    @UniJSMethod
    public void cutVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Trims src by a start time and a duration, both required. They are passed to
        // FFmpegUtils.cutVideo unchanged, so their units are whatever that builder expects.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            if (!jsonObject.containsKey("startTime")
                    || TextUtils.isEmpty(jsonObject.getString("startTime")))
                throw new LevenException("剪切开始时间不能为空");
            if (!jsonObject.containsKey("duration")
                    || TextUtils.isEmpty(jsonObject.getString("duration")))
                throw new LevenException("剪切时长不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // getInteger converts the values already checked as non-empty. This happens before the
            // source existence check, so text that is not a number throws here first and is
            // answered by the generic catch with its message.
            Integer startTime = jsonObject.getInteger("startTime");
            Integer duration = jsonObject.getInteger("duration");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // startTime and duration are effectively final locals read at call time,
                        // so the worker sees exactly the values validated on the calling thread.
                        FFmpegCommand.runCmd(FFmpegUtils.cutVideo(src, startTime, duration, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 拼接视频
    // 将第二段视频拼接到第一段视频后面
    @UniJSMethod
    public void concatVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Joins append after src into target through a list file. Unlike the single-source
        // methods, each of the three paths is checked with its own isVideo call rather than with
        // srcAndTargetIsVideo.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("append")
                    || TextUtils.isEmpty(jsonObject.getString("append")))
                throw new LevenException("要拼接的视频文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            String append = jsonObject.getString("append");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断拼接源文件是否存在
            if (!FileUtil.isFileExist(append)) {
                throw new LevenException("拼接文件不存在");
            }
            // Each isVideo call carries its own label, and the checks run in the order src,
            // append, target, so the first failing path is the one named.
            isVideo(src, "源文件");
            isVideo(append, "拼接文件");
            isVideo(target, "目标文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // The list is built here on the calling thread but written only by the worker, and its
            // order src then append decides which clip plays first in the result.
            List<String> strings = new ArrayList<>();
            strings.add(src);
            strings.add(append);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker writes the list when its turn comes, after earlier jobs have
                        // cleared the temp directory. If it cannot, the call is rejected before
                        // VideoCallBack and the paths are replaced.
                        if (!FileUtil.writeVideoText(strings)) {
                            throw new LevenException("创建合并文件失败");
                        }
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // The command reads the list from WeexSourcePath.concatVideoTxtPath, a
                        // path held in a static field, so every concat call uses the same file
                        // location and the worker writes it just before running its own command.
                        FFmpegCommand.runCmd(FFmpegUtils.concatVideo(WeexSourcePath.concatVideoTxtPath, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频截图
    @UniJSMethod
    public void screenShot(final JSONObject jsonObject, final UniJSCallback callback) {
        // Captures a frame of src into an image target. The size is optional, and unlike most
        // methods here the target's type is checked with isImage rather than as a video.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // Width and height default to 0, which the worker treats as no size given.
            Integer width = 0;
            Integer height = 0;
            // A present key replaces the default with getInteger. A JSON null then yields null,
            // and the worker's comparison with 0 unboxes it and throws, so that failure arrives
            // through the worker's catch rather than the synchronous one.
            final Integer finalWidth = jsonObject.containsKey("width") ? jsonObject.getInteger("width") : width; // 截图的宽高
            final Integer finalHeight = jsonObject.containsKey("height") ? jsonObject.getInteger("height") : height; // 截图的宽高
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断视频文件和图片文件
            isVideo(src, "源文件");
            isImage(target, "目标文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // 宽高都不为0时按指定尺寸截图
                        if (finalWidth != 0 && finalHeight != 0) {
                            String widthAndHeight = String.valueOf(finalWidth) + "*" + String.valueOf(finalHeight);
                            FFmpegCommand.runCmd(FFmpegUtils.screenShot(src, widthAndHeight, target), videoIfFmpegCallBack);
                        } else {
                            FFmpegCommand.runCmd(FFmpegUtils.screenShot(src, target), videoIfFmpegCallBack);
                        }
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频指定帧数提取为图片
    @UniJSMethod
    public void frame2Image(final JSONObject jsonObject, final UniJSCallback callback) {
        // Extracts one frame of src, chosen by time, into an image target. Both ends are type
        // checked: src with isVideo and target with isImage.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            if (!jsonObject.containsKey("time")
                    || TextUtils.isEmpty(jsonObject.getString("time")))
                throw new LevenException("帧数不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // time stays a string and is passed to FFmpegUtils.frame2Image unparsed; apart from
            // the non-empty check, no numeric or range check is made here.
            String time = jsonObject.getString("time");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断视频文件和图片文件
            isVideo(src, "源文件");
            isImage(target, "目标文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.frame2Image(src, target, time), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频提取为图片
    @UniJSMethod
    public void video2Image(final JSONObject jsonObject, final UniJSCallback callback) {
        // Turns src into a series of jpg images inside target, which is treated as a directory, so
        // target gets no extension or type check.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");

            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 目标路径作为目录，不存在时创建
            File targetFile = new File(target);
            // The directory is created after the source existence check but before the type check,
            // so a call rejected by isVideo can still leave the new folder. The boolean result of
            // mkdirs is not checked.
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // 判断视频文件
            isVideo(src, "源文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // The image format is fixed to jpg and the caller cannot choose it. On
                        // completion, the path reported is this directory.
                        FFmpegCommand.runCmd(FFmpegUtils.video2Image(src, target, "jpg"), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 处理视频添加图片类的水印
    @UniJSMethod
    public void waterMarkImage(final JSONObject jsonObject, final UniJSCallback callback) {
        // Overlays the image at water onto the src video. position and padding are optional with
        // defaults 60 and 40, and both are passed to FFmpegUtils.addImageWaterMark as given.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("water")
                    || TextUtils.isEmpty(jsonObject.getString("water")))
                throw new LevenException("水印文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String water = jsonObject.getString("water");
            String target = jsonObject.getString("target");
            // 获取水印定位
            Integer position = 60;
            Integer padding = 40; // 水印位置间隔
            // position is read whenever the key exists, without the empty-text check that padding
            // gets below, so the two optional keys accept different inputs.
            if (jsonObject.containsKey("position")) {
                position = jsonObject.getInteger("position");
            }
            // padding keeps 40 when the key is missing or its text is empty; otherwise getInteger
            // converts it, and a failed conversion goes to the generic catch.
            if (jsonObject.containsKey("padding") && !TextUtils.isEmpty(jsonObject.getString("padding"))) {
                padding = jsonObject.getInteger("padding");
            }
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            if (!FileUtil.isFileExist(water)) {
                throw new LevenException("水印文件不存在");
            }
            // 判断视频文件和图片文件
            srcAndTargetIsVideo(src, target);
            // The watermark must pass isImage, while src and target must both be videos, so all
            // three paths are type checked before the target folder is created.
            isImage(water, "水印文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            final Integer finalPosition = position;
            final Integer finalPadding = padding;
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.addImageWaterMark(src, water, finalPosition, target, finalPadding), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频转gif
    @UniJSMethod
    public void video2Gif(final JSONObject jsonObject, final UniJSCallback callback) {
        // Converts the part of src that begins at startTime and lasts for duration into target.
        // Only the source is type checked; the target has no isImage or extension check.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            if (!jsonObject.containsKey("startTime")
                    || TextUtils.isEmpty(jsonObject.getString("startTime")))
                throw new LevenException("开始时间不能为空");
            if (!jsonObject.containsKey("duration")
                    || TextUtils.isEmpty(jsonObject.getString("duration")))
                throw new LevenException("时长不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            Integer startTime = jsonObject.getInteger("startTime");
            Integer duration = jsonObject.getInteger("duration");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // Only the source passes through isVideo; the target path is accepted as given and
            // only its parent folder is prepared.
            isVideo(src, "源文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.video2Gif(src, startTime, duration, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 图片转视频
    @UniJSMethod
    public void image2Video(final JSONObject jsonObject, final UniJSCallback callback) {
        // Builds a video from images in the src directory. src must exist, be a directory and list
        // at least one entry, and target must pass isVideo.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断源文件是否为目录
            File srcFiles = new File(src);
            // src names a folder of frames rather than a file, so a path to a single file is
            // rejected here.
            if (!srcFiles.isDirectory()) {
                throw new LevenException("源文件不是一个目录");
            }
            File[] files = srcFiles.listFiles();
            // listFiles returns null when the path can't be listed and an empty array for an empty
            // folder, and both are rejected. Any entry counts, so a folder that holds only non-jpg
            // files still passes.
            if (files == null || files.length == 0) {
                throw new LevenException("源文件是一个空目录");
            }
            // 判断目标文件是否为视频文件
            isVideo(target, "目标文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        // videoSrcPath is the directory here, so each progress event's
                        // getMediaInfo query runs on a folder. If that throws or returns null, the
                        // handler sends a failure result instead of a ratio.
                        videoSrcPath = src;
                        targetPath = target;
                        // The frame extension is fixed to jpg when the command is built.
                        FFmpegCommand.runCmd(FFmpegUtils.image2Video(src, "jpg", target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频拼图
    @UniJSMethod
    public void multiVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Lays two videos out together in target, with direction choosing the layout. All three
        // paths must be videos, and direction is passed on without a range check.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("append")
                    || TextUtils.isEmpty(jsonObject.getString("append")))
                throw new LevenException("拼接文件路径不能为空");
            if (!jsonObject.containsKey("direction")
                    || TextUtils.isEmpty(jsonObject.getString("direction")))
                throw new LevenException("布局方向不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String append = jsonObject.getString("append");
            String target = jsonObject.getString("target");
            // direction was only checked for non-empty text; getInteger converts it here, and a
            // non-numeric value goes to the generic catch.
            Integer direction = jsonObject.getInteger("direction");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断拼接文件是否存在
            if (!FileUtil.isFileExist(append)) {
                throw new LevenException("拼接文件不存在");
            }
            // 判断视频文件
            isVideo(src, "源文件");
            isVideo(append, "拼接文件");
            isVideo(target, "目标文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.multiVideo(src, append, target, direction), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }
    // 视频倒放
    @UniJSMethod
    public void reverseVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Plays src backwards into target. Validation is the plain source-and-target video pair,
        // with no extra parameters.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.reverseVideo(src, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频去噪
    @UniJSMethod
    public void denoiseVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Uses the same validation as reverseVideo; the filter itself is built in
        // FFmpegUtils.denoiseVideo from the two paths alone.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.denoiseVideo(src, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 画中画
    @UniJSMethod
    public void picInPicVideo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Places append as an inset on src. Width and height are required, position defaults to 1,
        // and target must be a video like src.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("append")
                    || TextUtils.isEmpty(jsonObject.getString("append")))
                throw new LevenException("画中画文件路径不能为空");
            if (!jsonObject.containsKey("width")
                    || TextUtils.isEmpty(jsonObject.getString("width")))
                throw new LevenException("画中画文件宽度不能为空");
            if (!jsonObject.containsKey("height")
                    || TextUtils.isEmpty(jsonObject.getString("height")))
                throw new LevenException("画中画文件高度不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String append = jsonObject.getString("append");
            final Integer width = jsonObject.getInteger("width");
            final Integer height = jsonObject.getInteger("height");
            // position is replaced only when the key exists, then copied to a final local for the
            // worker because it may have been reassigned.
            Integer position = 1;
            if (jsonObject.containsKey("position")) {
                position = jsonObject.getInteger("position");
            }
            final Integer finalPosition = position;
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断画中画文件是否为视频
            isVideo(append, "画中画文件");
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        // Progress is measured against the main source's total, not the inset's.
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.picInPicVideo(src, append, width, height, finalPosition, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频大小按照倍数放大或缩小
    @UniJSMethod
    public void videoScaleMultiple(final JSONObject jsonObject, final UniJSCallback callback) {
        // Scales src by a factor. type and value are required integers passed to
        // FFmpegUtils.videoScale unchanged, so their meaning and valid range are set by that
        // builder.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("type")
                    || TextUtils.isEmpty(jsonObject.getString("type")))
                throw new LevenException("缩放类型不能为空");
            if (!jsonObject.containsKey("value")
                    || TextUtils.isEmpty(jsonObject.getString("value")))
                throw new LevenException("缩放的倍数不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            // Both values are converted with getInteger after the non-empty check, and a failed
            // conversion is answered through the generic catch.
            final Integer type = jsonObject.getInteger("type");
            final Integer value = jsonObject.getInteger("value");
            final String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.videoScale(src, type, value, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频大小按照给定的宽高转换
    @UniJSMethod
    public void videoScaleWidthHeight(final JSONObject jsonObject, final UniJSCallback callback) {
        // Resizes src to an explicit width and height, both required.
        // FFmpegUtils.videoScaleWithAndHeight receives the arguments in the order src, target,
        // width, height.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("width")
                    || TextUtils.isEmpty(jsonObject.getString("width")))
                throw new LevenException("宽度不能为空");
            if (!jsonObject.containsKey("height")
                    || TextUtils.isEmpty(jsonObject.getString("height")))
                throw new LevenException("高度不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            final Integer width = jsonObject.getInteger("width");
            final Integer height = jsonObject.getInteger("height");
            final String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        // width and height reach the builder exactly as given; no check for zero
                        // or negative sizes is made here.
                        FFmpegCommand.runCmd(FFmpegUtils.videoScaleWithAndHeight(src, target, width, height), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频播放速度
    @UniJSMethod
    public void videoSpeed(final JSONObject jsonObject, final UniJSCallback callback) {
        // Changes playback speed by a factor. speed is read with getDouble, so fractional values
        // such as 0.5 or 1.5 are kept rather than truncated.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("speed")
                    || TextUtils.isEmpty(jsonObject.getString("speed")))
                throw new LevenException("播放速度不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            // getDouble's boxed result is unboxed into the final double. The key is known to be
            // non-empty, so a conversion failure, answered by the generic catch, is the case to
            // expect rather than null.
            final double speed = jsonObject.getDouble("speed");
            final String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.videoSpeed(src, target, speed), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频转YUV
    @UniJSMethod
    public void video2Yuv(final JSONObject jsonObject, final UniJSCallback callback) {
        // Decodes src into a raw yuv file. Only the source goes through isVideo; the target is
        // checked by its extension alone.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            isVideo(src, "源文件");
            // The extension is compared after lowercasing, so out.YUV is accepted and out.raw is
            // rejected. A path with no dot uses the whole path as its extension and fails.
            String targetExt = target.substring(target.lastIndexOf(".") + 1).toLowerCase();
            if (!targetExt.equals("yuv")) {
                throw new LevenException("目标文件只能为yuv文件");
            }
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.decode2YUV(src, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 只yuv变h264
    @UniJSMethod
    public void yuv2H264(final JSONObject jsonObject, final UniJSCallback callback) {
        // Encodes a raw yuv source into an h264 stream. Width and height are optional, default to
        // 720 and 1280, and are passed on to FFmpegUtils.yuv2H264.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径 文件宽高
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // Defaults apply only when the key is absent; a present key with JSON null yields
            // null, which is passed on as is.
            Integer width = 720; // 宽高
            Integer height = 1280;
            final Integer finalWidth = jsonObject.containsKey("width") ? jsonObject.getInteger("width") : width; // 视频的宽高
            final Integer finalHeight = jsonObject.containsKey("height") ? jsonObject.getInteger("height") : height; // 视频的宽高
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // Both ends are checked purely by extension: src must end in yuv and target in h264.
            // After lowercasing, a.YUV to b.H264 passes, and no isVideo check is made on either.
            String srcExt = src.substring(src.lastIndexOf(".") + 1).toLowerCase();
            if (!srcExt.equals("yuv")) {
                throw new LevenException("源文件只能为yuv文件");
            }
            String targetExt = target.substring(target.lastIndexOf(".") + 1).toLowerCase();
            if (!targetExt.equals("h264")) {
                throw new LevenException("目标文件只能为h264文件");
            }
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        // videoSrcPath is the raw yuv file, so progress events query getMediaInfo
                        // on it for the total.
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.yuv2H264(src, target, finalWidth, finalHeight), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频转为视频切片
    @UniJSMethod
    public void video2HLS(final JSONObject jsonObject, final UniJSCallback callback) {
        // Splits src into segments of splitTime each at target. Neither src nor target is type
        // checked here; only existence and the target folder are handled.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("splitTime")
                    || TextUtils.isEmpty(jsonObject.getString("splitTime")))
                throw new LevenException("切片时长不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径 切片秒数
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            Integer splitTime = jsonObject.getInteger("splitTime"); // 切片时长
            // The final copy exists only for the worker's capture, since splitTime is not
            // reassigned.
            final Integer finalSplitTime = splitTime;
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.video2HLS(src, target, finalSplitTime), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频切片为视频
    @UniJSMethod
    public void hls2Video(final JSONObject jsonObject, final UniJSCallback callback) {
        // Joins the segments described by src into target. Like video2HLS, it checks only
        // existence and creates the target folder before scheduling.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.hls2Video(src, target), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 调整视频亮度、对比度、饱和度
    @UniJSMethod
    public void videoParams(final JSONObject jsonObject, final UniJSCallback callback) {
        // Adjusts brightness, contrast and saturation. Each is optional with defaults 0, 0 and
        // 1.0f, so a call with none of them passes exactly those defaults to
        // FFmpegUtils.videoParams.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            srcAndTargetIsVideo(src, target);
            // 获取亮度 对比度 饱和度
            float bright = 0;
            float contrast = 0;
            float saturation = 1.0f;
            // A present key is read with getFloat without an empty check. The final copies below
            // exist because these locals may be reassigned.
            if (jsonObject.containsKey("bright")) {
                bright = jsonObject.getFloat("bright");
            }
            if (jsonObject.containsKey("contrast")) {
                contrast = jsonObject.getFloat("contrast");
            }
            if (jsonObject.containsKey("saturation")) {
                saturation = jsonObject.getFloat("saturation");
            }
            final float finalBright = bright;
            final float finalContrast = contrast;
            final float finalSaturation = saturation;
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.videoParams(src, target, finalBright, finalContrast, finalSaturation), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频旋转 旋转参数只能为0、1、2、3
    @UniJSMethod
    public void videoRotation(final JSONObject jsonObject, final UniJSCallback callback) {
        // transpose is validated before the source existence check, so a bad value is reported
        // even when src does not exist.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("transpose")
                    || TextUtils.isEmpty(jsonObject.getString("transpose")))
                throw new LevenException("旋转参数不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径 旋转参数
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            Integer transpose = jsonObject.getInteger("transpose");
            // Comparing the Integer with int literals unboxes it, so the tests are numeric: 4 or
            // -1 fail all four tests and throw, while 0 passes.
            if (transpose != 1 && transpose != 2 && transpose != 3 && transpose != 0) {
                throw new LevenException("旋转参数错误");
            }
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            final Integer finalTranspose = transpose; // 旋转状态值
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.videoRotation(src, target, finalTranspose), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频翻转 翻转参数只能为1或2
    @UniJSMethod
    public void videoFlip(final JSONObject jsonObject, final UniJSCallback callback) {
        // type is validated before the source existence check, so an out-of-range value is
        // reported first.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("type")
                    || TextUtils.isEmpty(jsonObject.getString("type")))
                throw new LevenException("翻转参数不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径 翻转参数
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            Integer type = jsonObject.getInteger("type");
            // The unboxed numeric comparison rejects 0 and 3 and lets only 1 and 2 through.
            if (type != 1 && type != 2) {
                throw new LevenException("翻转参数错误");
            }
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            final Integer finalType = type; // 翻转状态值
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.videoFlip(src, target, finalType), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 获取视频文件信息
    @UniJSMethod
    public void videoInfo(final JSONObject jsonObject, final UniJSCallback callback) {
        // Answers directly on the calling thread, without the worker or the static fields, by
        // making one getMediaInfo query per value and returning all of them together in one map.
        ResultJsonObject resultObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径
            String src = jsonObject.getString("src");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断视频文件
            isVideo(src, "源文件");
            // The selector argument picks the value, and the map keys below name what each
            // selector returns. The duration query uses integer division by 1000, so 9500 reports
            // 9 and anything under 1000 reports 0.
            int duration = FFmpegCommand.getMediaInfo(src, 0).intValue() / 1000;
            // A null from any of these queries makes the unboxing throw, and the generic catch
            // answers with no partial data.
            int channels = FFmpegCommand.getMediaInfo(src, 5);
            int bitRate = FFmpegCommand.getMediaInfo(src, 3);
            int sampleRate = FFmpegCommand.getMediaInfo(src, 6);
            int width = FFmpegCommand.getMediaInfo(src, 1);
            int height = FFmpegCommand.getMediaInfo(src, 2);
            int fps = FFmpegCommand.getMediaInfo(src, 4);
            // 组装数据
            resultData.put("duration", duration); // 时长
            resultData.put("channels", channels); // 声道
            resultData.put("bitRate", bitRate); // 比特率
            resultData.put("sampleRate", sampleRate); // 采样率
            resultData.put("width", width); // 视频宽度
            resultData.put("height", height); // 视频高度
            resultData.put("fps", fps); // 帧率
            // Success is sent with invokeAndKeepAlive and failures with invoke, so the callback
            // stays registered after a successful answer.
            callback.invokeAndKeepAlive(resultObject.returnSuccess(resultData, ""));
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 视频压缩 支持压缩帧率和码率和视频尺寸
    @UniJSMethod
    public void compress(final JSONObject jsonObject, final UniJSCallback callback) {
        // Re-encodes src with an optional frame rate, rate and size. Missing values default to the
        // source's own frame rate and dimensions, and rate defaults to 30.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("src")
                    || TextUtils.isEmpty(jsonObject.getString("src")))
                throw new LevenException("源文件路径不能为空");
            if (!jsonObject.containsKey("target")
                    || TextUtils.isEmpty(jsonObject.getString("target")))
                throw new LevenException("目标文件路径不能为空");
            // 校验文件读写权限
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            // 获取参数源文件路径和目标文件路径
            String src = jsonObject.getString("src");
            String target = jsonObject.getString("target");
            // 判断源文件是否存在
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // 判断src和target均是视频文件
            srcAndTargetIsVideo(src, target);
            // These three queries run on the calling thread before the worker is scheduled, so
            // compress reads the media synchronously before its job starts.
            int defaultFps = FFmpegCommand.getMediaInfo(src, 4); // 源视频帧率
            int defaultWidth = FFmpegCommand.getMediaInfo(src, 1); // 源视频宽
            int defaultHeight = FFmpegCommand.getMediaInfo(src, 2); // 源视频高
            int fps = defaultFps;
            int rate = 30;
            int vw = defaultWidth;
            int vh = defaultHeight;
            // fps and rate are replaced only when the key is present and its text is non-empty;
            // otherwise the source frame rate and 30 stay.
            if (jsonObject.containsKey("fps") && !TextUtils.isEmpty(jsonObject.getString("fps"))) {
                fps = jsonObject.getInteger("fps");
            }
            if (jsonObject.containsKey("rate") && !TextUtils.isEmpty(jsonObject.getString("rate"))) {
                rate = jsonObject.getInteger("rate");
            }
            // size must be a two-element array: [1280, 720] sets vw to 1280 and vh to 720, while
            // [640] or [1, 2, 3] leave the source size.
            if (jsonObject.containsKey("size")) {
                int[] size = jsonObject.getObject("size", int[].class);
                // A size key holding JSON null gives a null array, and reading its length throws
                // into the generic catch.
                if (size.length == 2) {
                    vw = size[0];
                    vh = size[1];
                }
            }
            // 判断目标文件夹是否存在
            FileUtil.createParentFileDir(target);
            // Final copies let the worker capture the values chosen above.
            final int finalFps = fps;
            final int finalRate = rate;
            final int finalVw = vw;
            final int finalVh = vh;
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 暂时将传过来的回调函数赋值给全局的回调函数
                        VideoCallBack = callback;
                        videoSrcPath = src;
                        targetPath = target;
                        FFmpegCommand.runCmd(FFmpegUtils.videoCompress(src, target, finalFps, finalRate, finalVw, finalVh), videoIfFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
                        callback.invoke(resultJSONObject);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 注册RTMP直播推流地址
    @UniJSMethod
    public void rtmpRegister(final JSONObject jsonObject, final UniJSCallback rtmpCallback) {
        // Connects the pusher to url and makes this call's callback the receiver of every later
        // pusherListener event. The callback is stored only after the url check, so a rejected
        // call keeps the previous receiver.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("url")
                    || TextUtils.isEmpty(jsonObject.getString("url")))
                throw new LevenException("推流地址不能为空");
            // The parameter shadows the field, hence this.rtmpCallback. The field is set before
            // connect so that connection events are not dropped by the listener's null checks.
            this.rtmpCallback = rtmpCallback;
            // 获取推流地址
            String url = jsonObject.getString("url");
            // initRtmp registers the listener before connect is called, and connect gets fixed
            // numeric arguments rather than values from the caller.
            PusherHelper.getInstance().initRtmp(pusherListener);
            PusherHelper.getInstance().connect(url, 720, 1080);
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            // Failures are answered with invoke, a single reply, while connection events use
            // invokeAndKeepAlive. After a rejected url check the field may still hold an older
            // callback.
            rtmpCallback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            rtmpCallback.invoke(resultJSONObject);
        }
    }

    // 开始推流
    @UniJSMethod
    public void rtmpStart(final JSONObject jsonObject, final UniJSCallback callback) {
        // Pushes a local file to the registered url. It requires a prior rtmpRegister whose
        // connection is up, and it reports only failures through its callback.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 传递参数检测
            if (!jsonObject.containsKey("path")
                    || TextUtils.isEmpty(jsonObject.getString("path")))
                throw new LevenException("推流文件路径不能为空");
            // 判断是否设置推流地址，先设置才能推流
            if (!PusherHelper.getInstance().isConnected())
                throw new LevenException("请先注册推流服务");
            // 获取推流文件路径
            final String path = jsonObject.getString("path");
            // 判断文件是否存在
            if (!FileUtil.isFileExist(path)) {
                throw new LevenException("推流文件不存在");
            }
            // 通过线程池异步执行指令
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                // The worker sets the push flag that rtmpClose later tests, then runs the command.
                // runCmd is called without an event callback, so start, progress and completion of
                // the push do not reach JS through videoIfFmpegCallBack.
                @Override
                public void run() {
                    String rtmpUrl = PusherHelper.getInstance().getRtmpUrl();
                    PusherHelper.getInstance().setRtmp(true);
                    FFmpegCommand.runCmd(FFmpegUtils.rtmp(path, rtmpUrl));
                }
            });
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

    // 关闭推流
    @UniJSMethod
    public void rtmpClose(final UniJSCallback callback) {
        // Stops a push started by rtmpStart: it closes the connection, clears the push flag and
        // cancels the FFmpeg command, then sends success. Without a started push it fails with a
        // message and nothing is closed.
        ResultJsonObject resultObject = new ResultJsonObject();
        try {
            // 测试环境检测
            TestUtils.isTest();
            // 判断是否开启直播推流
            if (!PusherHelper.getInstance().isRtmp())
                throw new LevenException("暂未开启推流");
            // The flag is cleared before FFmpegCommand.cancel, so a later rtmpClose is rejected by
            // the isRtmp check even while cancellation is under way.
            PusherHelper.getInstance().close();
            PusherHelper.getInstance().setRtmp(false);
            FFmpegCommand.cancel();
            callback.invoke(resultObject.returnSuccess());
        } catch (LevenException e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(resultJSONObject);
        } catch (Exception e) {
            JSONObject resultJSONObject = resultObject.returnFailed(e.getMessage());
            callback.invoke(resultJSONObject);
        }
    }

}
