/*
 * Wraps one CartWithProduct as a FlexibleAdapter list row. The adapter asks the item for its
 * layout and holder, then bindViewHolder marks the row activated when its position is selected and
 * hands the data to the holder. The holder fills in the cart name and a purchased-out-of-total
 * progress, picks a green or plain rounded background from the activated flag, and passes the
 * release position to the onItemDrop callback given at construction.
 */
package ru.qualarex.smartcart.mvp.main.shopping.adapter

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import kotlinx.android.synthetic.main.list_item.view.*

import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.entity.CartWithProduct

class ShoppingItem(val cartWithProduct: CartWithProduct,
                   val onItemDrop: (current: Int) -> Unit)
    : AbstractFlexibleItem<ShoppingItem.ListViewHolder>() {

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: ListViewHolder,
                                position: Int,
                                payloads: MutableList<Any?>?) {
        // Must run before bind, since bind reads isActivated to choose the background.
        holder.itemView.isActivated = adapter.isSelected(position)
        holder.bind(cartWithProduct)
    }

    /**
     * Equality and hashCode both rest on cartWithProduct alone, so two items built around equal
     * data count as equal.
     */
    override fun equals(other: Any?): Boolean = if (other is ShoppingItem) other.cartWithProduct == cartWithProduct else false

    override fun hashCode(): Int = cartWithProduct.hashCode()

    override fun createViewHolder(view: View?,
                                  adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ListViewHolder {
        return ListViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int = R.layout.list_item

    inner class ListViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?)
        : FlexibleViewHolder(view, adapter) {

        fun bind(item: CartWithProduct) {
            itemView.tvName.text = item.cart.name
            val size = item.product.size
            // With 5 products of which 2 are purchased, the text gets 2 and 5 and the bar shows 2
            // of max 5; an empty product list gives 0 of 0.
            val progress = item.product.filter { it.purchased }.size
            itemView.tvProgress.text = itemView.context.getString(R.string.progress, progress, size)
            itemView.progressHorizontal.max = size
            itemView.progressHorizontal.progress = progress
            if (itemView.isActivated) {
                itemView.background = ContextCompat.getDrawable(itemView.context,
                    R.drawable.rounded_background_green)
            } else {
                itemView.background = ContextCompat.getDrawable(itemView.context,
                    R.drawable.rounded_background)
            }
        }

        override fun shouldAddSelectionInActionMode(): Boolean = true

        override fun onItemReleased(position: Int) {
            super.onItemReleased(position)
            // Runs after the base handling, passing the position where the row was released.
            onItemDrop.invoke(position)
        }
    }
}
