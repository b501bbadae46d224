/*
 * Presenter contract for the main screen, reacting to bottom menu selections.
 */
package ru.qualarex.smartcart.mvp.main

import ru.qualarex.smartcart.mvp.BasePresenter

interface MainPresenter : BasePresenter {
    fun onMenuItemSelected(item: MenuItem)
}
