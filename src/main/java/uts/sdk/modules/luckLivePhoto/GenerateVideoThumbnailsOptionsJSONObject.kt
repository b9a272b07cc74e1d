/*
 * Holds the options for generating video thumbnails as a JSON object: a required video path,
 * optional numeric and directory settings, and three callbacks.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GenerateVideoThumbnailsOptionsJSONObject : UTSJSONObject() {
    /**
     * This is lateinit, so reading videoPath before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var videoPath: String;

    open var count: Number? = null;

    open var width: Number? = null;

    open var outputDir: String? = null;

    open var success: UTSCallback? = null;

    open var fail: UTSCallback? = null;

    open var complete: UTSCallback? = null;
}
