// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves:
// a JavaScript function handed to a plug-in; the runtime makes one for each function argument.
package io.dcloud.uts

abstract class UTSCallback {
    /** The Kotlin function that a plug-in made for this callback, kept for its later calls. */
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}
