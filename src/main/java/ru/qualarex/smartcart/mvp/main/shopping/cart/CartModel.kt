package ru.qualarex.smartcart.mvp.main.shopping.cart

import io.reactivex.Completable
import io.reactivex.Flowable

import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.BaseModel

/**
 * Data access for one cart's products, with writes returned as Completable.
 */
interface CartModel : BaseModel {
    fun getAllProducts(): Flowable<List<Product>>
    /**
     * Replaces the product at position in the given list, which the caller supplies as the current
     * product list, with newProduct and moves it last, where a bought product goes.
     */
    fun updateProduct(position: Int, newProduct: Product, products: List<Product>): Completable
    fun updateProduct(item: Product): Completable
    fun addProduct(newProduct: Product, productList: List<Product>): Completable
    fun refreshProducts(products: List<Product>): Completable
    fun removeProducts(removeList: List<Product>, productList: List<Product>): Completable
    /**
     * Settings for the prompt that asks whether the price should be entered.
     */
    fun isFirstAskNeedAmountDialog(): Boolean
    fun needAmountDialog(): Boolean
    fun setNeedAmountDialog(need: Boolean)
}
