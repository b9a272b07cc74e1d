/*
 * Receives each FFmpeg log entry as a log callback and forwards the result of mapLogPacket to the
 * stored handler.
 */
package uts.sdk.modules.luckFfmpeg

import com.antonkarpenko.ffmpegkit.Log
import com.antonkarpenko.ffmpegkit.LogCallback

import io.dcloud.uts.UTSJSONObject

open class AndroidLogBridge(
  private var handler: (UTSJSONObject) -> Unit
) : LogCallback {
  override fun apply(logItem: Log) {
    handler(mapLogPacket(logItem))
  }
}
