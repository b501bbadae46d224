/*
 * Joins cart and product streams for display and performs cart writes, each as a Completable from
 * database.transaction. Add, remove and reorder end in refreshCartLists, which sets every listed
 * cart's order to its index, so callers must pass the full cart list in display order.
 */
package ru.qualarex.smartcart.mvp.main.shopping

import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.rxkotlin.combineLatest
import ru.qualarex.smartcart.db.Database
import ru.qualarex.smartcart.db.transaction
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.CartWithProduct
import ru.qualarex.smartcart.mvp.BaseModelImpl

class ShoppingModelImpl(private val database: Database, analytics: FirebaseAnalytics) : ShoppingModel,
    BaseModelImpl(analytics) {

    override fun getAllCartWithProductListsLiveData(): Flowable<List<CartWithProduct>> {
        // Emits again whenever either the cart table or the product table changes; each cart
        // gets only the products whose cartId equals its id.
        return database.cartListDao.getAllSortByOrderLiveData()
            .combineLatest(database.productDao.getAllLiveData())
            .map { pair ->
                pair.first.map { cart ->
                    CartWithProduct(cart, pair.second.filter { it.cartId == cart.id })
                }
            }
    }

    /**
     * The list's order is stored as it is: [B, A, C] gives B order 0, A order 1 and C order 2.
     */
    override fun refreshCarts(carts: List<Cart>): Completable {
        val list = carts.toMutableList()
        return database.transaction {
            refreshCartLists(list)
        }
    }

    override fun removeCarts(removeList: List<Cart>, cartList: List<Cart>): Completable {
        val list = cartList.toMutableList()
        val listForRemove = removeList.toMutableList()
        return database.transaction {
            it.cartListDao.delete(*removeList.toTypedArray())
            // Removal uses equals, so the remaining carts keep their relative order and are
            // renumbered without gaps.
            list.removeAll(listForRemove)
            refreshCartLists(list)
        }
    }

    override fun addCart(newCart: Cart, cartList: List<Cart>): Completable {
        return database.transaction {
            // The row id from insert goes into the appended copy, so the renumbering update
            // reaches the inserted row.
            val id = it.cartListDao.insert(newCart)
            val list = cartList.toMutableList()
            list.add(newCart.copy(id = id))
            refreshCartLists(list)
        }
    }

    override fun updateCart(newCart: CartWithProduct): Completable {
        // Only the cart row is written; its products are ignored and order is not renumbered.
        return database.transaction { it.cartListDao.update(newCart.cart) }
    }

    private fun refreshCartLists(carts: List<Cart>) {
        val list = carts.mapIndexed { index, cart -> cart.copy(order = index) }
        database.cartListDao.update(*list.toTypedArray())
    }
}
