/*
 * Tells the FlexibleAdapter diff when a cart row must be redrawn. Rows count as unchanged while
 * the purchased flag, price, count and name match, so a changed comment alone is not detected
 * here.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart.adapter

import eu.davidea.flexibleadapter.FlexibleAdapter

class CartDiff : FlexibleAdapter.DiffUtilCallback<CartItem>() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition].product
        val new = newItems[newItemPosition].product
        return old.purchased == new.purchased
                && old.price == new.price
                && old.count == new.count
                && old.name == new.name
    }
}
