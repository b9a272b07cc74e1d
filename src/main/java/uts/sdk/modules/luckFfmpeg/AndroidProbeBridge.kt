/*
 * Receives finished FFprobe sessions as a completion callback and hands each, converted by
 * mapFFprobeSession, to the stored handler.
 */
package uts.sdk.modules.luckFfmpeg

import com.antonkarpenko.ffmpegkit.FFprobeSession
import com.antonkarpenko.ffmpegkit.FFprobeSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

open class AndroidProbeBridge(
  private var handler: (UTSJSONObject) -> Unit
) : FFprobeSessionCompleteCallback {
  override fun apply(session: FFprobeSession) {
    handler(mapFFprobeSession(session))
  }
}
