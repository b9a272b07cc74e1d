/*
 * Describes one cropped image; every field except the nullable absolutePath is a non-null
 * constructor parameter marked JsonNotNull.
 */
package uts.sdk.modules.luckImageCrop

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CropResult(
    @JsonNotNull
    var path: String,
    @JsonNotNull
    var name: String,
    @JsonNotNull
    var width: Number,
    @JsonNotNull
    var height: Number,
    var absolutePath: String? = null,
    @JsonNotNull
    var size: Number
) : UTSObject()
