/*
 * Shows one cart's products in a list, passes each user action to a CartPresenter and draws what
 * the presenter sends back through the CartView methods. initUI sets up the list adapter, which
 * updateCart refills by wrapping each Product in a CartItem with a drop callback and a check
 * callback. Drag, swipe and multi-select share the adapter. ActionModeHelper drives the contextual
 * bar, and actionModeDestroyed records whether that bar is showing. fromPosition holds the start
 * of the current drag until the drop callback reports it and resets it.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener
import eu.davidea.flexibleadapter.FlexibleAdapter.OnItemLongClickListener
import eu.davidea.flexibleadapter.FlexibleAdapter.OnItemMoveListener
import eu.davidea.flexibleadapter.FlexibleAdapter.OnItemSwipeListener
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.helpers.ActionModeHelper

import kotlinx.android.synthetic.main.activity_cart.*

import kotlin.math.abs

import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.db.Database
import ru.qualarex.smartcart.dialog.AddPriceDialog
import ru.qualarex.smartcart.dialog.ProductBottomDialog
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.BaseActivity
import ru.qualarex.smartcart.mvp.main.shopping.cart.adapter.CartDecorator
import ru.qualarex.smartcart.mvp.main.shopping.cart.adapter.CartDiff
import ru.qualarex.smartcart.mvp.main.shopping.cart.adapter.CartItem
import ru.qualarex.smartcart.utils.GlobalSettings
import ru.qualarex.smartcart.utils.selection.MultiSelectAdapter

class CartActivity : BaseActivity<CartPresenter>(), CartView, ActionMode.Callback, OnItemMoveListener,
    OnItemClickListener, OnItemLongClickListener, OnItemSwipeListener, MultiSelectAdapter.SelectionListener {

    companion object {
        private const val EXTRA_CART = "EXTRA_CART"
        /**
         * The cart travels as an intent extra, and initPresenter reads it back both for the
         * model's cart id and for the presenter.
         */
        fun start(context: Context, cart: Cart) = context.startActivity(Intent(context, CartActivity::class.java).apply {
            putExtra(EXTRA_CART, cart)
        })
    }

    /**
     * Set in onCreateOptionsMenu and null before then, so the menu visibility calls made earlier
     * change nothing.
     */
    private var menu: Menu? = null
    /**
     * False once the helper sets a title on a live action mode, and true again when that mode is
     * destroyed. onActionStateChanged only reports a drag while this is true.
     */
    private var actionModeDestroyed = true
    private val cartFlexAdapter = MultiSelectAdapter(mutableListOf<CartItem>(), this, true)
    /**
     * Keeps the contextual bar's title showing the selected count and tracks whether the mode is
     * alive.
     */
    private var actionModeHelper = object : ActionModeHelper(cartFlexAdapter, R.menu.action_menu, this) {

        override fun updateContextTitle(count: Int) {
            if (mActionMode != null) {
                mActionMode.title = getString(R.string.selected, count)
                actionModeDestroyed = false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            super.onDestroyActionMode(mode)
            // Rebinds every row once the mode ends so that they redraw without selection.
            cartFlexAdapter.notifyDataSetChanged()
            actionModeDestroyed = true
        }
    }

    override fun onSelectionModeChange(mode: Int) {
        // Idle mode allows dragging and swiping again; any other selection mode turns both off, so
        // a selection is not broken by a move or swipe.
        cartFlexAdapter.isLongPressDragEnabled = mode == SelectableAdapter.Mode.IDLE
        cartFlexAdapter.isSwipeEnabled = mode == SelectableAdapter.Mode.IDLE
    }

    override fun onToggleSelection(position: Int, selectionItemsCount: Int) {
        // Edit stays visible only for zero or one selected item, because action_edit acts on
        // selectedPositions[0] alone.
        actionModeHelper.actionMode?.menu?.findItem(R.id.action_edit)?.isVisible = selectionItemsCount <= 1
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem) = when (item.itemId) {
        R.id.action_clear -> {
            // Turns the selected positions into products. For example, with positions [0, 2] out
            // of three items, the first and third products are removed.
            presenter.onRemove(cartFlexAdapter.currentItems.filterIndexed { index, _ -> cartFlexAdapter.selectedPositions.contains(index) }.map { it.product })
            mode?.finish()
            true
        }
        R.id.action_edit -> {
            // Edits the product at the first selected position, then closes the mode.
            cartFlexAdapter.selectedPositions[0].let { position -> cartFlexAdapter.getItem(position)?.product }
                ?.let { presenter.onEditClick(it) }
            mode?.finish()
            true
        }
        else -> false
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Opening the contextual bar puts the adapter into multi-select; onDestroyActionMode
        // returns it to idle.
        cartFlexAdapter.mode = SelectableAdapter.Mode.MULTI
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true
    override fun onDestroyActionMode(mode: ActionMode?) {
        cartFlexAdapter.mode = SelectableAdapter.Mode.IDLE
    }

    override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // A drag that starts while no action mode is live is passed to the presenter as a long
        // click. A null holder gives -1.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && actionModeDestroyed)
            presenter.onItemLongClick(viewHolder?.adapterPosition ?: -1)
    }

    /**
     * Left empty, since long presses reach the presenter through onActionStateChanged.
     */
    override fun onItemLongClick(position: Int) {}

    /**
     * The start position of the drag in progress, or -1 when there is none.
     */
    private var fromPosition = -1
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // onItemMove fires on each step. Only the first step is kept, so the steps 2→3 and 3→4
        // leave 2 as the start.
        if (this.fromPosition == -1)
            this.fromPosition = fromPosition
    }

    /**
     * An item can only pass items with the same purchased flag, so bought and unbought products
     * never trade places.
     */
    override fun shouldMoveItem(fromPosition: Int, toPosition: Int) =
        cartFlexAdapter.currentItems[fromPosition].product.purchased == cartFlexAdapter.currentItems[toPosition].product.purchased

    /**
     * In selection mode the presenter handles the click and the method returns true for a valid
     * position. In idle mode it returns false.
     */
    override fun onItemClick(view: View?, position: Int) =
        if (cartFlexAdapter.mode != SelectableAdapter.Mode.IDLE) {
            presenter.onRangeItemSelected(position)
            position != -1
        } else false

    override fun selectRangeItem(position: Int) {
        // Called back by the presenter to toggle selection of one position through the helper.
        actionModeHelper.onClick(position)
    }

    override fun showActionBar(position: Int) {
        actionModeHelper.onLongClick(this, position)
    }

    override fun onItemSwipe(position: Int, direction: Int) {
        // The row leaves the adapter first, then the presenter gets the same position to update
        // its data.
        cartFlexAdapter.removeItem(position)
        presenter.onItemSwiped(position)
    }

    override fun initUI() {
        setContentView(R.layout.activity_cart)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        fab.setOnClickListener { presenter.onFabClick() }

        rvCart.adapter = cartFlexAdapter
        // Both start on; onSelectionModeChange turns them off outside idle mode.
        cartFlexAdapter.isLongPressDragEnabled = true
        cartFlexAdapter.isSwipeEnabled = true
        // updateCart's updateDataSet then animates changes by diffing with CartDiff.
        cartFlexAdapter.setDiffUtilCallback(CartDiff())
        cartFlexAdapter.setAnimateChangesWithDiffUtil(true)
        rvCart.addItemDecoration(CartDecorator())

        // An offset of 0 (fully expanded) leaves visibility as it is. With a total scroll range of
        // 300, an offset of -300 hides the header and shows collapsedMenu, while -150 shows the
        // header again.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset != 0) {
                if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                    header.visibility = View.INVISIBLE
                    collapsedMenu.visibility = View.VISIBLE
                } else {
                    header.visibility = View.VISIBLE
                    collapsedMenu.visibility = View.INVISIBLE
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Kept so the presenter, called right after inflation, can switch item visibility through
        // the change methods.
        this.menu = menu
        menuInflater.inflate(R.menu.settings_menu, menu)
        presenter.onCreateOptionsMenu()
        return true
    }

    override fun changeMenuRemoveAllVisibility(visible: Boolean) {
        menu?.findItem(R.id.action_settings_remove_all)?.isVisible = visible
    }

    override fun changeMenuAddAllVisibility(visible: Boolean) {
        menu?.findItem(R.id.action_settings_add_all)?.isVisible = visible
    }

    /**
     * Other items, such as home-up, fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when {
        item?.itemId == R.id.action_settings_add_all -> {
            presenter.onAddAllCartClick()
            true
        }
        item?.itemId == R.id.action_settings_remove_all -> {
            presenter.onRemoveAllCartClick()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun fillTitle(title: String) {
        supportActionBar?.title = title
    }

    override fun fillPurchasedAmount(amount: Double) {
        // Two decimals in the default locale, so 3.5 becomes "3.50", with a comma separator in
        // some locales.
        val formattedAmount = String.format("%.2f", amount)
        tvCartAmount.text = getString(R.string.amount_currency, formattedAmount)
        // The same text goes to both amount views so that they stay equal.
        tvInCartAmount2.text = getString(R.string.amount_currency, formattedAmount)
    }

    override fun fillTotalAmount(amount: Double) {
        val formattedAmount = String.format("%.2f", amount)
        tvAllAmount.text = getString(R.string.amount_currency, formattedAmount)
        tvInAllAmount2.text = getString(R.string.amount_currency, formattedAmount)
    }

    /**
     * The cart extra is read twice: the model gets only its id, and the presenter gets the whole
     * cart.
     */
    override fun initPresenter(): CartPresenter = CartPresenterImpl(
        this,
        CartModelImpl(Database.getInstance(this), firebaseAnalytics, (intent.getParcelableExtra(EXTRA_CART) as Cart).id, GlobalSettings.with(this)),
        intent.getParcelableExtra(EXTRA_CART) as Cart
    )

    override fun showAddItemDialog() {
        // The dialog's result is handed to the presenter as a new product.
        ProductBottomDialog(this) { product ->
            presenter.onProductAdded(product)
        }.show()
    }

    override fun showAddAmountDialog(product: Product) {
        AddPriceDialog(this, product) { product ->
            presenter.onAddAmount(product)
        }.show()
    }

    override fun updateCart(productList: List<Product>) {
        // Each product becomes a CartItem whose callbacks report drops and check clicks. The
        // resulting list replaces the adapter data.
        with(productList.map { product ->
            CartItem(product, { dropPosition ->
                // Report the drag once it ends at a new position, then reset the drag start
                if (fromPosition != -1 && dropPosition != -1 && dropPosition != fromPosition) {
                    presenter.onItemDrop(fromPosition, dropPosition)
                    // After a reported drop, the selection is cleared and any open action mode is
                    // closed.
                    cartFlexAdapter.clearSelection()
                    actionModeHelper.actionMode?.finish()
                }
                fromPosition = -1
            }, { position ->
                presenter.onItemCheckClicked(position)
            })
        }) {
            cartFlexAdapter.updateDataSet(this)
            rvCart.requestLayout()
        }
    }

    override fun changeHelpScreenVisibility(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the help screen takes no space when hidden.
        vgHelpScreen.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showEditDialog(item: Product) {
        // The same dialog as for adding, opened with the existing product, and its result goes to
        // onEdited.
        ProductBottomDialog(this, item) { product ->
            presenter.onEdited(product)
        }.show()
    }

    override fun showNeedPriceDialog(product: Product) {
        // Both answers pass the product back, so the presenter decides what each one means.
        AlertDialog.Builder(this)
            .setTitle(R.string.amount_dialog_enabled_text)
            .setMessage(R.string.amount_dialog_enabled_description)
            .setPositiveButton(R.string.common_yes) { _, _ -> presenter.onAgreeNeedPriceDialog(product) }
            .setNegativeButton(R.string.common_no) { _, _ -> presenter.onDisagreeNeedPriceDialog(product) }
            .create()
            .show()
    }
}
