/*
 * Exposes a stream request to script callers. ws_msg turns the header JSON into a map, starts
 * AIStreamRequest, and converts its chunk, completion and error callbacks into AICallbackResult
 * events named msg, done and error, each with id 0 and is_reason false. closeAiMsg cancels the
 * active stream, and the ByJs functions adapt UTSCallback objects to these entry points.
 */
package uts.sdk.modules.luckAi

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * Entries whose value is null are skipped, so the map holds only non-null values keyed by their
 * JSON key.
 */
fun utsJsonToMap(obj: UTSJSONObject): HashMap<String, Any> {
    val result = HashMap<String, Any>()
    obj.toMap().forEach { value, key ->
        if (value != null) {
            result.put(key, value)
        }
    }
    return result
}

fun ws_msg(url: String, header: UTSJSONObject, data: UTSJSONObject, successCallback: (result: AICallbackResult) -> Unit, failCallback: (result: AICallbackResult) -> Unit): Boolean {
    // Cancels any stream still running before starting a new one.
    closeAiMsg()
    
    val headerMap = utsJsonToMap(header)
    utsJsonToMap(data)
    
    try {
        val success = AIStreamRequest.requestStream(url, headerMap, { chunk ->
            // 每次收到数据块立即回调
            val result = AICallbackResult(
                "msg",
                chunk,
                chunk,
                0, false
            )
            successCallback(result)
        }, { finalData ->
            // 流式读取完成
            val result = AICallbackResult(
                "done",
                "",
                "",  // 完成时不用 word 字段
                0, false
            )
            // finalData is ignored, so a done event always carries empty data and word.
            successCallback(result)
        }, { error ->
            // 请求失败
            val result = AICallbackResult(
                "error",
                error,
                error,
                0, false
            )
            failCallback(result)
        })
        
        return success
        
    } catch (e: Throwable) {
        console.error("[AI-Android] 调用原生请求失败")
        // Reached only if starting the request throws synchronously; network failures come through
        // the error lambda instead.
        val result = AICallbackResult(
            "error",
            "请求发起失败",
            "请求发起失败",
            0, false
        )
        failCallback(result)
        return false
    }
}

fun closeAiMsg() {
    try {
        AIStreamRequest.cancelStream()
        console.log("[AI-Android] 已取消流式请求")
    } catch (e: Throwable) {
        console.error("[AI-Android] 取消请求失败")
    }
}

/** JS 包装函数 - 包装 ws_msg，接受 UTSCallback */
fun ws_msgByJs(url: String, header: UTSJSONObject, data: UTSJSONObject, successCallback: UTSCallback, failCallback: UTSCallback): Boolean {
    // Stores the wrapper in fnJS so that later calls with the same callback object reuse it
    // instead of wrapping it again.
    if (successCallback.fnJS == null) {
        successCallback.fnJS = fun(result: AICallbackResult) {
            successCallback.invoke(result)
        }
    }
    if (failCallback.fnJS == null) {
        failCallback.fnJS = fun(result: AICallbackResult) {
            failCallback.invoke(result)
        }
    }
    return ws_msg(url, header, data, successCallback.fnJS as ((result: AICallbackResult) -> Unit), failCallback.fnJS as ((result: AICallbackResult) -> Unit))
}

/** JS 包装函数 - 包装 closeAiMsg */
fun closeAiMsgByJs() {
    closeAiMsg()
}
