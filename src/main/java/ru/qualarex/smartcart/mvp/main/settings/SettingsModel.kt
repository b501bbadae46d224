/*
 * Reads and stores whether the amount dialog is needed.
 */
package ru.qualarex.smartcart.mvp.main.settings

import ru.qualarex.smartcart.mvp.BaseModel

interface SettingsModel : BaseModel {

    fun setNeedAmount(need: Boolean)

    fun needAmount(): Boolean

}
