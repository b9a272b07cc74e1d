/*
 * Receives each FFmpeg statistics update as a callback and forwards the result of
 * mapStatisticsPacket to the stored handler.
 */
package uts.sdk.modules.luckFfmpeg

import com.antonkarpenko.ffmpegkit.Statistics
import com.antonkarpenko.ffmpegkit.StatisticsCallback

import io.dcloud.uts.UTSJSONObject

open class AndroidStatisticsBridge(
  private var handler: (UTSJSONObject) -> Unit
) : StatisticsCallback {
  override fun apply(statistics: Statistics) {
    handler(mapStatisticsPacket(statistics))
  }
}
