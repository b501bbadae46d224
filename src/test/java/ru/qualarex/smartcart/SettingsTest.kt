/*
 * Opens the settings tab of MainActivity and checks that its switch, links and Back reach the rest
 * of the app. The switch writes NEED_AMOUNT_DIALOG into GlobalSettings, which the cart reads when
 * a product is bought.
 */
package ru.qualarex.smartcart

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.main.MainActivity
import ru.qualarex.smartcart.screen.TourActivity
import ru.qualarex.smartcart.utils.GlobalSettings

class SettingsTest : AppTest() {

    /**
     * idleFor(0) lets the tab's fragment transaction run so its views exist.
     */
    private fun openSettings() = startMain().apply {
        click(R.id.menu_item_settings)
        idleFor(0)
    }

    private val MainActivity.switch get() = findViewById<SwitchCompat>(R.id.cbAmountDialogEnabled)

    @Test
    fun switchStoresTheSettingThatCartUses() {
        val activity = openSettings()
        // With the key absent the switch starts off.
        assertFalse(activity.switch.isChecked)
        activity.switch.performClick()
        assertTrue(GlobalSettings.with(app).getBoolean("NEED_AMOUNT_DIALOG", false))
        // A second MainActivity reads the stored value back, so its switch shows on.
        assertTrue(openSettings().switch.isChecked)
        // Buying now asks for the price at once, with no question first
        openCart(Product("Milk", 1.0, 0.0)).check(0)
        assertTrue(dialog.findViewById<View>(R.id.etProductPrice) != null)
    }

    @Test
    fun moneyMyOpensItsPage() {
        val activity = openSettings()
        activity.click(R.id.vgMoneyMyApp)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link comes from a string resource, so the check reads the same resource.
        assertEquals(app.getString(R.string.url_moneymy_app), intent.dataString)
    }

    @Test
    fun backReturnsToWorkingListsAndMenuFollows() {
        val activity = openSettings()
        // Back from settings switches to the shopping-list tab.
        activity.onBackPressed()
        idleFor(0)
        assertEquals(R.id.menu_item_shopping_list, activity.findViewById<BottomNavigationView>(R.id.bnvMainMenu).selectedItemId)
        // With no lists stored, that tab shows its help screen; adding one hides it.
        waitFor { activity.findViewById<View>(R.id.vgHelpScreen)?.visibility == View.VISIBLE }
        activity.click(R.id.fab)
        dialog.type(R.id.etCartName, "Food")
        dialog.click(R.id.btAdd)
        waitFor { activity.findViewById<View>(R.id.vgHelpScreen).visibility == View.GONE }
    }

    @Test
    fun tourOpensAndCloses() {
        val activity = openSettings()
        activity.click(R.id.tvShowTour)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TourActivity::class.java.name, intent.component!!.className)
        // The started intent is only recorded, so the test builds the tour from it itself.
        val tour = Robolectric.buildActivity(TourActivity::class.java, intent).setup().get()
        assertTrue(tour.findViewById<TextView>(R.id.btDone).isShown)
        tour.click(R.id.btDone)
        assertTrue(tour.isFinishing)
    }
}
