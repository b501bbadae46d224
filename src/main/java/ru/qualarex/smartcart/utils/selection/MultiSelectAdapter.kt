package ru.qualarex.smartcart.utils.selection

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * Adapter that reports selection-mode changes and selection toggles to one registered
 * SelectionListener.
 */
class MultiSelectAdapter<T : IFlexible<*>>(
    items: List<T>?,
    listeners: Any?,
    stableIds: Boolean
) : FlexibleAdapter<T>(items, listeners, stableIds) {
    interface SelectionListener {
        fun onSelectionModeChange(mode: Int)
        fun onToggleSelection(position: Int, selectionItemsCount: Int)
    }

    /**
     * Only the last SelectionListener passed to addListener is kept; a later one replaces it.
     */
    private var selectionListener: SelectionListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        itemTouchHelperCallback.setSwipeAnimationDuration(50L)
    }

    override fun setMode(mode: Int) {
        // Fires only on an actual change, and before super.setMode, so getMode() inside the
        // callback still returns the old mode.
        if (getMode() != mode) {
            selectionListener?.onSelectionModeChange(mode)
        }
        super.setMode(mode)
    }

    override fun toggleSelection(position: Int) {
        // The toggle is applied first, so selectedItemCount already includes it when the listener
        // is called.
        super.toggleSelection(position)
        selectionListener?.onToggleSelection(position, selectedItemCount)
    }

    override fun addListener(listener: Any?): FlexibleAdapter<T> {
        if (listener is SelectionListener) {
            this.selectionListener = listener
        }
        // Still handed to the base adapter, so any other listener types the object implements also
        // take effect.
        return super.addListener(listener)
    }
}
