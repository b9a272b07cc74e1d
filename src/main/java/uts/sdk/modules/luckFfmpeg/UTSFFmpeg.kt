/*
 * Gives static entry points for running, cancelling and listing FFmpeg tasks on Android, passing
 * each call to package-level functions.
 */
package uts.sdk.modules.luckFfmpeg

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

open class UTSFFmpeg {
  companion object {
    fun executeAsync(
      cmd: String,
      completeCallback: (UTSJSONObject) -> Unit,
      logCallback: (UTSJSONObject) -> Unit,
      statisticsCallback: (UTSJSONObject) -> Unit
    ) {
      // Only the completion result is reshaped through adaptClassState; runCommand takes
      // statistics before log, and its fourth argument is a no-op lambda.
      runCommand(cmd, { completeCallback(adaptClassState(it)) }, statisticsCallback, {}, logCallback)
    }

    fun cancel() {
      abortAllTasks()
    }

    fun cancelWithSessionId(sessionId: Any) {
      abortTask(sessionId)
    }

    fun listSessions(): UTSJSONObject {
      return _uO(
        "items" to queryTaskList(),
        "platform" to "app-android"
      )
    }
  }
}
