/*
 * Carries one image compression request: a required imagePath, optional output settings that stay
 * null when unset, and optional success, fail and complete callbacks, where success receives a
 * CompressImageNativeResult.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CompressImageNativeOptions(
    @JsonNotNull
    var imagePath: String,
    var format: String? = null,
    var quality: Number? = null,
    var maxPx: Number? = null,
    var outputDir: String? = null,
    var fileName: String? = null,
    var success: ((
        res: CompressImageNativeResult
    ) -> Unit)? = null,
    var fail: ((
        err: SaveLivePhotoFail
    ) -> Unit)? = null,
    var complete: ((
        res: Any
    ) -> Unit)? = null
) : UTSObject()
