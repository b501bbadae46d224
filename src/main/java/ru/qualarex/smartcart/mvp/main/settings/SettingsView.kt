/*
 * Screen actions the settings presenter asks the fragment to perform.
 */
package ru.qualarex.smartcart.mvp.main.settings

import ru.qualarex.smartcart.mvp.BaseView

interface SettingsView : BaseView {

    fun setAmountDialogEnabled(enabled: Boolean)

    fun showLearning()

    fun goToMoneyMy()
}
