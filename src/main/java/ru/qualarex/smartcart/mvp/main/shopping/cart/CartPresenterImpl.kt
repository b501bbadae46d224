/*
 * Drives the cart screen from a stream of the cart's products. Each emission replaces productList
 * and redraws the list, totals, help screen and menu. User actions build a new list from the
 * current productList and hand it to the model, so the screen changes only when the stream emits
 * again. Marking an item purchased may first ask once whether prices should be requested, then
 * show an amount dialog for items without a price.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.BasePresenterImpl
import ru.qualarex.smartcart.utils.logEvent

/**
 * Analytics event name shared by every logged action here.
 */
private const val CART = "cart"

class CartPresenterImpl(
    view: CartView,
    model: CartModel,
    private val cart: Cart
) : BasePresenterImpl<CartView, CartModel>(view, model), CartPresenter {

    private var productList: List<Product> = emptyList()
    /**
     * The menu can be filled only once data has loaded and the menu exists; these flags let
     * whichever comes second call changeMenuState.
     */
    private var isDataLoaded = false
    private var isMenuCreated = false

    override fun onInit() {

        view.fillTitle(cart.name)

        model.getAllProducts()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                productList = it
                isDataLoaded = true
                if (isMenuCreated) changeMenuState()
                view.changeHelpScreenVisibility(productList.isEmpty())
                view.updateCart(productList)
                view.fillPurchasedAmount(calculatePurchasedAmount())
                view.fillTotalAmount(calculateTotalAmount())
            }
            .addTo(compositeDisposable)

    }

    private fun changeMenuState() {
        when {
            productList.isEmpty() -> {
                view.changeMenuAddAllVisibility(false)
                view.changeMenuRemoveAllVisibility(false)
            }
            else -> {
                // Example: one purchased and one unpurchased item show both actions; if all are
                // purchased, only remove-all shows.
                view.changeMenuAddAllVisibility(productList.firstOrNull { !it.purchased } != null)
                view.changeMenuRemoveAllVisibility(productList.firstOrNull { it.purchased } != null)
            }
        }
    }

    override fun onFabClick() {
        model.analytics.logEvent(CART).action("ACTION_FAB_CLICK").send()
        view.showAddItemDialog()
    }

    override fun onProductAdded(product: Product) {

        // Products are matched by name only. Example: existing count 2, price 50.0, plus count 3,
        // price 0.0 gives count 5, price 50.0.
        val existingProduct = productList.find { it.name == product.name }

        existingProduct?.let {
            model.updateProduct(
                it.copy(
                    count = it.count + product.count,
                    price = if (product.price != 0.0) product.price else it.price
                )
            ).subscribe().addTo(compositeDisposable)
        } ?: model.addProduct(product, productList).subscribe().addTo(compositeDisposable)

    }

    override fun onItemSwiped(position: Int) {
        model.analytics.logEvent(CART).action("ACTION_SWIPED").send()
        onAdd(position)
    }

    override fun onItemCheckClicked(position: Int) {
        model.analytics.logEvent(CART).action("ACTION_CHECKED_CLICK").send()
        onAdd(position)
    }

    private fun onAdd(position: Int) {
        System.out.println("CartPresenterImpl onAdd")
        val product = productList[position]
        // A purchased item is unmarked; otherwise the price question is asked while the preference
        // has never been stored.
        if (product.purchased)
            removeFromPurchased(product)
        else
            if (model.isFirstAskNeedAmountDialog())
                view.showNeedPriceDialog(product)
            else
                onAdd(product)
    }

    private fun onAdd(product: Product) {
        // The amount dialog appears only when the user opted in and the item has no positive
        // price; its result returns through onAddAmount.
        if (model.needAmountDialog() && product.price <= 0)
            view.showAddAmountDialog(product)
        else
            addToPurchased(product)
    }

    private fun removeFromPurchased(product: Product) {
        val prod = product.copy(purchased = false)
        val tempList = productList.toMutableList()
        tempList.remove(product)
        // An unmarked item goes to the top of the list.
        tempList.add(0, prod)

        model.refreshProducts(tempList)
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onRemove(list: List<Product>) {
        model.analytics.logEvent(CART).action("ACTION_REMOVED_CLICK").send()
        model.removeProducts(list, productList)
            .subscribe()
            .addTo(compositeDisposable)
    }

    private fun addToPurchased(product: Product) {
        val prod = product.copy(purchased = true)

        val tempList = productList.toMutableList()
        tempList.remove(product)
        // A purchased item goes to the bottom of the list.
        tempList.add(prod)

        model.refreshProducts(tempList)
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onAddAmount(product: Product) {
        // The lookup is by id because the dialog may return an edited copy that no longer equals
        // the list entry.
        val position = productList.indexOfFirst { it.id == product.id }
        model.updateProduct(position, product.copy(purchased = true), productList)
            .subscribe()
            .addTo(compositeDisposable)
    }

    private fun calculatePurchasedAmount(): Double =
        with(productList) {
            // Example: 10.0×2 purchased and 5.0×3 unpurchased give 20.0 purchased and 35.0 total.
            map { if (it.purchased) it.price * it.count else 0.0 }
                .sum()
        }

    private fun calculateTotalAmount(): Double =
        with(productList) {
            map { it.price * it.count }.sum()
        }

    override fun onEditClick(item: Product) {
        model.analytics.logEvent(CART).action("ACTION_EDITED_CLICK").send()
        view.showEditDialog(item)
    }

    override fun onEdited(item: Product) {
        model.updateProduct(item).subscribe().addTo(compositeDisposable)
    }

    override fun onItemDrop(fromPosition: Int, toPosition: Int) {
        model.analytics.logEvent(CART).action("ACTION_ITEM_DROP").send()
        val list = productList.toMutableList()
        // Example: moving from 0 to 2 in [A, B, C] gives [B, C, A]; both indexes must be valid for
        // the current list.
        val movedItem = list[fromPosition]
        list.removeAt(fromPosition)
        list.add(toPosition, movedItem)
        model.refreshProducts(list)
            .subscribe()
            .addTo(compositeDisposable)
    }

    override fun onItemLongClick(position: Int) {
        model.analytics.logEvent(CART).action("ACTION_LONG_CLICK").send()
        view.showActionBar(position)
    }

    override fun onRangeItemSelected(position: Int) {
        model.analytics.logEvent(CART).action("ACTION_RANGE_SELECTED").send()
        view.selectRangeItem(position)
    }

    override fun onAgreeNeedPriceDialog(product: Product) {
        // Storing either answer makes isFirstAskNeedAmountDialog false, so the question is not
        // asked again.
        model.setNeedAmountDialog(true)
        onAdd(product)
    }

    override fun onDisagreeNeedPriceDialog(product: Product) {
        model.setNeedAmountDialog(false)
        onAdd(product)
    }

    override fun onCreateOptionsMenu() {
        isMenuCreated = true
        if (isDataLoaded) changeMenuState()
    }

    override fun onAddAllCartClick() {
        // Order is unchanged; every product is only re-flagged.
        productList.map { it.copy(purchased = true) }
            .let {
                model.refreshProducts(it)
                    .subscribe()
                    .addTo(compositeDisposable)
            }
    }

    override fun onRemoveAllCartClick() {
        productList.map { it.copy(purchased = false) }
            .let {
                model.refreshProducts(it)
                    .subscribe()
                    .addTo(compositeDisposable)
            }
    }
}
