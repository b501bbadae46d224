/*
 * Bundles a cart with its products as one Parcelable value.
 */
package ru.qualarex.smartcart.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CartWithProduct(
    val cart: Cart,
    val product: List<Product>
) : Parcelable
