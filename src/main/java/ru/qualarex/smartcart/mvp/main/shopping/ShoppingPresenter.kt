/*
 * Actions the shopping screen forwards to its presenter: lifecycle, taps and long taps on carts,
 * add and edit dialog results, multi-cart removal, drag reorder and range selection, mostly by
 * adapter position.
 */
package ru.qualarex.smartcart.mvp.main.shopping

import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.CartWithProduct
import ru.qualarex.smartcart.mvp.BasePresenter

interface ShoppingPresenter : BasePresenter {

    fun onResume()

    fun onPause()

    fun onCartItemAdded(cart: Cart)

    fun onCartItemClick(position: Int)

    fun onFabClick()

    fun onRemove(list: List<CartWithProduct>)

    fun onEditClick(item: CartWithProduct)

    fun onEdited(item: CartWithProduct)

    fun onItemDrop(fromPosition: Int, toPosition: Int)

    fun onLongClick(position: Int)

    fun onRangeItemSelected(position: Int)

}
