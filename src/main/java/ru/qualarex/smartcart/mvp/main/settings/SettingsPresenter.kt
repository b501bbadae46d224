/*
 * User actions from the settings screen that the view forwards.
 */
package ru.qualarex.smartcart.mvp.main.settings

import ru.qualarex.smartcart.mvp.BasePresenter

interface SettingsPresenter : BasePresenter {

    fun onLearningClick()

    fun onAmountStateChanged(enabled: Boolean)

    fun onMoneyMyAppClick()

}
