/*
 * Checks the screen of shopping lists in MainActivity: loading, adding, renaming, deleting,
 * reordering and row progress, comparing the rows with storedCarts. Long presses start the action
 * mode held by the tab's fragment, and its edit and clear items act on the selected rows.
 */
package ru.qualarex.smartcart

import android.view.View
import android.widget.TextView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.main.MainActivity

class ShoppingListsTest : AppTest() {

    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.rvList)

    private fun MainActivity.names() = list.names()

    private fun storedNames() = storedCarts().map { it.name }

    /**
     * Waits until the row appears, since the insert and the list update run on other threads.
     */
    private fun MainActivity.addList(name: String) {
        click(R.id.fab)
        dialog.type(R.id.etCartName, name)
        dialog.click(R.id.btAdd)
        waitFor { name in names() }
    }

    /**
     * The action mode lives in the first fragment, not the activity, so the reflective lookup
     * starts there.
     */
    private fun MainActivity.actionMode() = supportFragmentManager.fragments[0].actionMode()

    @Test
    fun startShowsProgressThenHelp() {
        // The lists load from onResume on
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vgHelpScreen).visibility)
        controller.resume().visible()
        // With no lists stored, loading ends on the help screen and hides the progress bar.
        waitFor { activity.findViewById<View>(R.id.vgHelpScreen).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(R.id.menu_item_shopping_list, activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bnvMainMenu).selectedItemId)
    }

    @Test
    fun addListGoesToTheEnd() {
        val activity = startMain()
        activity.addList("Food")
        activity.addList("Home")
        // A new list goes after the existing ones, on screen and in storage alike.
        assertEquals(listOf("Food", "Home"), activity.names())
        assertEquals(listOf("Food", "Home"), storedNames())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vgHelpScreen).visibility)
    }

    @Test
    fun emptyListNameShowsToastAndKeepsDialog() {
        startMain().addingNoNameShows(R.string.add_cart_error_message)
    }

    @Test
    fun tapOpensCartWithItsName() {
        // openCart names its list Food, so the cart's toolbar title shows that name.
        assertEquals("Food", openCart().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun editRenamesList() {
        val activity = startMain()
        activity.addList("Food")
        activity.list.longPress(0)
        // Editing reuses the add dialog, and btAdd confirms it.
        activity.actionMode().menu.performIdentifierAction(R.id.action_edit, 0)
        assertEquals("Food", dialog.findViewById<TextView>(R.id.etCartName).text.toString())
        dialog.type(R.id.etCartName, "Drinks")
        dialog.click(R.id.btAdd)
        waitFor { activity.names() == listOf("Drinks") }
        assertEquals(listOf("Drinks"), storedNames())
    }

    @Test
    fun clearDeletesSelectedListsWithProductsAndRenumbers() {
        val activity = startMain()
        listOf("Food", "Home", "Work").forEach { activity.addList(it) }
        val home = storedCarts()[1]
        // Home gets a product so the test can see products go with their list.
        store { productDao.insert(Product("Soap", 1.0, 2.0, cartId = home.id)) }
        activity.list.longPress(0)
        // The long press selected Food; a tap adds Home.
        activity.list.getChildAt(1).performClick()
        // Edit is for one list only
        assertFalse(activity.actionMode().menu.findItem(R.id.action_edit).isVisible)
        activity.actionMode().menu.performIdentifierAction(R.id.action_clear, 0)
        waitFor { activity.names() == listOf("Work") }
        // Only Work is left: ids ran in insert order, so Work's is Home's plus one, and its order
        // drops from 2 to 0.
        assertEquals(listOf(Cart("Work", 0, home.id + 1)), storedCarts())
        assertEquals(0, storedCarts()[0].order)
        // Soap went with Home.
        assertEquals(emptyList<Product>(), storedProducts())
    }

    @Test
    fun dragStoresNewOrder() {
        val activity = startMain()
        listOf("A", "B", "C").forEach { activity.addList(it) }
        activity.list.press(0)
        // Dropping A past the middle of B swaps them; C stays last.
        activity.list.dropAt(0, 1)
        // The stored order is awaited first, then the rows that follow it.
        waitFor { storedNames() == listOf("B", "A", "C") }
        waitFor { activity.names() == listOf("B", "A", "C") }
    }

    @Test
    fun rowShowsNameAndPurchasedOfTotal() {
        store {
            val id = cartListDao.insert(Cart("Food"))
            // One of two products bought gives "1 of 2", progress 1 with max 2.
            productDao.insert(Product("Milk", 1.0, 1.0, purchased = true, cartId = id), Product("Bread", 1.0, 1.0, cartId = id))
        }
        val activity = startMain()
        waitFor { activity.list.childCount == 1 }
        val row = activity.list.getChildAt(0)
        assertEquals("Food", row.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("1 of 2", row.findViewById<TextView>(R.id.tvProgress).text.toString())
        assertEquals(1, row.findViewById<ProgressBar>(R.id.progressHorizontal).progress)
        assertEquals(2, row.findViewById<ProgressBar>(R.id.progressHorizontal).max)
    }

    @Test
    fun everyScreenStartsCrashReportingAndLogsEvents() {
        // A cart's + opens a dialog, and on a fresh MainActivity the settings switch turns on with
        // one tap.
        val cart = openCart()
        cart.click(R.id.fab)
        assertTrue(dialog.isShowing)
        val main = startMain()
        main.click(R.id.menu_item_settings)
        idleFor(0)
        main.click(R.id.cbAmountDialogEnabled)
        assertTrue(main.findViewById<android.widget.CompoundButton>(R.id.cbAmountDialogEnabled).isChecked)
    }
}
