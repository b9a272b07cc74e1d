/*
 * Wraps an FFmpeg kit for Android behind UTS-facing functions: it resolves incoming paths to
 * absolute filesystem paths, starts ffmpeg and ffprobe work asynchronously, and turns sessions,
 * log lines and statistics into UTSJSONObject payloads tagged "app-android". Control runs in three
 * layers: JS entry points turn each UTSCallback into a Kotlin function, export aliases pass calls
 * on, and the core functions hand those functions to the bridge classes given to FFmpegKit or
 * FFprobeKit. Cancelling and listing sessions go straight to FFmpegKit, so no session state is
 * kept in this file.
 */
package uts.sdk.modules.luckFfmpeg

import com.antonkarpenko.ffmpegkit.FFmpegKit
import com.antonkarpenko.ffmpegkit.FFmpegSession
import com.antonkarpenko.ffmpegkit.FFprobeKit
import com.antonkarpenko.ffmpegkit.FFprobeSession
import com.antonkarpenko.ffmpegkit.Log
import com.antonkarpenko.ffmpegkit.MediaInformationSession
import com.antonkarpenko.ffmpegkit.Statistics

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals

import java.io.File

// ============================================================================
// 内部辅助工具区
// ============================================================================

/** 去除 file:// 协议前缀 */
fun unwrapFileUri(rawPath: String): String {
	return if (rawPath.startsWith("file://")) {
		rawPath.substring(7)
	} else {
		rawPath
	}
}

/** 判断是否 Android 绝对路径 */
fun isAndroidAbsolutePath(rawPath: String): Boolean {
	// Only these three prefixes count; another absolute path such as "/mnt/x" still goes through
	// the UTS conversion below.
	return rawPath.startsWith("/storage") || rawPath.startsWith("/data") || rawPath.startsWith("/sdcard")
}

/** 路径解析：将接收到的路径转为真实绝对路径 */
fun buildWritablePath(rawPath: String): String {
	val path = unwrapFileUri(rawPath)
	
	// Paths under these prefixes are returned without checking whether anything exists there.
	if (isAndroidAbsolutePath(path)) {
		return path
	}
	
	// Any other path, relative ones included, is resolved by the UTS runtime first.
	val absPath = UTSAndroid.convert2AbsFullPath(path)
	val file = File(absPath)
	
	// 解析结果不存在时，改为外部存储 Pictures 目录的上级目录下的同名相对路径
	if (!file.exists()) {
		// The fallback runs whenever the resolved file is missing, which is the usual case for an
		// output not yet written; "out/a.mp4" becomes the parent of the app's external Pictures
		// folder joined with "out/a.mp4".
		val baseDir = UTSAndroid.getAppContext()?.getExternalFilesDir("Pictures")?.parentFile
		// With no app context or no external files directory, baseDir is null and the converted
		// path is returned even though nothing exists there.
		if (baseDir != null) {
			return File(baseDir, path).absolutePath
		}
	}
	
	return absPath
}

/** 确保输出文件的父祖目录存在，并返回真实绝对路径 */
fun ensureParentFolder(rawPath: String): String {
	// Resolution follows the same rules as buildWritablePath, so a missing target may be
	// redirected to the external files area.
	val path = buildWritablePath(rawPath)
	val file = File(path)
	val parentFolder = file.parentFile
	// mkdirs creates every missing ancestor at once; a path with no parent, or a parent that
	// already exists, is left as is.
	if (parentFolder != null && !parentFolder.exists()) {
		parentFolder.mkdirs()
	}
	return path
}

/** 状态码映射（大写规范格式） */
fun mapStateLabel(stateCode: Number): String {
	// Callers pass a state enum ordinal, so the label depends on that enum's declaration order: 3
	// gives "COMPLETED", and any value not in 0..3 gives "UNKNOWN".
	if (numberEquals(stateCode, 0)) return "CREATED"
	if (numberEquals(stateCode, 1)) return "RUNNING"
	if (numberEquals(stateCode, 2)) return "FAILED"
	if (numberEquals(stateCode, 3)) return "COMPLETED"
	return "UNKNOWN"
}

/**
 * Both "state" and "stateCode" hold the numeric ordinal; returnCode and endTime go through safe
 * calls, so they come out null when the session has none.
 */
