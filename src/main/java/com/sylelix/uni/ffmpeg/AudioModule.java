/*
 * Wraps FFmpeg audio jobs as uni-app JS methods that run in two phases. Each method first checks
 * its options on the calling thread: required keys, file permission, source existence, extension
 * or media-type rules, and then creates the target's parent directory. Eleven of the methods then
 * hand a Runnable to ThreadTools. The Runnable writes the caller and paths into the three static
 * fields and passes the shared ifFmpegCallBack listener to FFmpegCommand.runCmd. The listener
 * turns engine events into status maps. audioInfo alone skips the worker and the static fields and
 * answers synchronously with media properties.
 */
package com.sylelix.uni.ffmpeg;

import android.text.TextUtils;
import android.util.Log;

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

/**
 * Exposes FFmpeg audio commands to uni-app JS. Each operation validates its options and then runs
 * on a worker thread, which records the caller in static fields. The caller receives start, running,
 * complete or cancel events, or a failure object.
 */
public class AudioModule extends BaseModule {
    /**
     * Static, so every module instance and every call share it. Each operation's worker sets it just
     * before running its command, and the listener reads it when an event fires, so events go to
     * the caller whose command is running.
     */
    private static UniJSCallback AudioCallBack; // 处理音频的回调
    /**
     * Read by onProgress on every progress event to fetch the total duration. It holds the source
     * of the running operation.
     */
    private static String audioSrcPath; // 音频源文件地址
    /**
     * Reported as "path" in the complete event. Like the other static fields, it holds the running
     * operation's target.
     */
    private static String targetPath; // 音频目标文件地址
    /**
     * One listener object per module instance is passed to every runCmd call in this class. It
     * captures nothing per call, so it reads the caller and paths from the static fields at the
     * moment each event fires. Each handler calls the CommonCallBack super method first. It then
     * does nothing more when AudioCallBack is still null, for example before any operation has
     * run.
     */
    IFFmpegCallBack ifFmpegCallBack = new CommonCallBack() {


        @Override
        public void onProgress(int progress, long pts) {
            LogUtils.d("ifFmpegCallBack", "onProgress: progress=" + progress + "；pts=" + pts);
            super.onProgress(progress, pts);
            // With no caller recorded yet, the progress event is logged and dropped.
            if (AudioCallBack != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap();
                try {
                    // The total length is read again from audioSrcPath on every progress event,
                    // using selector 0, the same selector audioInfo and audioFadeOut use for total
                    // length. Any exception it throws lands in the catch below.
                    int duration = FFmpegCommand.getMediaInfo(audioSrcPath, 0);
                    resultData.put("status", "running");
                    // pts is cast to double, so the division is floating point: pts 5 with
                    // duration 10 gives 0.5, not 0. A duration of 0 produces Infinity or NaN
                    // instead of an ArithmeticException.
                    resultData.put("progress", (double) pts / duration);
                    resultData.put("duration", duration); // 音频总时长
                    resultData.put("transformDuration", pts); // 音频已转换时长
                    LogUtils.d("ifFmpegCallBack", "onProgress: resultData=" + resultData.toString());
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                    // Every listener event uses invokeAndKeepAlive, so the same JS function can
                    // keep receiving later events such as complete.
                    AudioCallBack.invokeAndKeepAlive(result);
                } catch (Exception e) {
                    JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                    AudioCallBack.invokeAndKeepAlive(failJsonObj);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            LogUtils.d("ifFmpegCallBack", "onError: errorCode=" + errorCode + "；errorMsg=" + errorMsg);
            super.onError(errorCode, errorMsg);
            if (AudioCallBack != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                // The engine's own error code goes straight into the failed object. The worker
                // catches only forward a message.
                JSONObject failJsonObj = resultJsonObject.returnFailed(errorCode, errorMsg);
                AudioCallBack.invokeAndKeepAlive(failJsonObj);
            }

        }

        @Override
        public void onStart() {
            Log.d("ifFmpegCallBack", "onStart: ");
            super.onStart();
            if (AudioCallBack != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap();
                // The start event carries only the status key, with no progress or path data.
                resultData.put("status", "start");
                LogUtils.d("ifFmpegCallBack", "onStart: resultData=" + resultData.toString());
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                AudioCallBack.invokeAndKeepAlive(result);

            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if (AudioCallBack != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap();
                // Complete carries the status and the target path. No final progress value is sent
                // here.
                resultData.put("status", "complete");
                // Taken from the static field at completion time, so it is the target of the
                // operation that completed.
                resultData.put("path", targetPath);
                LogUtils.d("ifFmpegCallBack", "onComplete: resultData=" + resultData.toString());
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                AudioCallBack.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onCancel() {
            super.onCancel();
            if (AudioCallBack != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> resultData = new HashMap();
                // Cancel is reported as a success object whose status is "cancel", not as a
                // failure.
                resultData.put("status", "cancel");
                LogUtils.d("ifFmpegCallBack", "onCancel: resultData=" + resultData.toString());
                JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                AudioCallBack.invokeAndKeepAlive(result);

            }
        }
    };

    /**
     * 由应用的某一格式的音频文件到另一种格式
     */
    @UniJSMethod
    public void transformAudio(JSONObject options, final UniJSCallback callback) {
        // Declared final so the worker Runnable can capture it. One builder serves both the
        // synchronous failures below and any failure raised on the worker.
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            // Runs before any option is read. Whatever it throws goes to the two catch blocks at
            // the end of the method.
            TestUtils.isTest();
            // A missing key, a null value and an empty string all fail the same check. This throws
            // a LevenException with a message and no explicit code.
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            // Checked after the required keys, so a missing path is reported ahead of a permission
            // problem.
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            // Only the source must exist. The target is produced by the command.
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // The parent directory is made before the extension comparison and the audio checks
            // that follow. A request rejected by those checks can still leave the directory
            // behind.
            FileUtil.createParentFileDir(target);
            // The text after the last dot is compared case-insensitively: "a/song.MP3" and
            // "b/out.mp3" both give "mp3" and are rejected. A path with no dot makes lastIndexOf
            // return -1, so the whole string is compared.
            if (src.substring(src.lastIndexOf(".") + 1).toLowerCase().equals(target.substring(target.lastIndexOf(".") + 1).toLowerCase())) {
                throw new LevenException("扩展名一样无需转换");
            }
            srcAndTargetIsAudio(src, target);

            // The method returns right after this handoff. All further results reach the caller
            // through the listener or the worker's catch.
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker runs one task at a time and sets the three static fields just before
                        // its command, because the listener reads them from the very first event.
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始音频转换
                        FFmpegCommand.runCmd(FFmpegUtils.transformAudio(src, target), ifFmpegCallBack);
                    } catch (Exception e) {
                        // Exceptions from building or running the command are sent with invoke and
                        // the message alone. A LevenException caught here also loses its code.
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            // Validation failures keep their LevenException code, for example the permission error
            // code, alongside the message.
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            // Covers other runtime failures on the calling thread, such as an option value that
            // cannot be converted to a number.
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }


    /**
     * @param options startTime 开始时间；type 截取的类型, 1 按开始时间和时长截取，2 按开始时间和结束时间来截取；
     *                当type 为1时 duration 按时长截取的 时长；当 type 为 2时 :endTime 截取的结束时间；
     */
    @UniJSMethod
    public void cutAudio(JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            // type is checked only as a non-empty string. A value like "abc" passes here and then
            // fails the integer conversion below, which reports through the generic catch.
            if (!options.containsKey("type") || TextUtils.isEmpty(options.getString("type"))) {
                throw new LevenException("剪切类型不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // Unlike transformAudio, the media-type check runs before the directory is created, so
            // a path rejected here creates nothing.
            srcAndTargetIsAudio(src, target);
            FileUtil.createParentFileDir(target);
            // type is known to be present, so unboxing the Integer into int is not reached with a
            // missing key.
            final int type = options.getInteger("type");
            // The string form is read whatever the type. It is only passed to the command when
            // type is not 1.
            final String startTime = options.getString("startTime"); // 开始时间
            // 数值形式的开始时间和时长只在按时长截取时使用
            final int intStartTime = type == 1 ? options.getInteger("startTime") : 0;
            // When type is 1, a missing duration makes getInteger return null. Unboxing that into
            // int throws NullPointerException, which reaches the generic catch on the calling
            // thread.
            final int duration = type == 1 ? options.getInteger("duration") : 0; // 时长
            // Read without any presence check. It is used only on the string-based branch.
            final String endTime = options.getString("endTime"); // 结束时间

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始音频剪切
                        if (type == 1) {
                            // Integer overload: start time and length as ints, used only when type
                            // is exactly 1.
                            FFmpegCommand.runCmd(FFmpegUtils.cutAudio(src, intStartTime, duration, target), ifFmpegCallBack);
                        } else {
                            // String overload using start and end times. It is taken for every
                            // type other than 1, so 2 and also values such as 3 arrive here.
                            FFmpegCommand.runCmd(FFmpegUtils.cutAudio(src, startTime, endTime, target), ifFmpegCallBack);
                        }

                    } catch (Exception e) {
                        // Same worker failure path as transformAudio: message only, sent with the
                        // one-shot invoke.
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }


    /**
     * 合并音频文件；会把 append 添加到 src 尾部并输出到 target
     */
    @UniJSMethod
    public void concatAudio(JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            // The appended file is a third required path, validated the same way as src and
            // target.
            if (!options.containsKey("append") || TextUtils.isEmpty(options.getString("append"))) {
                throw new LevenException("拼接文件不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }

            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            final String append = options.getString("append"); // 拼接文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // Both inputs must already exist before any work is handed off.
            if (!FileUtil.isFileExist(append)) {
                throw new LevenException("拼接文件不存在");
            }
            // All three paths go through isAudio, each with its own label, and all before the
            // directory is created.
            isAudio(src, "源文件");
            isAudio(target, "目标文件");
            isAudio(append, "拼接文件");
            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        // Only src is recorded, so progress events divide by the first input's
                        // length even though the output also contains the appended file.
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始音频拼接
                        FFmpegCommand.runCmd(FFmpegUtils.concatAudio(src, append, target), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }

    }


    /**
     * 混音；把 mix 与 src 混音并输出到 target
     */
    @UniJSMethod
    public void mixAudio(JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            // The second input for mixing is required like src and target.
            if (!options.containsKey("mix") || TextUtils.isEmpty(options.getString("mix"))) {
                throw new LevenException("混音文件不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            final String mix = options.getString("mix"); // 混音文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // The mix input must exist, just like src.
            if (!FileUtil.isFileExist(mix)) {
                throw new LevenException("混音文件不存在");
            }
            isAudio(src, "源文件");
            // The target is type-checked here too, so an output path with a non-audio extension is
            // refused before any directory is made.
            isAudio(target, "目标文件");
            isAudio(mix, "混音文件");
            FileUtil.createParentFileDir(target);


            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        // Progress for a mix is measured against src's length alone. The mix
                        // file's length is never read.
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始混音
                        FFmpegCommand.runCmd(FFmpegUtils.mixAudio(src, mix, target), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }

    }


    /**
     * 更改音量
     *
     * @param options type 更改类型（1 按音量值 2按倍数） value 值或倍率
     */
    @UniJSMethod
    public void changeVolume(final JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            if (!options.containsKey("type") || TextUtils.isEmpty(options.getString("type"))) {
                throw new LevenException("更改类型不能为空");
            }
            // value is only checked as a non-empty string here. Its numeric form is read on the
            // worker, so a bad value fails asynchronously through the worker catch rather than the
            // synchronous ones.
            if (!options.containsKey("value") || TextUtils.isEmpty(options.getString("value"))) {
                throw new LevenException("音量值不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            // Converted on the calling thread. A non-numeric type fails synchronously through the
            // generic catch.
            final Integer type = options.getInteger("type"); // 更改类型
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            srcAndTargetIsAudio(src, target);
            FileUtil.createParentFileDir(target);

            // options is captured final here because the worker reads value from it later.
            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始更改音量
                        if (type == 1) {
                            // On the type 1 branch, value is read as an Integer and passed as an
                            // int volume.
                            Integer volume = options.getInteger("value"); // 音量
                            FFmpegCommand.runCmd(FFmpegUtils.changeVolume(src, volume.intValue(), target), ifFmpegCallBack);
                        } else {
                            // Every type other than 1 takes this branch and reads value as a float
                            // multiplier, for example 0.5 or 2.0.
                            float volume = options.getFloatValue("value"); // 倍率
                            FFmpegCommand.runCmd(FFmpegUtils.changeVolume(src, volume, target), ifFmpegCallBack);
                        }

                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }

    }


    /**
     * 从视频文件中提取出音频文件
     */
    @UniJSMethod
    public void extractAudio(JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }

            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // Here the source must be a video file and the target an audio file, the reverse of
            // the checks in the other methods.
            isVideo(src, "源文件");
            isAudio(target, "目标文件");
            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        // audioSrcPath holds the video path, so progress events divide by the
                        // video's length.
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始提取音频
                        FFmpegCommand.runCmd(FFmpegUtils.extractAudio(src, target), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }


    /**
     * 把 音频文件解码成 pcm格式
     *
     * @param options sampleRate 采样率 channel 通道数
     */
    @UniJSMethod
    public void decodeAudio(JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // Only the extension decides the target format, case-insensitively: "out.PCM" passes
            // and "out.wav" is rejected. Only the source is checked with isAudio.
            String targetExt = target.substring(target.lastIndexOf(".") + 1).toLowerCase();
            if (!targetExt.equals("pcm")) {
                throw new LevenException("目标文件只能为pcm格式");
            }
            isAudio(src, "源文件");
            // Fallbacks used when the caller omits the keys.
            final Integer defaultSampleRate = 44100;
            final Integer defaultChannel = 2;
            // The default applies only when the key is absent. A key that is present is passed on
            // as getInteger returns it, with no range check here.
            final Integer finalSampleRate = options.containsKey("sampleRate") ? options.getInteger("sampleRate") : defaultSampleRate;
            final Integer finalChannel = options.containsKey("channel") ? options.getInteger("channel") : defaultChannel;
            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始音频解码
                        FFmpegCommand.runCmd(FFmpegUtils.decodeAudio(src, target, finalSampleRate, finalChannel), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }

    }


    /**
     * 把 pcm格式的文件编码成音频文件
     *
     * @param options  sampleRate 采样率 channel 通道数
     */
    @UniJSMethod
    public void encodeAudio(JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // The source must carry a pcm extension, and the target must pass isAudio. This is the
            // reverse of decodeAudio.
            String srcExt = src.substring(src.lastIndexOf(".") + 1).toLowerCase();
            if (!srcExt.equals("pcm")) {
                throw new LevenException("源文件只能为pcm格式");
            }
            isAudio(target, "目标文件");

            // The same fallbacks as decodeAudio, applied only when the keys are missing.
            final Integer defaultSampleRate = 44100;
            final Integer defaultChannel = 2;
            final Integer finalSampleRate = options.containsKey("sampleRate") ? options.getInteger("sampleRate") : defaultSampleRate;
            // Both values are captured final and passed to the encoder unchanged.
            final Integer finalChannel = options.containsKey("channel") ? options.getInteger("channel") : defaultChannel;

            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始音频编码
                        FFmpegCommand.runCmd(FFmpegUtils.encodeAudio(src, target, finalSampleRate, finalChannel), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }

    /**
     * 音频淡入
     * 参数：
     * src 音频源文件路径
     * target 音频目标保存文件路径
     * duration 淡入时长，单位秒
     */
    @UniJSMethod
    public void audioFadeIn(final JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            // The fade length must be present as a non-empty string. It is converted to an Integer
            // synchronously below.
            if (!options.containsKey("duration") || TextUtils.isEmpty(options.getString("duration"))) {
                throw new LevenException("淡入时长不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            // A non-numeric duration throws here on the calling thread and is reported through the
            // generic catch.
            final Integer duration = options.getInteger("duration"); // 淡入时长
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            srcAndTargetIsAudio(src, target);
            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The fade starts at offset 0 for the given duration, so no media length
                        // is needed, unlike the fade-out.
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // 开始音频淡入
                        FFmpegCommand.runCmd(FFmpegUtils.audioFadeIn(src, target, 0, duration), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }


    /**
     * 音频淡出
     * 参数：
     * src 音频源文件路径
     * target 音频目标保存文件路径
     * duration 淡出时长，单位秒
     */
    @UniJSMethod
    public void audioFadeOut(final JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            if (!options.containsKey("duration") || TextUtils.isEmpty(options.getString("duration"))) {
                // As with the fade-in, only presence is checked here. Comparing the fade length
                // with the media length happens later on the worker.
                throw new LevenException("淡出时长不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            final Integer duration = options.getInteger("duration"); // 淡出时长
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            srcAndTargetIsAudio(src, target);
            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The static fields are set before the length check, so AudioCallBack
                        // already points at this caller even if the request is rejected below.
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        targetPath = target;
                        // Reads the total length on the worker thread, so the calling thread never
                        // blocks on it.
                        int result = FFmpegCommand.getMediaInfo(src, 0); // 获取音频总时长
                        // Dividing by 1000 twice truncates to whole seconds, as its comment says:
                        // 185,400,000 gives 185.
                        int minute = result / 1000 / 1000; // 转化成秒
                        // Equal lengths are refused too. A 10 second file with a 10 second fade is
                        // rejected, and so is any file whose truncated length is 0.
                        if (minute <= duration) {
                            // Thrown inside the worker, so the catch below reports it with message
                            // only and without the LevenException code.
                            throw new LevenException("淡出时间过长");
                        }
                        // The fade ends at the truncated end: 185 seconds with a 10 second fade
                        // gives a start point of 175.
                        int startPoint = minute - duration;
                        // 开始音频淡出
                        FFmpegCommand.runCmd(FFmpegUtils.audioFadeOut(src, target, startPoint, duration), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }


    /**
     * 音频转amr
     */
    @UniJSMethod
    public void audio2Amr(final JSONObject options, final UniJSCallback callback) {
        final ResultJsonObject resultJsonObject = new ResultJsonObject();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");

            }
            if (!options.containsKey("target") || TextUtils.isEmpty(options.getString("target"))) {
                throw new LevenException("目标文件路径不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }

            final String src = options.getString("src"); // 源文件路径
            final String target = options.getString("target"); // 目标文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            // The target must end in amr, case-insensitively, and the source must pass isAudio.
            // Both checks run before the directory is created.
            String targetExt = target.substring(target.lastIndexOf(".") + 1).toLowerCase();
            if (!targetExt.equals("amr")) {
                throw new LevenException("目标文件只能为amr格式");
            }
            isAudio(src, "源文件");
            FileUtil.createParentFileDir(target);

            ThreadTools.getInstance().runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioCallBack = callback;
                        audioSrcPath = src;
                        // Same routing as the other jobs: the complete event reports this target
                        // path.
                        targetPath = target;
                        // 开始音频转换
                        FFmpegCommand.runCmd(FFmpegUtils.audio2Amr(src, target), ifFmpegCallBack);
                    } catch (Exception e) {
                        JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
                        callback.invoke(failJsonObj);
                    }
                }
            });
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }


    /**
     * 获取音频信息
     *
     * @param options  src 音频文件
     */
    @UniJSMethod
    public void audioInfo(JSONObject options, final UniJSCallback callback) {
        // Everything runs on the calling thread. This method never touches the static fields or
        // the listener.
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap();
        try {
            TestUtils.isTest();
            if (!options.containsKey("src") || TextUtils.isEmpty(options.getString("src"))) {
                throw new LevenException("源文件路径不能为空");
            }
            if (!checkPermissions(permissions)) {
                throw new LevenException(ErrorEnum.FILE_READ_WRITE_PERMISSION_ERROR, "请打开应用的文件读写权限");
            }
            final String src = options.getString("src"); // 源文件路径
            if (!FileUtil.isFileExist(src)) {
                throw new LevenException("源文件不存在");
            }
            isAudio(src, "源文件");
            // Four blocking reads with selectors 0, 7, 5 and 6. Any exception they throw goes to
            // the generic catch.
            int result = FFmpegCommand.getMediaInfo(src, 0);
            // Divided once by 1000, which its comment calls milliseconds: 185,400,000 becomes
            // 185,400.
            int minute = result / 1000; // 转化成毫秒
            int channels = FFmpegCommand.getMediaInfo(src, 5);// 通道数
            int bitRate = FFmpegCommand.getMediaInfo(src, 7);// 比特率
            int sampleRate = FFmpegCommand.getMediaInfo(src, 6); // 采样率
            resultData.put("duration", minute);
            resultData.put("channels", channels);
            resultData.put("bitRate", bitRate);
            resultData.put("sampleRate", sampleRate);
            // Success uses invokeAndKeepAlive, while both failure paths below use the one-shot
            // invoke.
            callback.invokeAndKeepAlive(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenException e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getCode(), e.getMessage());
            callback.invoke(failJsonObj);
        } catch (Exception e) {
            JSONObject failJsonObj = resultJsonObject.returnFailed(e.getMessage());
            callback.invoke(failJsonObj);
        }
    }
}
