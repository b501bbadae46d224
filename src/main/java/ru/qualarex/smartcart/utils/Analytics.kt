/*
 * Builds a named FirebaseAnalytics event whose optional action and value strings collect in one
 * Bundle, logged when send is called.
 */
package ru.qualarex.smartcart.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * One analytics event: logEvent(name).action(...).value(...).send() logs it once.
 */
class AnalyticsEvent(private val analytics: FirebaseAnalytics, private val name: String) {
    private val params = Bundle()

    fun action(action: String) = apply { params.putString("action", action) }

    fun value(value: String) = apply { params.putString("value", value) }

    fun send() = analytics.logEvent(name, params)
}

fun FirebaseAnalytics.logEvent(name: String) = AnalyticsEvent(this, name)

/**
 * Both functions compile to a static logEvent(FirebaseAnalytics, String) in the same file class,
 * so this one needs another JVM name.
 */
@JvmName("logEventTo")
fun logEvent(analytics: FirebaseAnalytics, name: String) = analytics.logEvent(name)
