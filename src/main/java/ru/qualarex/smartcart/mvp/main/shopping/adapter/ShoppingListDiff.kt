/*
 * Tells the adapter's diff whether two ShoppingItems at given positions show the same content.
 */
package ru.qualarex.smartcart.mvp.main.shopping.adapter

import eu.davidea.flexibleadapter.FlexibleAdapter

class ShoppingListDiff : FlexibleAdapter.DiffUtilCallback<ShoppingItem>() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition].cartWithProduct
        val newItem = newItems[newItemPosition].cartWithProduct
        // Only name and product count are compared, so a change in purchased flags alone counts as
        // unchanged.
        return oldItem.cart.name == newItem.cart.name && oldItem.product.size == newItem.product.size
    }
}