fun mapFFmpegSession(session: FFmpegSession): UTSJSONObject {
	val stateCode = session.getState().ordinal
	return _uO(
		"sessionId" to session.getSessionId(),
		"returnCode" to session.getReturnCode()?.getValue(),
		"command" to session.getCommand(),
		"state" to stateCode,
		"stateCode" to stateCode,
		"stateLabel" to mapStateLabel(stateCode),
		"output" to session.getOutput(),
		"allLogsAsString" to session.getAllLogsAsString(),
		"failStackTrace" to session.getFailStackTrace(),
		"duration" to session.getDuration(),
		"createTime" to session.getCreateTime().time,
		"endTime" to session.getEndTime()?.time,
		"platform" to "app-android"
	)
}

/**
 * Same field set as the FFmpeg mapper, plus the isMediaInformation flag.
 */
fun mapFFprobeSession(session: FFprobeSession): UTSJSONObject {
	val stateCode = session.getState().ordinal
	return _uO(
		"sessionId" to session.getSessionId(),
		"returnCode" to session.getReturnCode()?.getValue(),
		"command" to session.getCommand(),
		"state" to stateCode,
		"stateCode" to stateCode,
		"stateLabel" to mapStateLabel(stateCode),
		"output" to session.getOutput(),
		"allLogsAsString" to session.getAllLogsAsString(),
		"failStackTrace" to session.getFailStackTrace(),
		"duration" to session.getDuration(),
		"createTime" to session.getCreateTime().time,
		"endTime" to session.getEndTime()?.time,
		"isMediaInformation" to session.isMediaInformation(),
		"platform" to "app-android"
	)
}

/**
 * Builds the same fields as the other session mappers, with the probed properties nested under
 * info.allProperties.
 */
fun mapMediaSession(session: MediaInformationSession): UTSJSONObject {
	val stateCode = session.getState().ordinal
	val info = session.getMediaInformation()
	val infoPayload = info?.getAllProperties()
	
	// 原生 JSONObject 经 JSON.parse 转为 UTSJSONObject
	val utsInfoPayload = if (infoPayload != null) {
		// Serializing the native object to text and parsing it again copies the properties into a
		// UTSJSONObject.
		JSON.parse(infoPayload.toString()) as UTSJSONObject
	} else {
		// With no media information the payload still carries an empty object, so
		// info.allProperties is never null.
		_uO()
	}
	
	return _uO(
		"sessionId" to session.getSessionId(),
		"returnCode" to session.getReturnCode()?.getValue(),
		"command" to session.getCommand(),
		"state" to stateCode,
		"stateCode" to stateCode,
		"stateLabel" to mapStateLabel(stateCode),
		"output" to session.getOutput(),
		"allLogsAsString" to session.getAllLogsAsString(),
		"failStackTrace" to session.getFailStackTrace(),
		"duration" to session.getDuration(),
		"createTime" to session.getCreateTime().time,
		"endTime" to session.getEndTime()?.time,
		"info" to _uO(
			"allProperties" to utsInfoPayload
		),
		"platform" to "app-android"
	)
}

/**
 * The level is sent as the enum's value field, not its name.
 */
fun mapLogPacket(logItem: Log): UTSJSONObject {
	return _uO(
		"sessionId" to logItem.getSessionId(),
		"level" to logItem.getLevel().value,
		"message" to logItem.getMessage(),
		"platform" to "app-android"
	)
}

/**
 * Copies each statistics getter into a flat payload keyed by the owning sessionId, so progress can
 * be matched to a session.
 */
fun mapStatisticsPacket(statistics: Statistics): UTSJSONObject {
	return _uO(
		"sessionId" to statistics.getSessionId(),
		"speed" to statistics.getSpeed(),
		"videoQuality" to statistics.getVideoQuality(),
		"videoFps" to statistics.getVideoFps(),
		"bitrate" to statistics.getBitrate(),
		"videoFrameNumber" to statistics.getVideoFrameNumber(),
		"time" to statistics.getTime(),
		"size" to statistics.getSize(),
		"platform" to "app-android"
	)
}

/**
 * Mutates the given payload in place, replacing the numeric "state" with the text from
 * "stateLabel", and returns that same object.
 */
fun adaptClassState(payload: UTSJSONObject): UTSJSONObject {
	payload.set("state", payload.get("stateLabel"))
	return payload
}

// ============================================================================
// 核心业务区 (原生 Kotlin)
// ============================================================================

