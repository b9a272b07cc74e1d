/*
 * Holds the settings for one image crop as a UTSObject. Every property is nullable and defaults to
 * null, so a caller sets only the options it needs and the unset ones stay null.
 */
package uts.sdk.modules.luckImageCrop

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class CropOptions(
    var sourceImage: String? = null,
    var showCropFrame: Boolean? = null,
    var showCropGrid: Boolean? = null,
    var freeStyleCropEnabled: Boolean? = null,
    var hideBottomControls: Boolean? = null,
    var maxWidth: Number? = null,
    var maxHeight: Number? = null,
    var compressionQuality: Number? = null,
    var toolbarColor: String? = null,
    var statusBarColor: String? = null,
    var cropFrameColor: String? = null,
    var cropGridColor: String? = null,
    var circleDimmedLayer: Boolean? = null,
    var withAspectRatio: UTSArray<Number>? = null,
    var maxBitmapSize: Number? = null
) : UTSObject()
