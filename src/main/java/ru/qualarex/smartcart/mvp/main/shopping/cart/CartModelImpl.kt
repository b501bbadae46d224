/*
 * Persists one cart's products and the amount-dialog preference for the cart presenter. Each write
 * method copies the caller's list, applies its change inside a database transaction, then rewrites
 * every product in the list with its index as order and with this cartId. Callers see the results
 * by observing getAllProducts, since the write methods return only a Completable.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart

import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.Completable
import io.reactivex.Flowable

import ru.qualarex.smartcart.db.Database
import ru.qualarex.smartcart.db.transaction
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.BaseModelImpl
import ru.qualarex.smartcart.utils.Prefs

class CartModelImpl(
    private val database: Database,
    analytics: FirebaseAnalytics,
    private val cartId: Long,
    private val prefs: Prefs
) : BaseModelImpl(analytics), CartModel {

    override fun getAllProducts(): Flowable<List<Product>> =
        database.productDao.getAllSortByOrderFrom(cartId)

    override fun needAmountDialog(): Boolean =
        prefs.getBoolean("NEED_AMOUNT_DIALOG", false)

    override fun setNeedAmountDialog(need: Boolean) {
        prefs.save("NEED_AMOUNT_DIALOG", need)
    }

    /**
     * True until some value has been stored under the key, whether true or false.
     */
    override fun isFirstAskNeedAmountDialog(): Boolean =
        !prefs.contains("NEED_AMOUNT_DIALOG")

    override fun refreshProducts(products: List<Product>): Completable {
        // The copy is taken before the transaction, so the rewrite uses the list as it was at call
        // time.
        val list = products.toMutableList()
        return database.transaction {
            refreshProductsList(list)
        }
    }

    override fun updateProduct(item: Product): Completable =
        database.transaction {
            it.productDao.update(item)
        }

    override fun updateProduct(position: Int, newProduct: Product, products: List<Product>): Completable =
        database.transaction {
            val list = products.toMutableList()
            // position must be a valid index into products; the replacement is appended rather
            // than put back at position, so it gets the highest order.
            list.removeAt(position)
            list.add(newProduct)
            refreshProductsList(list)
        }

    // Stores the list position as each product's order and binds it to this cart
    private fun refreshProductsList(products: List<Product>) {
        // Example: [A, B, C] is saved as A.order=0, B.order=1, C.order=2, all with this cartId.
        products.mapIndexed { index, product ->
            product.copy(
                order = index,
                cartId = cartId
            )
        }
            .toTypedArray()
            .also {
                database.productDao.update(*it)
            }
    }

    override fun removeProducts(removeList: List<Product>, productList: List<Product>): Completable {
        val newList = productList.toMutableList()
        val removeListCopy = removeList.toMutableList()
        return database.transaction {
            it.productDao.delete(*removeListCopy.toTypedArray())
            // Removal matches by equality, so entries in removeList must equal their counterparts
            // in productList to drop out of the renumbering.
            newList.removeAll(removeListCopy)
            refreshProductsList(newList)
        }
    }

    override fun addProduct(newProduct: Product, productList: List<Product>): Completable =
        database.transaction {
            val insert = newProduct.copy(cartId = cartId)
            val newId = it.productDao.insert(insert)
            val newProductList = productList.toMutableList()
            // The generated id lets the follow-up update target the inserted row; at index 0 it
            // gets order 0 and every existing product's order rises by one.
            newProductList.add(0, insert.copy(id = newId))
            refreshProductsList(newProductList)
        }
}
