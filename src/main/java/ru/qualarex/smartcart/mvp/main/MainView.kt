/*
 * View contract for the main screen: show the screen for one menu item.
 */
package ru.qualarex.smartcart.mvp.main

import ru.qualarex.smartcart.mvp.BaseView

interface MainView : BaseView {
    fun showScreen(item: MenuItem)
}
