/*
 * Drives the products of one list as a user would, checking both the rows and what the database
 * stores. Each test opens "Food" through openCart, acts through the add dialog, checkbox, swipe,
 * long press or menus, then waits until stored order and shown names agree. The tests also pin the
 * purchase question: with NEED_AMOUNT_DIALOG absent the first purchase asks, true opens the price
 * dialog directly, and false buys without one.
 */
package ru.qualarex.smartcart

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.main.shopping.cart.CartActivity
import ru.qualarex.smartcart.utils.GlobalSettings

class CartTest : AppTest() {
    /**
     * Takes the first emission, sorted by order, so index 0 is the top row.
     */
    private fun stored() = database.productDao.getAllSortByOrderFrom(cartId).blockingFirst()

    /**
     * Waits on both sides because the database and the RecyclerView update at different times.
     */
    private fun CartActivity.waitForStored(names: List<String>) {
        waitFor { stored().map { it.name } == names && names() == names }
    }

    /**
     * Price and count are typed only when given, so an empty argument keeps the dialog's own
     * value; the comment is always typed.
     */
    private fun CartActivity.addProduct(name: String, price: String = "", count: String = "", comment: String = "") {
        click(R.id.fab)
        dialog.type(R.id.etProductName, name)
        if (price.isNotEmpty()) dialog.type(R.id.etProductPrice, price)
        if (count.isNotEmpty()) dialog.type(R.id.etProductCount, count)
        dialog.type(R.id.etProductComment, comment)
        dialog.click(R.id.btAdd)
    }

    /**
     * idleFor(0) runs what the click posted to the main looper, such as showing the next dialog.
     */
    private fun answer(button: Int) {
        (dialog as AlertDialog).getButton(button).performClick()
        idleFor(0)
    }

    private val CartActivity.menu get() = findViewById<Toolbar>(R.id.toolbar).menu

    private fun CartActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun addedProductGoesOnTop() {
        val cart = openCart(Product("Milk", 1.0, 1.0))
        cart.addProduct("Bread", "2.5", "2", "white")
        cart.waitForStored(listOf("Bread", "Milk"))
        // Product's arguments run name, count, price, comment, so "2.5" typed as price and "2" as
        // count land as 2.0 and 2.5; the new row gets id 2 after Milk's 1.
        assertEquals(Product("Bread", 2.0, 2.5, "white", cartId = cartId, id = 2), stored()[0])
    }

    @Test
    fun addingAKnownNameMergesIt() {
        val cart = openCart(Product("Milk", 1.0, 3.0))
        // Milk holds count 1 at price 3; adding count 2 at price 0 makes count 3 and keeps price
        // 3, so the total reads 3 × 3 = 9.00.
        cart.addProduct("Milk", "0", "2")
        // The screen shows the merge too, so the next add starts from it
        waitFor { stored()[0].count == 3.0 && cart.text(R.id.tvAllAmount) == "9.00 ₽" }
        assertEquals(3.0, stored()[0].price, 0.0)
        // A nonzero price replaces the stored one: count 3 + 1 = 4 at price 4.
        cart.addProduct("Milk", "4", "1")
        waitFor { stored()[0].count == 4.0 }
        assertEquals(4.0, stored()[0].price, 0.0)
        assertEquals(listOf("Milk"), cart.names())
    }

    @Test
    fun emptyProductNameShowsToastAndKeepsDialog() {
        openCart().addingNoNameShows(R.string.add_product_error_message)
    }

