// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves:
// the Android side of the runtime. The host sets the current Activity and hands on its activity results.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object UTSAndroid {
    private var activity: Activity? = null
    private val resultListeners = CopyOnWriteArrayList<(Int, Int, Intent?) -> Unit>()

    /** Set by the host: the Activity whose pages call the plug-ins. */
    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    /** The app's cache folder, ending with a separator. */
    fun getAppCachePath(): String? = getAppContext()?.cacheDir?.absolutePath?.let { "$it/" }

    /** An absolute path stays; a path of the app's own files is resolved in its files folder. */
    fun convert2AbsFullPath(path: String): String {
        if (path.startsWith("/")) {
            return path
        }
        val context = getAppContext() ?: return path
        return File(context.filesDir, path.removePrefix("./")).absolutePath
    }

    /** A content URI for the file from the app's FileProvider (authority "<package>.fileprovider"), or null when it declares none. */
    fun getFileProviderUri(file: File): Uri? {
        val context = getAppContext() ?: return null
        val authority = context.packageName + ".fileprovider"
        if (context.packageManager.resolveContentProvider(authority, 0) == null) {
            return null
        }
        return FileProvider.getUriForFile(context, authority, file)
    }

    /** JavaScript's typeof. */
    fun `typeof`(value: Any?): String = when (value) {
        null -> "undefined"
        is Number -> "number"
        is String -> "string"
        is Boolean -> "boolean"
        is Function<*>, is UTSCallback -> "function"
        else -> "object"
    }

    fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(callback)
    }

    /** Removes the given listener, or all when none is given. */
    fun offAppActivityResult(callback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null) {
        if (callback == null) resultListeners.clear() else resultListeners.remove(callback)
    }

    /** Called by the host with each result that its Activity receives. */
    @JvmStatic
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultListeners.forEach { it(requestCode, resultCode, data) }
    }
}
