// Stand-in for the Crashlytics kit of the crash-reporting SDK, which no registry here serves: it
// only marks that crash reporting was asked for.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