fun runCommand(commandText: String, finishHandler: (UTSJSONObject) -> Unit, progressHandler: (UTSJSONObject) -> Unit, startHandler: (UTSJSONObject) -> Unit, logHandler: (UTSJSONObject) -> Unit) {
	// executeAsync returns the session right away; the finish, log and statistics handlers are
	// only passed to the bridge classes.
	val execution = FFmpegKit.executeAsync(
		commandText,
		AndroidFinishBridge(finishHandler),
		AndroidLogBridge(logHandler),
		AndroidStatisticsBridge(progressHandler)
	)

	// The start payload is sent after executeAsync returns, so the caller gets a sessionId it can
	// pass to cancel while the command runs.
	val payload = _uO(
		"sessionId" to execution.getSessionId(),
		"platform" to "app-android"
	)
	startHandler(payload)
}

fun runProbeCommand(commandText: String, finishHandler: (UTSJSONObject) -> Unit, logHandler: (UTSJSONObject) -> Unit) {
	// Unlike runCommand there is no statistics or start handler, and the session id is not
	// reported until the finish handler receives a payload.
	FFprobeKit.executeAsync(
		commandText,
		AndroidProbeBridge(finishHandler),
		AndroidLogBridge(logHandler)
	)
}

fun readMediaProfile(mediaPath: String, finishHandler: (UTSJSONObject) -> Unit, logHandler: (UTSJSONObject) -> Unit, timeout: Number = 5000) {
	// The path is resolved but no parent folder is created; toInt truncates a fractional timeout,
	// so 5000.9 becomes 5000.
	FFprobeKit.getMediaInformationAsync(
		buildWritablePath(mediaPath),
		AndroidMediaBridge(finishHandler),
		AndroidLogBridge(logHandler),
		timeout.toInt()
	)
}

fun abortTask(taskKey: Any) {
	// Only numeric keys cancel anything; a string such as "12" is ignored without error, and 12.7
	// is truncated to 12.
	if (UTSAndroid.`typeof`(taskKey) == "number") {
		val code = (taskKey as Number).toLong()
		FFmpegKit.cancel(code)
	}
}

fun abortAllTasks() {
	// The no-argument overload cancels every FFmpegKit session.
	FFmpegKit.cancel()
}

fun queryTaskList(): UTSArray<UTSJSONObject> {
	val out = UTSArray<UTSJSONObject>()
	// Each session FFmpegKit lists is mapped in list order with the numeric state form.
	val list = FFmpegKit.listSessions()
	for (i in 0 until list.size) {
		val node = mapFFmpegSession(list.get(i))
		out.push(node)
	}
	return out
}

fun resolveLocalPath(inputPath: String): String {
	return ensureParentFolder(inputPath)
}

// ============================================================================
// 对外导出区：公共 Export 入口
// ============================================================================

fun executeFFmpeg(cmd: String, cb: (UTSJSONObject) -> Unit, statCb: (UTSJSONObject) -> Unit, startCb: (UTSJSONObject) -> Unit, logCb: (UTSJSONObject) -> Unit) {
	runCommand(cmd, cb, statCb, startCb, logCb)
}

fun executeFFprobe(cmd: String, cb: (UTSJSONObject) -> Unit) {
	// Log output is dropped by a no-op handler, so only the finish callback reaches the caller.
	runProbeCommand(cmd, cb, { _ -> })
}

fun getMediaInformation(path: String, cb: (UTSJSONObject) -> Unit, logCb: (UTSJSONObject) -> Unit, timeout: Number = 5000) {
	readMediaProfile(path, cb, logCb, timeout)
}

/**
 * abortTask checks the type again, which always passes here because the parameter is already a
 * Number.
 */
fun cancel(sessionId: Number) {
	abortTask(sessionId)
}

fun cancelAll() {
	abortAllTasks()
}

fun getSessions(): UTSArray<UTSJSONObject> {
	return queryTaskList()
}

fun getRealPath(path: String): String {
	return resolveLocalPath(path)
}

// ============================================================================
// 对外导出区：JS 调用入口
// 每个 UTSCallback 首次使用时包装成函数并缓存到 fnJS，之后复用该函数转交给原生实现。
// ============================================================================

