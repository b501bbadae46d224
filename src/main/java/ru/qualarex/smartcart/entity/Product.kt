/*
 * Defines the Room table row for a cart item. The cart_id foreign key cascades deletes, so
 * removing a cart removes its products. The index on cart_id backs lookups by cart.
 */
package ru.qualarex.smartcart.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(
    foreignKeys = [ForeignKey(entity = Cart::class, parentColumns = ["id"], childColumns = ["cart_id"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("cart_id")]
)
data class Product(
    val name: String,
    val count: Double,
    val price: Double,
    val comment: String = "",
    val purchased: Boolean = false,
    val order: Int = 0,
    @ColumnInfo(name = "cart_id") var cartId: Long = 0,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
) : Parcelable {

    // Equality ignores the order
    override fun equals(other: Any?): Boolean {
        // Compares every field except order.
        return if (other is Product) {
            other.id == id && other.name == name && other.count == count &&
                other.price == price && other.purchased == purchased && other.cartId == cartId &&
                other.comment == comment
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Hashes name, id, count, price, purchased and cartId. Comment and order are left out,
        // which is still consistent because equal products match on all six. id.toInt() keeps only
        // the low 32 bits of the id.
        var result = name.hashCode() * 31 + id.toInt()
        result = result * 31 + count.hashCode()
        result = result * 31 + price.hashCode()
        result = result * 31 + purchased.hashCode()
        result = result * 31 + cartId.hashCode()
        return result
    }
}
