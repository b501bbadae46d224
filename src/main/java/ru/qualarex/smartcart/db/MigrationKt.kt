/*
 * Defines the schema steps Room applies in order when opening an older app.db: 1→2 rebuilds
 * Product with a cascading key to Cart, 2→3 adds a comment column, and 3→4 turns count into REAL
 * by copying into a new table. Each step puts its statements between beginTransaction and an
 * endTransaction in finally, so if a statement throws before setTransactionSuccessful, that step
 * rolls back.
 */
@file:JvmName("MigrationKt")

package ru.qualarex.smartcart.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) = database.run {
        beginTransaction()
        try {
            // Dropping first discards every existing product row; nothing is copied into the new
            // table.
            execSQL("DROP TABLE `Product`")
            execSQL(
                    "CREATE TABLE IF NOT EXISTS `Product` (`name` TEXT NOT NULL, `count` INTEGER NOT NULL, `price` REAL NOT NULL, `purchased` INTEGER NOT NULL, `order` INTEGER NOT NULL, `cart_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`cart_id`) REFERENCES `Cart`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            // Room checks the index named index_Product_cart_id against the schema it expects for
            // Product, so this name must match.
            execSQL("CREATE INDEX `index_Product_cart_id` ON `Product` (`cart_id`)")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
        Unit
    }
}
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) = database.run {
        beginTransaction()
        try {
            // SQLite needs a default to add a NOT NULL column to a table that has rows, so
            // existing products get an empty comment.
            execSQL(
                    "ALTER TABLE `Product` ADD COLUMN `comment` TEXT DEFAULT '' NOT NULL"
            )
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
        Unit
    }
}
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) = database.run {
        beginTransaction()
        try {
            // SQLite's ALTER TABLE cannot change a column's type, so count moves to REAL by
            // building a new table and copying into it.
            execSQL(
                    "CREATE TABLE `Product_new` (`name` TEXT NOT NULL, `count` REAL NOT NULL, `price` REAL NOT NULL, `purchased` INTEGER NOT NULL, `order` INTEGER NOT NULL, `comment` TEXT NOT NULL, `cart_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`cart_id`) REFERENCES `Cart`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)"
            )
            // Copying id keeps product ids and their cart links unchanged, and integer counts are
            // stored as REAL under the new column's type.
            execSQL(
                    "INSERT INTO `Product_new` (`name`, `count`, `price`, `purchased`, `order`, `comment`, `cart_id`, `id`) SELECT `name`, `count`, `price`, `purchased`, `order`, `comment`, `cart_id`, `id` FROM `Product`"
            )
            // The old table has to be gone before the rename can take the name Product.
            execSQL("DROP TABLE `Product`")
            execSQL("ALTER TABLE `Product_new` RENAME TO `Product`")
            // Dropping Product also dropped its index, so the index is created again on the
            // renamed table.
            execSQL("CREATE INDEX `index_Product_cart_id` ON `Product` (`cart_id`)")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
        Unit
    }
}
