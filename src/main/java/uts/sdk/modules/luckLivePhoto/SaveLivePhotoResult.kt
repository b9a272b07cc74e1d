/*
 * Result of saving a live photo: a code, a message, the saved path, the source video and cover
 * paths, the platform and a live-photo flag.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * isLivePhoto defaults to false when not given, and every other field must be supplied.
 */
open  class SaveLivePhotoResult(
    @JsonNotNull
    open var code: Number,
    @JsonNotNull
    open var msg: String,
    @JsonNotNull
    open var path: String,
    @JsonNotNull
    open var videoPath: String,
    @JsonNotNull
    open var coverPath: String,
    @JsonNotNull
    open var platform: String,
    @JsonNotNull
    open var isLivePhoto: Boolean = false
) : UTSObject() {
}