fun runCommandByJs(commandText: String, finishHandler: UTSCallback, progressHandler: UTSCallback, startHandler: UTSCallback, logHandler: UTSCallback) {
	// The first call stores the wrapper on the UTSCallback's fnJS, and later calls reuse it, so
	// the same JS callback always maps to one Kotlin function; the wrapper only forwards the
	// payload to invoke.
	val finishFn = (finishHandler.fnJS ?: ({ res: UTSJSONObject -> finishHandler.invoke(res); Unit }).also { finishHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	val progressFn = (progressHandler.fnJS ?: ({ res: UTSJSONObject -> progressHandler.invoke(res); Unit }).also { progressHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	val startFn = (startHandler.fnJS ?: ({ res: UTSJSONObject -> startHandler.invoke(res); Unit }).also { startHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	val logFn = (logHandler.fnJS ?: ({ res: UTSJSONObject -> logHandler.invoke(res); Unit }).also { logHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	runCommand(commandText, finishFn, progressFn, startFn, logFn)
}

fun runProbeCommandByJs(commandText: String, finishHandler: UTSCallback, logHandler: UTSCallback) {
	// Same caching as runCommandByJs, for the finish and log callbacks only.
	val finishFn = (finishHandler.fnJS ?: ({ res: UTSJSONObject -> finishHandler.invoke(res); Unit }).also { finishHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	val logFn = (logHandler.fnJS ?: ({ res: UTSJSONObject -> logHandler.invoke(res); Unit }).also { logHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	runProbeCommand(commandText, finishFn, logFn)
}

fun readMediaProfileByJs(mediaPath: String, finishHandler: UTSCallback, logHandler: UTSCallback, timeout: Number = 5000) {
	// Same caching; the timeout passes through unchanged, defaulting to 5000.
	val finishFn = (finishHandler.fnJS ?: ({ res: UTSJSONObject -> finishHandler.invoke(res); Unit }).also { finishHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	val logFn = (logHandler.fnJS ?: ({ res: UTSJSONObject -> logHandler.invoke(res); Unit }).also { logHandler.fnJS = it }) as (UTSJSONObject) -> Unit
	readMediaProfile(mediaPath, finishFn, logFn, timeout)
}

fun abortTaskByJs(taskKey: Any) {
	abortTask(taskKey)
}

fun abortAllTasksByJs() {
	abortAllTasks()
}

fun queryTaskListByJs(): UTSArray<UTSJSONObject> {
	return queryTaskList()
}

fun resolveLocalPathByJs(inputPath: String): String {
	return resolveLocalPath(inputPath)
}

// 专为 JS 调用的 Export 包装
fun executeFFmpegByJs(cmd: String, cb: UTSCallback, statCb: UTSCallback, startCb: UTSCallback, logCb: UTSCallback) {
	// Caching matches runCommandByJs, so a callback first seen there reuses the wrapper already
	// stored on it.
	val cbFn = (cb.fnJS ?: ({ res: UTSJSONObject -> cb.invoke(res); Unit }).also { cb.fnJS = it }) as (UTSJSONObject) -> Unit
	val statFn = (statCb.fnJS ?: ({ res: UTSJSONObject -> statCb.invoke(res); Unit }).also { statCb.fnJS = it }) as (UTSJSONObject) -> Unit
	val startFn = (startCb.fnJS ?: ({ res: UTSJSONObject -> startCb.invoke(res); Unit }).also { startCb.fnJS = it }) as (UTSJSONObject) -> Unit
	val logFn = (logCb.fnJS ?: ({ res: UTSJSONObject -> logCb.invoke(res); Unit }).also { logCb.fnJS = it }) as (UTSJSONObject) -> Unit
	executeFFmpeg(cmd, cbFn, statFn, startFn, logFn)
}

fun executeFFprobeByJs(cmd: String, cb: UTSCallback) {
	// Only the finish callback is wrapped, since executeFFprobe discards logs.
	val cbFn = (cb.fnJS ?: ({ res: UTSJSONObject -> cb.invoke(res); Unit }).also { cb.fnJS = it }) as (UTSJSONObject) -> Unit
	executeFFprobe(cmd, cbFn)
}

fun getMediaInformationByJs(path: String, cb: UTSCallback, logCb: UTSCallback, timeout: Number = 5000) {
	// Both callbacks are wrapped before the call goes through the getMediaInformation alias to
	// readMediaProfile.
	val cbFn = (cb.fnJS ?: ({ res: UTSJSONObject -> cb.invoke(res); Unit }).also { cb.fnJS = it }) as (UTSJSONObject) -> Unit
	val logFn = (logCb.fnJS ?: ({ res: UTSJSONObject -> logCb.invoke(res); Unit }).also { logCb.fnJS = it }) as (UTSJSONObject) -> Unit
	getMediaInformation(path, cbFn, logFn, timeout)
}

fun cancelByJs(sessionId: Number) {
	cancel(sessionId)
}

fun cancelAllByJs() {
	cancelAll()
}

fun getSessionsByJs(): UTSArray<UTSJSONObject> {
	return getSessions()
}

fun getRealPathByJs(path: String): String {
	return getRealPath(path)
}
