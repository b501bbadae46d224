/*
 * Room generates the cart access from these declarations: inserts return new row ids, and the read
 * streams all carts sorted by order, emitting again whenever the cart table changes.
 */
package ru.qualarex.smartcart.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable
import ru.qualarex.smartcart.entity.Cart

@Dao
interface CartDao {
    @Insert
    fun insert(cart: Cart): Long

    @Insert
    fun insert(vararg carts: Cart): List<Long>

    @Query("SELECT * FROM cart ORDER BY `order`")
    fun getAllSortByOrderLiveData(): Flowable<List<Cart>>

    @Update
    fun update(vararg carts: Cart)

    @Delete
    fun delete(vararg carts: Cart)
}
