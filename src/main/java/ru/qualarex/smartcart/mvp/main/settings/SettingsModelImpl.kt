/*
 * Keeps the amount-dialog flag in preferences under a single key.
 */
package ru.qualarex.smartcart.mvp.main.settings

import com.google.firebase.analytics.FirebaseAnalytics

import ru.qualarex.smartcart.mvp.BaseModelImpl
import ru.qualarex.smartcart.utils.Prefs

class SettingsModelImpl(private val prefs: Prefs, analytics: FirebaseAnalytics)
    : BaseModelImpl(analytics), SettingsModel {

    override fun needAmount(): Boolean {
        // Returns false when nothing has been saved under the key yet.
        return prefs.getBoolean("NEED_AMOUNT_DIALOG", false)
    }

    override fun setNeedAmount(need: Boolean) {
        prefs.save("NEED_AMOUNT_DIALOG", need)
    }

}
