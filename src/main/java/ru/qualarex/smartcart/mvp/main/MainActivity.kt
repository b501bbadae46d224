/*
 * Main screen with a bottom navigation bar that swaps a shopping list and a settings fragment in
 * one container. A menu tap goes to the presenter, which calls showScreen back on this activity.
 * Settings is pushed onto the back stack, while returning to shopping clears the stack first. Back
 * presses and activity results are then matched to whichever fragment is in the container.
 */
package ru.qualarex.smartcart.mvp.main

import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*
import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.mvp.BaseActivity
import ru.qualarex.smartcart.mvp.BaseModelImpl
import ru.qualarex.smartcart.mvp.main.settings.SettingsFragment
import ru.qualarex.smartcart.mvp.main.shopping.ShoppingFragment

class MainActivity : BaseActivity<MainPresenter>(), MainView {

    /**
     * Each instance is reused, so switching tabs replaces the same fragment into the container
     * instead of creating a new one.
     */
    private val shoppingFragment = ShoppingFragment()
    private val settingsFragment = SettingsFragment()


    override fun initUI() {
        setContentView(R.layout.activity_main)

        // Returning true marks the tapped item as selected in the bar; unknown ids return false
        // and leave the selection unchanged.
        bnvMainMenu.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_item_shopping_list -> {
                    presenter.onMenuItemSelected(MenuItem.SHOPPING)
                    true
                }
                R.id.menu_item_settings -> {
                    presenter.onMenuItemSelected(MenuItem.SETTINGS)
                    true
                }
                else -> false
            }
        }
    }

    override fun initPresenter(): MainPresenter =
        MainPresenterImpl(this, object : BaseModelImpl(firebaseAnalytics) {})

    /**
     * Does nothing when the requested fragment is already shown; HISTORY falls into the else
     * branch and changes nothing.
     */
    override fun showScreen(item: MenuItem) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val currentFragment = supportFragmentManager.findFragmentById(R.id.vgContainer)

        when (item) {
            MenuItem.SHOPPING -> {
                if (currentFragment !is ShoppingFragment) {
                    // Clear the back stack before returning to the shopping list
                    val backStackEntryCount = supportFragmentManager.backStackEntryCount
                    // With the stack cleared, settings is not left underneath, so Back from the
                    // shopping list leaves the activity instead of reopening settings.
                    for (i in 0..backStackEntryCount) supportFragmentManager.popBackStackImmediate()

                    fragmentTransaction.replace(R.id.vgContainer, shoppingFragment)
                    fragmentTransaction.commit()
                }
            }
            MenuItem.SETTINGS -> {
                if (currentFragment !is SettingsFragment) {
                    fragmentTransaction.replace(R.id.vgContainer, settingsFragment)
                    // Back from settings pops this entry and restores the fragment that was there
                    // before.
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }
            }
            else -> Unit
        }
    }

    /**
     * After the pop, the bar is synced to the fragment now shown. Setting selectedItemId fires the
     * listener again, but showScreen then finds that fragment already in place and does nothing.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val currentFragment = supportFragmentManager.findFragmentById(R.id.vgContainer)

        if (currentFragment != null) {
            when (currentFragment) {
                is ShoppingFragment -> bnvMainMenu.selectedItemId = R.id.menu_item_shopping_list
                is SettingsFragment -> bnvMainMenu.selectedItemId = R.id.menu_item_settings
            }
        }
    }

    /**
     * Results that reach the activity are passed on to the fragment currently in the container, if
     * there is one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        supportFragmentManager.findFragmentById(R.id.vgContainer)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
