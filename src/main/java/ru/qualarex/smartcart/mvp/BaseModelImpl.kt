/*
 * Base model that only stores the analytics instance passed in; MainActivity subclasses it
 * anonymously.
 */
package ru.qualarex.smartcart.mvp

import com.google.firebase.analytics.FirebaseAnalytics

abstract class BaseModelImpl(override val analytics: FirebaseAnalytics) : BaseModel
