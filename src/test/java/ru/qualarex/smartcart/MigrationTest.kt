/*
 * Writes a database file by hand in an older schema with plain SQLiteDatabase, then reads it
 * through Room, which must migrate it to the current version before the DAOs answer.
 */
package ru.qualarex.smartcart

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.Product

/**
 * Databases written in each older schema open at version 4; Room validates the schema on open.
 */
class MigrationTest : AppTest() {

    private val cart = "CREATE TABLE `Cart` (`name` TEXT NOT NULL, `order` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
    /**
     * Product schema of versions 2 and 3: count is INTEGER there, and a product's rows cascade
     * when its Cart row is deleted.
     */
    private val product2 = "CREATE TABLE `Product` (`name` TEXT NOT NULL, `count` INTEGER NOT NULL, `price` REAL NOT NULL, `purchased` INTEGER NOT NULL, `order` INTEGER NOT NULL, `cart_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`cart_id`) REFERENCES `Cart`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)"
    private val index = "CREATE INDEX `index_Product_cart_id` ON `Product` (`cart_id`)"
    private val comment = "ALTER TABLE `Product` ADD COLUMN `comment` TEXT DEFAULT '' NOT NULL"

    private fun write(version: Int, vararg statements: String) {
        // mkdirs is needed because the databases directory may not exist yet in a fresh test.
        val file = app.getDatabasePath("app.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { database ->
            statements.forEach { database.execSQL(it) }
            // Every version gets the same list, Food with order 0 and id 7, which products point
            // at through cart_id 7.
            database.execSQL("INSERT INTO `Cart` VALUES ('Food', 0, 7)")
            // Setting the user version tells Room which migrations to run when it opens the file.
            database.version = version
        }
    }

    @Test
    fun version1KeepsListsAndDropsProducts() {
        write(1, cart, "CREATE TABLE `Product` (`name` TEXT NOT NULL, `cart_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY NOT NULL)",
                "INSERT INTO `Product` VALUES ('Milk', 7, 1)")
        // The version 1 Product table has no count or price; the list survives and Milk does not.
        assertEquals(listOf(Cart("Food", 0, 7)), storedCarts())
        assertEquals(emptyList<Product>(), storedProducts())
    }

    @Test
    fun version2KeepsProductsWithEmptyComment() {
        write(2, cart, product2, index, "INSERT INTO `Product` VALUES ('Milk', 2, 1.5, 1, 0, 7, 3)")
        // The comment column arrives as '' and the INTEGER count 2 reads as 2.0.
        assertEquals(listOf(Product("Milk", 2.0, 1.5, "", true, 0, 7, 3)), storedProducts())
    }

    @Test
    fun version3KeepsProductsWithRealCounts() {
        write(3, cart, product2, index, comment, "INSERT INTO `Product` VALUES ('Milk', 2, 1.5, 0, 0, 7, 3, 'fat')")
        assertEquals(listOf(Product("Milk", 2.0, 1.5, "fat", false, 0, 7, 3)), storedProducts())
        assertEquals(listOf(Cart("Food", 0, 7)), storedCarts())
    }
}
