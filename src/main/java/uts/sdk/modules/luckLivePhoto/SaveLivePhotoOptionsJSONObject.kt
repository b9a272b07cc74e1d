/*
 * JSON-object form of the save options, with untyped UTSCallback fields in place of typed function
 * callbacks.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SaveLivePhotoOptionsJSONObject : UTSJSONObject() {
      /**
       * This is lateinit, so reading videoPath before it is assigned throws
       * UninitializedPropertyAccessException.
       */
      open lateinit var videoPath: String;
      open var coverPath: String? = null;
      open var fileName: String? = null;
      open var success: UTSCallback? = null;
      open var fail: UTSCallback? = null;
      open var complete: UTSCallback? = null;
}
