/*
 * Shows the user's carts as a RecyclerView list that supports tapping to open a cart,
 * multi-selection through a contextual action mode, and long-press drag-and-drop reordering. Each
 * user action is passed to a ShoppingPresenter, which calls back into the ShoppingView methods
 * here to change the list, dialogs and visibility. Two fields carry state between the callbacks:
 * actionModeDestroyed tracks whether an action mode is open, and fromPosition holds the start of
 * the current drag until the drop. initUI must run before any presenter callback, because the
 * adapter and the action-mode helper are lateinit.
 */
package ru.qualarex.smartcart.mvp.main.shopping

import android.graphics.Rect
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.helpers.ActionModeHelper

import kotlinx.android.synthetic.main.fragment_shopping.view.*

import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.db.Database
import ru.qualarex.smartcart.dialog.AddCartDialog
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.CartWithProduct
import ru.qualarex.smartcart.mvp.BaseFragment
import ru.qualarex.smartcart.mvp.main.shopping.adapter.ShoppingItem
import ru.qualarex.smartcart.mvp.main.shopping.adapter.ShoppingListDiff
import ru.qualarex.smartcart.mvp.main.shopping.cart.CartActivity
import ru.qualarex.smartcart.utils.selection.MultiSelectAdapter

class ShoppingFragment : BaseFragment<ShoppingPresenter>(), ShoppingView, ActionMode.Callback,
        FlexibleAdapter.OnItemMoveListener, FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener,
        MultiSelectAdapter.SelectionListener {

    private lateinit var cartFlexAdapter: MultiSelectAdapter<ShoppingItem>
    private lateinit var actionModeHelper: ActionModeHelper

    /**
     * Starts true because no action mode is open. It becomes false once the helper sets a title
     * and true again when the mode is destroyed.
     */
    private var actionModeDestroyed = true

    /**
     * Holds the row a drag began at, or -1 when no drag is in progress. The drop lambda in
     * updateCart resets it to RecyclerView.NO_POSITION, which is also -1.
     */
    private var fromPosition = -1

    override val layoutId: Int
        get() = R.layout.fragment_shopping

    override fun initPresenter(): ShoppingPresenter = ShoppingPresenterImpl(this,
            ShoppingModelImpl(Database.getInstance(context!!), analytics))

    override fun initUI(view: View) {
        cartFlexAdapter = MultiSelectAdapter(mutableListOf(),
                this, true)

        // Wraps the adapter so that selection changes update the action mode. Each override also
        // updates actionModeDestroyed, which onActionStateChanged reads.
        actionModeHelper = object : ActionModeHelper(cartFlexAdapter, R.menu.action_menu, this) {
            override fun updateContextTitle(count: Int) {
                mActionMode?.let {
                    // For example, selecting three carts puts the count 3 into the
                    // R.string.selected title.
                    it.title = getString(R.string.selected, count)
                    actionModeDestroyed = false
                }
            }

            override fun onDestroyActionMode(actionMode: ActionMode?) {
                super.onDestroyActionMode(actionMode)
                // Redraws every row so that selection highlights disappear once the mode closes.
                cartFlexAdapter.notifyDataSetChanged()
                actionModeDestroyed = true
            }
        }
        requireView().rvList.adapter = cartFlexAdapter
        // Drag is switched off again while selecting, in onSelectionModeChange.
        cartFlexAdapter.isLongPressDragEnabled = true // Long Press starts Drag&Drop
        cartFlexAdapter.setDiffUtilCallback(ShoppingListDiff())
        cartFlexAdapter.setAnimateChangesWithDiffUtil(true)
        requireView().rvList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val holder = parent.getChildViewHolder(view)
                val position = holder.adapterPosition
                val itemCount = state.itemCount
                val context = view.context
                outRect.left = context.resources.getDimensionPixelSize(R.dimen.default_margin)
                outRect.right = context.resources.getDimensionPixelSize(R.dimen.default_margin)
                // The first row gets default_view_padding above it instead of the normal margin.
                if (position == 0) {
                    outRect.top = context.resources.getDimensionPixelSize(R.dimen.default_view_padding)
                } else {
                    outRect.top = context.resources.getDimensionPixelSize(R.dimen.default_margin)
                }
                // Only the last row gets the recycler_view_bottom_margin below it. For example,
                // with 5 items, only position 4 gets it.
                if (position == itemCount - 1) {
                    outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.recycler_view_bottom_margin)
                } else {
                    outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.default_margin)
                }
            }
        })
        requireView().fab.setOnClickListener { presenter.onFabClick() }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Only the first move of a drag is recorded. Dragging a row from 2 past 3 to 4 calls
        // onItemMove(2,3) and then (3,4), but fromPosition stays 2, so the drop reports
        // onItemDrop(2,4).
        if (this.fromPosition == -1) this.fromPosition = fromPosition
    }

    override fun shouldMoveItem(fromPosition: Int, toPosition: Int) = true

    /**
     * In selection mode, the tap is sent to the presenter as a range selection, and the method
     * returns true for any real position. In idle mode, the presenter opens the cart, and
     * returning false leaves the selection unchanged.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (cartFlexAdapter.mode != SelectableAdapter.Mode.IDLE) {
            presenter.onRangeItemSelected(position)
            return position != -1
        } else {
            presenter.onCartItemClick(position)
            return false
        }
    }

    override fun selectRangeItem(position: Int) {
        actionModeHelper.onClick(position)
    }

    override fun onItemLongClick(position: Int) {
        // Do nothing
    }

    /**
     * Only opens the action mode when the host is an AppCompatActivity, because
     * ActionModeHelper.onLongClick needs one.
     */
    override fun showActionBar(position: Int) {
        val activity = activity
        if (activity is AppCompatActivity) {
            actionModeHelper.onLongClick(activity, position)
        }
    }

    override fun onActionItemClicked(mode: ActionMode?, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_clear -> {
                // Keeps the items whose index is among the selected positions and hands their
                // CartWithProduct values to the presenter. The action mode is finished afterwards.
                presenter.onRemove(cartFlexAdapter.currentItems
                        .filterIndexed { index, _ -> cartFlexAdapter.selectedPositions.contains(index) }
                        .map { it.cartWithProduct })
                mode?.finish()
                return true
            }
            R.id.action_edit -> {
                // Uses only the first selected position. onToggleSelection hides this action when
                // more than one item is selected.
                cartFlexAdapter.getItem(cartFlexAdapter.selectedPositions[0])
                        ?.cartWithProduct
                        ?.let { presenter.onEditClick(it) }
                mode?.finish()
                return true
            }
            else -> return false
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        cartFlexAdapter.mode = SelectableAdapter.Mode.MULTI
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        cartFlexAdapter.mode = SelectableAdapter.Mode.IDLE
    }

    override fun onSelectionModeChange(mode: Int) {
        // Long-press drag works only in IDLE mode, so a long press during multi-selection cannot
        // start a reorder.
        cartFlexAdapter.isLongPressDragEnabled = (mode == SelectableAdapter.Mode.IDLE)
    }

    override fun onToggleSelection(position: Int, selectionItemsCount: Int) {
        // Editing is only available for a single selected item
        actionModeHelper.actionMode?.menu?.findItem(R.id.action_edit)?.isVisible = selectionItemsCount <= 1
    }

    override fun updateCart(cartList: List<CartWithProduct>) {
        // Each ShoppingItem gets a drop callback that receives the target position. The list is
        // updated through the DiffUtil callback set in initUI.
        cartFlexAdapter.updateDataSet(cartList
                .map { cartWithProduct ->
                    ShoppingItem(cartWithProduct) { toPosition: Int ->
                        if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION &&
                                toPosition != fromPosition) {
                            presenter.onItemDrop(fromPosition, toPosition)
                            cartFlexAdapter.clearSelection()
                            actionModeHelper.actionMode?.finish()
                        }

                        fromPosition = RecyclerView.NO_POSITION
                    }
                })
    }

    override fun resetActionBar() {
        actionModeHelper.actionMode?.finish()
    }

    override fun showAddNewCartDialog() {
        context?.let {
            AddCartDialog(it, onCartNameAdd = { name ->
                presenter.onCartItemAdded(Cart(name = name))
            }).show()
        }
    }

    override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When a drag starts and no action mode is open, the presenter treats it as a long click,
        // with NO_POSITION if there is no view holder. Drags that start while the mode is open are
        // ignored here.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && actionModeDestroyed) {
            presenter.onLongClick(viewHolder?.adapterPosition ?: RecyclerView.NO_POSITION)
        }
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun showEditCartDialog(item: CartWithProduct) {
        context?.let {
            AddCartDialog(it, item.cart.name, onCartNameAdd = { name ->
                presenter.onEdited(item.copy(cart = item.cart.copy(name = name)))
            }).show()
        }
    }

    override fun goToCartActivity(cart: Cart) {
        context?.let {
            CartActivity.start(it, cart)
        }
    }

    override fun changeHelpScreenVisibility(isVisible: Boolean) {
        requireView().vgHelpScreen.isVisible = isVisible
    }

    override fun changeProgressBarVisibility(isVisible: Boolean) {
        requireView().progressBar.isVisible = isVisible
    }

    /**
     * The presenter follows the fragment lifecycle through onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }
}
