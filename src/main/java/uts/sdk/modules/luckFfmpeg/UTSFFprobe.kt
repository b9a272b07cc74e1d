/*
 * Gives static entry points for FFprobe on Android, a raw probe command and a media-information
 * read, and reshapes only their completion results through adaptClassState.
 */
package uts.sdk.modules.luckFfmpeg

import io.dcloud.uts.UTSJSONObject

open class UTSFFprobe {
  companion object {
    fun executeAsync(
      cmd: String,
      completeCallback: (UTSJSONObject) -> Unit,
      logCallback: (UTSJSONObject) -> Unit
    ) {
      runProbeCommand(cmd, { completeCallback(adaptClassState(it)) }, logCallback)
    }

    fun getMediaInformationAsync(
      path: String,
      completeCallback: (UTSJSONObject) -> Unit,
      logCallback: (UTSJSONObject) -> Unit,
      waitTimeout: Number
    ) {
      // waitTimeout reaches readMediaProfile unchanged, and log messages go straight to
      // logCallback.
      readMediaProfile(path, { completeCallback(adaptClassState(it)) }, logCallback, waitTimeout)
    }
  }
}
