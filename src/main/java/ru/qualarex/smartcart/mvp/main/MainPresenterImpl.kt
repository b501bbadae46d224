/*
 * Main screen presenter: it opens the shopping list on start and forwards each menu choice to the
 * view unchanged.
 */
package ru.qualarex.smartcart.mvp.main

import ru.qualarex.smartcart.mvp.BaseModel
import ru.qualarex.smartcart.mvp.BasePresenterImpl

class MainPresenterImpl(view: MainView, model: BaseModel) :
    BasePresenterImpl<MainView, BaseModel>(view, model), MainPresenter {

    override fun onInit() {
        view.showScreen(MenuItem.SHOPPING)
    }

    override fun onMenuItemSelected(item: MenuItem) {
        view.showScreen(item)
    }
}