    @Test
    fun buyingAsksOnceThenTakesPriceAndMovesToEnd() {
        val cart = openCart(Product("Milk", 1.0, 0.0), Product("Bread", 1.0, 0.0), Product("Salt", 1.0, 2.0))
        // Milk has price 0, so checking it asks the question first; the positive answer opens the
        // price dialog.
        cart.check(0)
        answer(DialogInterface.BUTTON_POSITIVE)
        dialog.type(R.id.etProductPrice, "3")
        dialog.type(R.id.etProductCount, "2")
        dialog.click(R.id.btAdd)
        cart.waitForStored(listOf("Bread", "Salt", "Milk"))
        // Bought with count 2 at price 3, Milk moves from order 0 to the end, order 2.
        assertEquals(Product("Milk", 2.0, 3.0, purchased = true, order = 2, cartId = cartId, id = 1), stored()[2])
        // The answer is stored: the next purchase asks for the price without the question
        cart.check(0)
        assertTrue(dialog.findViewById<TextView>(R.id.etProductPrice) != null)
        // Cancelling the price dialog still buys Bread, which moves to the end.
        dialog.click(R.id.btCancel)
        cart.waitForStored(listOf("Salt", "Milk", "Bread"))
        assertTrue(stored()[2].purchased)
        // A product with a price is bought without asking
        cart.check(0)
        cart.waitForStored(listOf("Milk", "Bread", "Salt"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun answeringNoBuysWithoutPriceAndUnbuyingMovesToTop() {
        val cart = openCart(Product("Milk", 1.0, 0.0), Product("Bread", 1.0, 0.0))
        cart.check(0)
        // The negative answer buys Milk without a price and stores false under NEED_AMOUNT_DIALOG.
        answer(DialogInterface.BUTTON_NEGATIVE)
        cart.waitForStored(listOf("Bread", "Milk"))
        assertFalse(GlobalSettings.with(app).getBoolean("NEED_AMOUNT_DIALOG", true))
        // Milk now sits at position 1; checking a bought product unbuys it and moves it back to
        // the top.
        cart.check(1)
        cart.waitForStored(listOf("Milk", "Bread"))
        assertFalse(stored()[0].purchased)
    }

    @Test
    fun swipeBuysAndUnbuys() {
        // With false stored, the swipes open no price dialog.
        GlobalSettings.with(app).save("NEED_AMOUNT_DIALOG", false)
        val cart = openCart(Product("Milk", 1.0, 0.0), Product("Bread", 1.0, 0.0))
        cart.list.swipe(0)
        cart.waitForStored(listOf("Bread", "Milk"))
        assertTrue(stored()[1].purchased)
        cart.list.swipe(1)
        cart.waitForStored(listOf("Milk", "Bread"))
        assertFalse(stored()[0].purchased)
    }

    @Test
    fun editUpdatesProduct() {
        val cart = openCart(Product("Milk", 1.0, 2.0, "fat"))
        cart.list.longPress(0)
        cart.actionMode().menu.performIdentifierAction(R.id.action_edit, 0)
        assertEquals("Milk", dialog.findViewById<TextView>(R.id.etProductName).text.toString())
        assertEquals("fat", dialog.findViewById<TextView>(R.id.etProductComment).text.toString())
        dialog.type(R.id.etProductName, "Kefir")
        dialog.click(R.id.btAdd)
        cart.waitForStored(listOf("Kefir"))
        // Only the name changes; count, price, comment and id stay.
        assertEquals(Product("Kefir", 1.0, 2.0, "fat", cartId = cartId, id = 1), stored()[0])
    }

    @Test
    fun clearDeletesSelectedProducts() {
        val cart = openCart(Product("Milk", 1.0, 0.0), Product("Bread", 1.0, 0.0), Product("Salt", 1.0, 0.0))
        cart.list.longPress(0)
        // The long press selected Milk; a tap during the action mode adds Salt.
        cart.list.getChildAt(2).performClick()
        cart.actionMode().menu.performIdentifierAction(R.id.action_clear, 0)
        cart.waitForStored(listOf("Bread"))
        // Bread, the only one left, is renumbered from order 1 to 0.
        assertEquals(0, stored()[0].order)
    }

    @Test
    fun dragReordersOnlyWithinBoughtOrNot() {
        val cart = openCart(Product("Milk", 1.0, 0.0), Product("Bread", 1.0, 0.0), Product("Salt", 1.0, 0.0, purchased = true))
        cart.list.press(0)
        // Dropping Milk past the middle of Bread swaps the two unbought rows.
        cart.list.dropAt(0, 1)
        cart.waitForStored(listOf("Bread", "Milk", "Salt"))
        cart.list.press(1)
        // Milk cannot be dropped among bought products, so the stored order stays; idleFor gives
        // any write time to land.
        cart.list.dropAt(1, 2)
        idleFor(500)
        assertEquals(listOf("Bread", "Milk", "Salt"), stored().map { it.name })
    }

    @Test
    fun menuMarksAllAndShowsOnlyWhatCanAct() {
        val cart = openCart(Product("Milk", 1.0, 0.0), Product("Bread", 1.0, 0.0, purchased = true))
        assertTrue(cart.menu.findItem(R.id.action_settings_add_all).isVisible)
        assertTrue(cart.menu.findItem(R.id.action_settings_remove_all).isVisible)
        // With one bought and one not, both items show; each hides itself once nothing is left for
        // it to change.
        cart.menu.performIdentifierAction(R.id.action_settings_add_all, 0)
        waitFor { !cart.menu.findItem(R.id.action_settings_add_all).isVisible }
        assertTrue(stored().all { it.purchased })
        cart.menu.performIdentifierAction(R.id.action_settings_remove_all, 0)
        waitFor { !cart.menu.findItem(R.id.action_settings_remove_all).isVisible }
        assertTrue(stored().none { it.purchased })
        assertTrue(cart.menu.findItem(R.id.action_settings_add_all).isVisible)
    }

    @Test
    fun emptyListShowsNoMenuItems() {
        val cart = openCart()
        assertFalse(cart.menu.findItem(R.id.action_settings_add_all).isVisible)
        assertFalse(cart.menu.findItem(R.id.action_settings_remove_all).isVisible)
    }

    @Test
    fun totalsShowBoughtAndAllAmounts() {
        // Totals are count × price: bought Milk 4 × 2.5 = 10.00, and Bread's 2 × 1.25 = 2.50 makes
        // 12.50 in all.
        val cart = openCart(Product("Milk", 4.0, 2.5, purchased = true), Product("Bread", 2.0, 1.25))
        assertEquals("10.00 ₽", cart.text(R.id.tvCartAmount))
        assertEquals("12.50 ₽", cart.text(R.id.tvAllAmount))
        assertEquals("10.00 ₽", cart.text(R.id.tvInCartAmount2))
        assertEquals("12.50 ₽", cart.text(R.id.tvInAllAmount2))
    }
}
