package uts.sdk.modules.luckImageCrop

import android.net.Uri

/**
 * What UCrop's result Intent carries: the cropped image's URI and its size in pixels.
 */
class CropResultData(
    val uri: Uri,
    val width: Int,
    val height: Int
)
