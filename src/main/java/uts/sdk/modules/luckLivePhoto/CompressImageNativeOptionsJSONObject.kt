/*
 * Gives the compression request in JSON-object form, with its callbacks held as untyped
 * UTSCallback values.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CompressImageNativeOptionsJSONObject : UTSJSONObject() {
    /**
     * Because it is lateinit, imagePath throws UninitializedPropertyAccessException if it is read
     * before it is assigned.
     */
    open lateinit var imagePath: String
    open var format: String? = null
    open var quality: Number? = null
    open var maxPx: Number? = null
    open var outputDir: String? = null
    open var fileName: String? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
