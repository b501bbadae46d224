/*
 * Adds spacing around cart rows in a RecyclerView driven by a FlexibleAdapter. The first purchased
 * product gets a top gap, and the last row gets a bottom margin. With any other adapter, no
 * offsets are set.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import ru.qualarex.smartcart.R

class CartDecorator : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        if (adapter is FlexibleAdapter<*>) {
            val adapterPosition = parent.getChildViewHolder(view).adapterPosition
            // first purchased product position
            val firstPurchasedItemPosition = adapter.currentItems
                .indexOfFirst { it is CartItem && it.product.purchased }
            val lastItemPosition = adapter.itemCount - 1

            // indexOfFirst yields -1 when nothing is purchased, so in that case no row at a valid
            // position gets the top gap.
            if (firstPurchasedItemPosition == adapterPosition) {
                outRect.top = view.context.resources.getDimensionPixelSize(R.dimen.default_view_padding)
            }
            if (adapterPosition == lastItemPosition) {
                outRect.bottom = view.context.resources.getDimensionPixelSize(R.dimen.recycler_view_bottom_margin)
            }
        }
    }
}
