/*
 * Exposes UTSFFmpeg to JavaScript: each UTSCallback is turned into a Kotlin function before the
 * call is handed on, while cancel and list calls forward unchanged.
 */
package uts.sdk.modules.luckFfmpeg

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UTSFFmpegByJs : UTSFFmpeg() {
  companion object {
    fun executeAsyncByJs(cmd: String, completeCallback: UTSCallback, logCallback: UTSCallback, statisticsCallback: UTSCallback) {
      // Each JS callback is wrapped once and the wrapper is cached in fnJS
      UTSFFmpeg.executeAsync(
        cmd,
        (completeCallback.fnJS ?: run {
          // This runs only while fnJS is null; the stored function invokes the JS callback with
          // each message object, and later calls given the same UTSCallback reuse it instead of
          // building another.
          completeCallback.fnJS = fun(msg: UTSJSONObject) { completeCallback.invoke(msg) }
          completeCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit,
        (logCallback.fnJS ?: run {
          logCallback.fnJS = fun(msg: UTSJSONObject) { logCallback.invoke(msg) }
          logCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit,
        (statisticsCallback.fnJS ?: run {
          statisticsCallback.fnJS = fun(msg: UTSJSONObject) { statisticsCallback.invoke(msg) }
          statisticsCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit
      )
    }

    fun cancelByJs() {
      UTSFFmpeg.cancel()
    }

    fun cancelWithSessionIdByJs(sessionId: Any) {
      UTSFFmpeg.cancelWithSessionId(sessionId)
    }

    fun listSessionsByJs(): UTSJSONObject {
      return UTSFFmpeg.listSessions()
    }
  }
}
