/*
 * Holds the picker options with generic UTSCallback callbacks; chooseFileFromModuleByJs wraps each
 * one into a typed ChooseFileOptions function.
 */
package uts.sdk.modules.srFileChoose

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseFileOptionsJSONObject : UTSJSONObject() {
    open var mimeTypes: UTSArray<String>? = null

    open var extensions: UTSArray<String>? = null

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null

    open var complete: UTSCallback? = null
}
