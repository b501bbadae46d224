/*
 * Drives the shopping screen. While resumed, it mirrors the model's cart stream into a cached list
 * and the view, and turns user actions into analytics events, view calls or model writes.
 * Positions from the view index that cached list, and writes pass its carts as the full ordered
 * list, so the cache must match what the view shows. The presenter does not update the list itself
 * after a write; new data arrives only through the stream.
 */
package ru.qualarex.smartcart.mvp.main.shopping

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.CartWithProduct
import ru.qualarex.smartcart.mvp.BasePresenterImpl
import ru.qualarex.smartcart.utils.logEvent

private const val SHOPPING = "shopping"

class ShoppingPresenterImpl(view: ShoppingView, model: ShoppingModel) :
    ShoppingPresenter, BasePresenterImpl<ShoppingView, ShoppingModel>(view, model) {

    /**
     * Holds the last list emitted by the model; it is empty until the first emission, so a
     * position-based call before then would be out of range.
     */
    private var cartWithProductList: List<CartWithProduct> = emptyList()

    override fun onInit() {
        // Progress stays visible until the first emission in onResume hides it.
        view.changeProgressBarVisibility(true)
        view.changeHelpScreenVisibility(false)
    }

    override fun onResume() {
        // Each onResume subscribes afresh; the clear in onPause is what stops the previous
        // subscription, so the two calls must stay paired.
        model.getAllCartWithProductListsLiveData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                cartWithProductList = it
                view.changeProgressBarVisibility(false)
                view.changeHelpScreenVisibility(cartWithProductList.isEmpty())
                view.updateCart(cartWithProductList)
            }
            .addTo(compositeDisposable)
    }

    override fun onPause() {
        view.resetActionBar()
        // clear disposes every subscription added here: the live stream and any write still
        // pending.
        compositeDisposable.clear()
    }

    override fun onCartItemAdded(cart: Cart) {
        model.addCart(cart, cartWithProductList.map { it.cart })
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onCartItemClick(position: Int) {
        model.analytics.logEvent(SHOPPING)
            .action("open_screen")
            .value("CartActivity")
            .send()

        view.goToCartActivity(cartWithProductList[position].cart)
    }

    override fun onFabClick() {
        model.analytics.logEvent(SHOPPING)
            .action("ACTION_FAB_CLICK")
            .send()

        view.showAddNewCartDialog()
    }

    override fun onRemove(list: List<CartWithProduct>) {
        model.analytics.logEvent(SHOPPING)
            .action("ACTION_REMOVED_CLICK")
            .send()

        model.removeCarts(list.map { it.cart }, cartWithProductList.map { it.cart })
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onEditClick(item: CartWithProduct) {
        model.analytics.logEvent(SHOPPING)
            .action("ACTION_EDITED_CLICK")
            .send()

        view.showEditCartDialog(item)
    }

    override fun onEdited(item: CartWithProduct) {
        model.updateCart(item)
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onItemDrop(fromPosition: Int, toPosition: Int) {
        model.analytics.logEvent(SHOPPING)
            .action("ACTION_ITEM_DROP")
            .send()

        val list = cartWithProductList.toMutableList()
        // Moves one item: moving from 0 to 2 on [A, B, C] gives [B, C], then [B, C, A].
        val item = list[fromPosition]
        list.removeAt(fromPosition)
        list.add(toPosition, item)

        // Only the new order is sent; the cache keeps the old order until the stream emits again.
        model.refreshCarts(list.map { it.cart })
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onLongClick(position: Int) {
        model.analytics.logEvent(SHOPPING)
            .action("ACTION_LONG_CLICK")
            .send()

        view.showActionBar(position)
    }

    override fun onRangeItemSelected(position: Int) {
        model.analytics.logEvent(SHOPPING)
            .action("ACTION_RANGE_SELECTED")
            .send()

        view.selectRangeItem(position)
    }
}
