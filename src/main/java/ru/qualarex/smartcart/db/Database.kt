package ru.qualarex.smartcart.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import ru.qualarex.smartcart.db.dao.CartDao
import ru.qualarex.smartcart.db.dao.ProductDao
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.Product

@androidx.room.Database(
        entities = [Cart::class, Product::class],
        version = 4
)
abstract class Database : RoomDatabase() {
    abstract val productDao: ProductDao
    abstract val cartListDao: CartDao

    companion object {
        @Volatile
        private var instance: Database? = null
        /**
         * Returns the cached instance when set, otherwise checks again while holding the class lock
         * and builds and caches one only if no other thread has. applicationContext keeps the
         * database from holding an Activity.
         */
        fun getInstance(context: Context) = instance ?: synchronized(Database::class) {
            instance ?: Room.databaseBuilder(context.applicationContext, Database::class.java, "app.db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                    .build()
                    .also { instance = it }
        }!!

        /**
         * Only clears the cached reference, so the next getInstance builds a new database.
         */
        fun destroyInstance() {
            instance = null
        }
    }
}
