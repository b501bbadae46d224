// Stand-in for Fabric, the crash-reporting SDK's start-up, which no registry here serves. It keeps
// the configuration that the app builds and reports nothing.
package io.fabric.sdk.android

import android.content.Context

/**
 * A part of the SDK that Fabric starts, such as Crashlytics.
 */
open class Kit

class Fabric private constructor(private val context: Context, private val kits: List<Kit>, private val debuggable: Boolean) {

    class Builder(private val context: Context) {
        private var kits = emptyList<Kit>()
        private var debuggable = false

        fun kits(vararg kits: Kit) = apply { this.kits = kits.toList() }

        fun debuggable(debuggable: Boolean) = apply { this.debuggable = debuggable }

        fun build() = Fabric(context.applicationContext, kits, debuggable)
    }

    companion object {
        private var instance: Fabric? = null

        /**
         * The first call sets the instance; later calls keep it.
         */
        @JvmStatic
        fun with(fabric: Fabric): Fabric = instance ?: fabric.also { instance = it }
    }
}
