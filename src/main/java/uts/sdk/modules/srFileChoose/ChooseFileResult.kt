package uts.sdk.modules.srFileChoose

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * The picked file: its size in bytes, its content URI and its display name.
 */
open class ChooseFileResult(
    @JsonNotNull
    open var fileSize: Number,
    @JsonNotNull
    open var fileUri: String,
    @JsonNotNull
    open var fileName: String
) : UTSObject()
