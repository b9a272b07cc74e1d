/*
 * Reports one compression outcome through eight required JsonNotNull fields: a numeric code with
 * its msg, plus the output path, size, width, height, format and platform.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CompressImageNativeResult(
    @JsonNotNull
    var code: Number,
    @JsonNotNull
    var msg: String,
    @JsonNotNull
    var path: String,
    @JsonNotNull
    var size: Number,
    @JsonNotNull
    var width: Number,
    @JsonNotNull
    var height: Number,
    @JsonNotNull
    var format: String,
    @JsonNotNull
    var platform: String
) : UTSObject()
