/*
 * Receives finished media-information sessions as a completion callback, converts each with
 * mapMediaSession and passes the object to the stored handler.
 */
package uts.sdk.modules.luckFfmpeg

import com.antonkarpenko.ffmpegkit.MediaInformationSession
import com.antonkarpenko.ffmpegkit.MediaInformationSessionCompleteCallback

import io.dcloud.uts.UTSJSONObject

open class AndroidMediaBridge(
  private var handler: (UTSJSONObject) -> Unit
) : MediaInformationSessionCompleteCallback {
  override fun apply(session: MediaInformationSession) {
    handler(mapMediaSession(session))
  }
}
