/*
 * Typed options for saving a live photo: videoPath is required, and every other field defaults to
 * null and may be omitted.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * success receives a SaveLivePhotoResult, fail receives a SaveLivePhotoFail, and complete receives
 * Any.
 */
open class SaveLivePhotoOptions(
    @JsonNotNull
    open var videoPath: String,
    open var coverPath: String? = null,
    open var fileName: String? = null,
    open var success: ((res: SaveLivePhotoResult) -> Unit)? = null,
    open var fail: ((err: SaveLivePhotoFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) :UTSObject(){
}
