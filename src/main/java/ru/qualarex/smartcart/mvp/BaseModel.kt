/*
 * Common model contract: every model exposes the analytics instance presenters can log through.
 */
package ru.qualarex.smartcart.mvp

import com.google.firebase.analytics.FirebaseAnalytics

interface BaseModel {
    val analytics: FirebaseAnalytics
}
