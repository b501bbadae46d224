package ru.qualarex.smartcart.entity

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity
@Parcelize
data class Cart(
    val name: String,
    val order: Int = 0,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
) : Parcelable {

    // Equality ignores the order
    override fun equals(other: Any?): Boolean {
        // Only id and name are compared, so carts that differ only in order are equal.
        return if (other is Cart) {
            other.id == id && other.name == name
        } else {
            // Any object that is not a Cart falls back to reference equality, which is false here.
            super.equals(other)
        }
    }

    /**
     * Hashes the same two fields that equals compares, keeping equal carts' hashes equal.
     */
    override fun hashCode(): Int {
        return name.hashCode() * 31 + id.hashCode()
    }
}
