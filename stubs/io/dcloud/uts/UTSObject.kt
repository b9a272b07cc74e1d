// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves:
// the base types of UTS classes and errors.
package io.dcloud.uts

/** The base of the classes that UTS compiles from type declarations. */
open class UTSObject

/** Marks a field that the JSON form of an object must not leave out. */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSError(message: String? = null) : Exception(message)

/** JavaScript's Date, with the members the plug-ins call. */
open class Date {
    private val time = System.currentTimeMillis()

    /** Milliseconds since 1970. */
    fun getTime(): Number = time
}

/** JavaScript's console: the lines go to Android's log. */
object console {
    fun log(vararg args: Any?) {
        android.util.Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        android.util.Log.e("console", args.joinToString(" "))
    }
}
