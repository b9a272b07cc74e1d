/*
 * Exposes UTSFFprobe to JavaScript by converting each UTSCallback into a Kotlin function, cached
 * in its fnJS field, before the call is handed on; path, command and waitTimeout pass through
 * unchanged.
 */
package uts.sdk.modules.luckFfmpeg

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UTSFFprobeByJs : UTSFFprobe() {
  companion object {
    fun executeAsyncByJs(cmd: String, completeCallback: UTSCallback, logCallback: UTSCallback) {
      UTSFFprobe.executeAsync(
        cmd,
        (completeCallback.fnJS ?: run {
          // A UTSCallback whose fnJS is already set keeps it, so passing the same callback to
          // several calls reuses one wrapper rather than building a new one.
          completeCallback.fnJS = fun(msg: UTSJSONObject) { completeCallback.invoke(msg) }
          completeCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit,
        (logCallback.fnJS ?: run {
          logCallback.fnJS = fun(msg: UTSJSONObject) { logCallback.invoke(msg) }
          logCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit
      )
    }

    fun getMediaInformationAsyncByJs(path: String, completeCallback: UTSCallback, logCallback: UTSCallback, waitTimeout: Number) {
      UTSFFprobe.getMediaInformationAsync(
        path,
        (completeCallback.fnJS ?: run {
          // The wrapper cached here has the same form as in executeAsyncByJs, so one callback
          // object passed to both methods shares a single wrapper.
          completeCallback.fnJS = fun(msg: UTSJSONObject) { completeCallback.invoke(msg) }
          completeCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit,
        (logCallback.fnJS ?: run {
          logCallback.fnJS = fun(msg: UTSJSONObject) { logCallback.invoke(msg) }
          logCallback.fnJS
        }) as (msg: UTSJSONObject) -> Unit,
        waitTimeout
      )
    }
  }
}
