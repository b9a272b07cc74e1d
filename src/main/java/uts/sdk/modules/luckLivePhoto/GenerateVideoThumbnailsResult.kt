/*
 * Carries a thumbnail result: a code, a message, the output paths and a platform string, each
 * marked non-null for JSON.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class GenerateVideoThumbnailsResult(
    @JsonNotNull
    open var code: Number,
    @JsonNotNull
    open var msg: String,
    @JsonNotNull
    open var paths: UTSArray<String>,
    @JsonNotNull
    open var platform: String
) : UTSObject() {
}
