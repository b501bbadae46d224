/*
 * Room product access: both reads are Flowables that emit again when the table changes, one with
 * every product and one with a single cart's products by order; deleteAllFrom clears one cart in a
 * single statement.
 */
package ru.qualarex.smartcart.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable
import ru.qualarex.smartcart.entity.Product

@Dao
interface ProductDao {
    @Insert
    fun insert(product: Product): Long

    @Insert
    fun insert(vararg products: Product)

    @Query("SELECT * FROM product")
    fun getAllLiveData(): Flowable<List<Product>>

    @Query("SELECT * FROM product WHERE cart_id = :cartId ORDER BY `order`")
    fun getAllSortByOrderFrom(cartId: Long): Flowable<List<Product>>

    @Query("DELETE FROM product WHERE cart_id = :cartId")
    fun deleteAllFrom(cartId: Long)

    @Update
    fun update(vararg products: Product)

    @Delete
    fun delete(vararg products: Product)
}
