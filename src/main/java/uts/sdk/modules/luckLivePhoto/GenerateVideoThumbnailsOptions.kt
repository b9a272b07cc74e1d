/*
 * Carries one thumbnail request for the required videoPath, with optional count, width and
 * outputDir. Failures reach fail as a SaveLivePhotoFail, the same error type the compression
 * options use.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GenerateVideoThumbnailsOptions(
    @JsonNotNull
    var videoPath: String,
    var count: Number? = null,
    var width: Number? = null,
    var outputDir: String? = null,
    var success: ((
        res: GenerateVideoThumbnailsResult
    ) -> Unit)? = null,
    var fail: ((
        err: SaveLivePhotoFail
    ) -> Unit)? = null,
    var complete: ((
        res: Any
    ) -> Unit)? = null
) : UTSObject()
