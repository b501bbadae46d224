/*
 * Declares what the cart presenter can ask of its screen: show the title and the total and
 * purchased sums, toggle menu items, the help screen and the action bar, refresh the product list,
 * and open the add, edit, price and amount dialogs.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart

import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.BaseView

interface CartView : BaseView {
    fun fillTitle(listName: String)
    fun fillTotalAmount(totalPrice: Double)
    fun fillPurchasedAmount(purchasedPrice: Double)
    fun showActionBar(position: Int)
    fun changeMenuAddAllVisibility(isVisible: Boolean)
    fun changeMenuRemoveAllVisibility(isVisible: Boolean)
    fun changeHelpScreenVisibility(isVisible: Boolean)
    fun updateCart(productList: List<Product>)
    fun selectRangeItem(position: Int)

    fun showAddItemDialog()
    fun showNeedPriceDialog(product: Product)
    fun showEditDialog(product: Product)
    fun showAddAmountDialog(product: Product)
}
