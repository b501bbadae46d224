/*
 * Contract for the shopping screen's data: a stream of carts with their products, plus Completable
 * writes that add, edit, remove or reorder carts, given the current ordered list.
 */
package ru.qualarex.smartcart.mvp.main.shopping

import io.reactivex.Completable
import io.reactivex.Flowable
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.CartWithProduct
import ru.qualarex.smartcart.mvp.BaseModel

interface ShoppingModel : BaseModel {

    fun getAllCartWithProductListsLiveData(): Flowable<List<CartWithProduct>>

    fun updateCart(newCart: CartWithProduct): Completable

    fun addCart(newCart: Cart, cartList: List<Cart>): Completable

    fun removeCarts(removeList: List<Cart>, cartList: List<Cart>): Completable

    fun refreshCarts(carts: List<Cart>): Completable
}
