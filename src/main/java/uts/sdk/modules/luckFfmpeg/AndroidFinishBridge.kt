/*
 * Receives finished FFmpeg sessions as a completion callback and hands each, converted by
 * mapFFmpegSession, to the stored handler.
 */
package uts.sdk.modules.luckFfmpeg

import com.antonkarpenko.ffmpegkit.FFmpegSession
import com.antonkarpenko.ffmpegkit.FFmpegSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

open class AndroidFinishBridge(
  private var handler: (UTSJSONObject) -> Unit
) : FFmpegSessionCompleteCallback {
  override fun apply(session: FFmpegSession) {
    handler(mapFFmpegSession(session))
  }
}
