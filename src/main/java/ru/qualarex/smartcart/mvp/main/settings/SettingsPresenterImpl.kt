/*
 * Handles settings-screen events. Each handler first logs an analytics event under the settings
 * category, then either saves the new flag or asks the view to navigate. onInit pushes the stored
 * flag into the view.
 */
package ru.qualarex.smartcart.mvp.main.settings

import ru.qualarex.smartcart.mvp.BasePresenterImpl
import ru.qualarex.smartcart.utils.logEvent

private const val SETTINGS = "settings"

class SettingsPresenterImpl(view: SettingsView, model: SettingsModel)
    : BasePresenterImpl<SettingsView, SettingsModel>(view, model), SettingsPresenter {

    override fun onInit() {
        view.setAmountDialogEnabled(model.needAmount())
    }

    override fun onAmountStateChanged(enabled: Boolean) {
        logEvent(model.analytics, SETTINGS)
                .action("AmountStateChanged")
                .value(enabled.toString())
                .send()
        // The event is logged before the flag is saved, so the logged value is the new state.
        model.setNeedAmount(enabled)
    }

    override fun onMoneyMyAppClick() {
        logEvent(model.analytics, SETTINGS)
                .action("MoneyMyAppClick")
                .send()
        view.goToMoneyMy()
    }

    override fun onLearningClick() {
        logEvent(model.analytics, SETTINGS)
                .action("ShowLearning")
                .send()
        view.showLearning()
    }

}
