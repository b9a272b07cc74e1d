package uts.sdk.modules.luckImageCrop

/**
 * A crop failure as UCrop's result Intent reports it.
 */
class CropError(
    val message: String
)
