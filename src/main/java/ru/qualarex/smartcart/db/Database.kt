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
    abstract val operationDao: ProductDao
    abstract val cartListDao: CartDao

    companion object {
        private var instance: Database? = null
        /**
         * Returns the cached instance when set, otherwise builds one while holding the class lock
         * and caches it. applicationContext keeps the database from holding an Activity.
         */
        fun getInstance(context: Context) = instance ?: synchronized(Database::class) {
            Room.databaseBuilder(context.applicationContext, Database::class.java, "app.db")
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
