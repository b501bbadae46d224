/*
 * Events the cart screen passes to its presenter: list gestures, dialog answers and options-menu
 * clicks.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart

import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.BasePresenter

interface CartPresenter : BasePresenter {

    fun onFabClick()

    fun onProductAdded(product: Product)

    fun onCreateOptionsMenu()

    fun onEditClick(item: Product)

    fun onEdited(item: Product)

    fun onRemove(list: List<Product>)

    /**
     * position indexes the product list the view was last given.
     */
    fun onItemSwiped(position: Int)

    fun onItemCheckClicked(position: Int)

    fun onItemDrop(fromPosition: Int, toPosition: Int)

    fun onItemLongClick(position: Int)

    fun onRangeItemSelected(position: Int)

    fun onAddAmount(product: Product)

    /**
     * Both answers to the need-price question carry the product whose purchase waited on that
     * question.
     */
    fun onAgreeNeedPriceDialog(product: Product)

    fun onDisagreeNeedPriceDialog(product: Product)

    fun onAddAllCartClick()

    fun onRemoveAllCartClick()
}
