/*
 * Display operations the presenter calls on the shopping screen: toggling the progress and help
 * screens, showing carts with their products, navigation, dialogs and the action bar for selection
 * by position.
 */
package ru.qualarex.smartcart.mvp.main.shopping

import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.CartWithProduct
import ru.qualarex.smartcart.mvp.BaseView

interface ShoppingView : BaseView {

    fun changeHelpScreenVisibility(isVisible: Boolean)

    fun changeProgressBarVisibility(isVisible: Boolean)

    fun updateCart(cartList: List<CartWithProduct>)

    fun goToCartActivity(cart: Cart)

    fun showEditCartDialog(item: CartWithProduct)

    fun showAddNewCartDialog()

    fun showActionBar(position: Int)

    fun resetActionBar()

    fun selectRangeItem(position: Int)
}
