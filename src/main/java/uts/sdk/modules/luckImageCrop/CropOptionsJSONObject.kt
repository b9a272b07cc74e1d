/*
 * Mirrors the crop settings as a UTSJSONObject subclass with the same fifteen property names. They
 * are declared in the body rather than in a constructor, so an instance starts empty and is filled
 * by assignment.
 */
package uts.sdk.modules.luckImageCrop

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class CropOptionsJSONObject : UTSJSONObject() {
    open var sourceImage: String? = null
    open var showCropFrame: Boolean? = null
    open var showCropGrid: Boolean? = null
    open var freeStyleCropEnabled: Boolean? = null
    open var hideBottomControls: Boolean? = null
    open var maxWidth: Number? = null
    open var maxHeight: Number? = null
    open var compressionQuality: Number? = null
    open var toolbarColor: String? = null
    open var statusBarColor: String? = null
    open var cropFrameColor: String? = null
    open var cropGridColor: String? = null
    open var circleDimmedLayer: Boolean? = null
    /**
     * This is typed as a UTSArray of Number, the only option here that holds a collection.
     */
    open var withAspectRatio: UTSArray<Number>? = null
    open var maxBitmapSize: Number? = null
}
