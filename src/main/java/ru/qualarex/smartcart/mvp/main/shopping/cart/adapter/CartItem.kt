/*
 * Wraps one Product as a swipeable FlexibleAdapter row and binds it into the item_cart_swipe
 * layout, greying out and striking through purchased products. The inner view holder passes two
 * user actions back through the constructor callbacks, each with the adapter position: a checkbox
 * tap calls onItemMark, and releasing a swiped or dragged row calls onItemReleased. During a swipe
 * the adapter asks the holder for its front and rear views. The front view gets a stroke
 * background, and each rear side gets an add or remove icon chosen by the purchased flag. The
 * ripple background is restored on bind and on release.
 */
package ru.qualarex.smartcart.mvp.main.shopping.cart.adapter

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.utils.DrawableUtils
import eu.davidea.viewholders.ExpandableViewHolder
import kotlinx.android.synthetic.main.item_cart_swipe.view.*
import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.utils.setVisibility

class CartItem(
    val product: Product,
    val onItemReleased: ((Int) -> Unit),
    val onItemMark: ((Int) -> Unit)
) : AbstractFlexibleItem<CartItem.CartViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_cart_swipe

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ) = CartViewHolder(view, adapter)

    /**
     * Two rows are equal when their products are equal, and hashCode follows the product too, so
     * rows are matched by product and the callbacks play no part.
     */
    override fun equals(other: Any?) = (other is CartItem)
            && (other.product == product)

    override fun hashCode() = product.hashCode()

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: CartViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The activated state mirrors the adapter's selection, so the row's selector drawable can
        // show whether it is selected.
        holder.itemView.isActivated = adapter.isSelected(position)
        holder.bind(product)
    }

    inner class CartViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        ExpandableViewHolder(view, adapter) {

        init {
            // By the time this runs, the checkbox has already toggled itself. Outside IDLE mode,
            // or on a row without a position, nothing is marked: the box is reset from the
            // product's purchased flag, and it ends up unchecked when no item exists at that
            // position.
            itemView.checkbox.setOnClickListener {
                // marking is only allowed in idle mode, otherwise the checkbox state is restored
                if (adapterPosition == RecyclerView.NO_POSITION
                    || mAdapter.mode != SelectableAdapter.Mode.IDLE
                ) {
                    val itemAtPosition = mAdapter.currentItems.getOrNull(adapterPosition)
                    itemView.checkbox.isChecked = itemAtPosition is CartItem && itemAtPosition.product.purchased
                } else {
                    // Only in IDLE mode with a valid position does the tap reach onItemMark, which
                    // receives the adapter position rather than the product.
                    onItemMark.invoke(adapterPosition)
                }
            }
        }

        fun bind(item: Product) {
            itemView.tvName.text = item.name
            // The row shows the line total; for example, price 2.5 and count 3 give 7.5, printed
            // with plain toString and no currency formatting.
            itemView.tvAmount.text = (item.price * item.count).toString()
            itemView.tvCount.text = item.count.toString()
            // The comment line is shown only when the comment is non-empty.
            itemView.tvComment.setVisibility(item.comment.isNotEmpty())
            itemView.tvComment.text = item.comment

            // Rebinding resets the front view to the ripple selector, undoing the stroke
            // background that getFrontView sets during a swipe.
            DrawableUtils.setBackgroundCompat(itemView.frontView, R.drawable.ripple_cart_item_rounded_selector)

            // Both branches set every styled property, so a recycled holder never keeps the
            // previous product's colours, checkbox state or cross line.
            if (item.purchased) {
                itemView.checkbox.isChecked = true
                CompoundButtonCompat.setButtonTintList(
                    itemView.checkbox,
                    ColorStateList.valueOf(
                        getColor(
                            itemView.context,
                            R.color.mantis
                        )
                    )
                )
                itemView.tvName.setTextColor(getColor(itemView.context, R.color.text_gray))
                itemView.tvAmount.setTextColor(getColor(itemView.context, R.color.text_gray))
                itemView.tvCount.setTextColor(getColor(itemView.context, R.color.text_gray))

                itemView.itemCrossLine.setVisibility(true)
            } else {
                itemView.checkbox.isChecked = false
                CompoundButtonCompat.setButtonTintList(
                    itemView.checkbox,
                    ColorStateList.valueOf(
                        getColor(
                            itemView.context,
                            R.color.dusty_gray
                        )
                    )
                )
                itemView.tvName.setTextColor(getColor(itemView.context, R.color.text_black))
                itemView.tvAmount.setTextColor(getColor(itemView.context, R.color.text_black))
                itemView.tvCount.setTextColor(getColor(itemView.context, R.color.text_black))

                itemView.itemCrossLine.setVisibility(false)
            }
        }

        /**
         * This is the elevation applied while the row is activated, taken from the
         * default_elevation dimension in pixels.
         */
        override fun getActivationElevation(): Float =
            itemView.context.resources.getDimensionPixelSize(R.dimen.default_elevation).toFloat()

        /**
         * Each call also switches the front view to the stroke background; bind and onItemReleased
         * switch it back.
         */
        override fun getFrontView(): View =
            itemView.frontView.also {
                DrawableUtils.setBackgroundCompat(it, R.drawable.rounded_stroke_background)
            }

        override fun getRearLeftView(): View? =
            prepareBackgroundView(itemView.backgroundViewLeft, itemView.iconLeft)

        override fun getRearRightView(): View? =
            prepareBackgroundView(itemView.backgroundViewRight, itemView.iconRight)

        /**
         * Colours the rear panel and picks its icon from the current item's purchased flag:
         * purchased rows show remove-from-cart on colorAccent, and all others show add-to-cart on
         * colorPrimaryDark. It returns null when adapterPosition has no item; for example,
         * NO_POSITION is -1, so getOrNull gives null.
         */
        private fun prepareBackgroundView(backgroundView: ViewGroup, icon: AppCompatImageView): View? {
            val items = mAdapter.currentItems
            val item = items.getOrNull(adapterPosition) ?: return null

            if (item is CartItem && item.product.purchased) {
                getDrawable(itemView.context, R.drawable.ic_remove_from_cart)?.let {
                    icon.setImageDrawable(it)
                }
                backgroundView.setBackgroundColor(
                    getColor(
                        itemView.context,
                        R.color.colorAccent
                    )
                )
            } else {
                getDrawable(itemView.context, R.drawable.ic_add_to_cart)?.let {
                    icon.setImageDrawable(it)
                }
                backgroundView.setBackgroundColor(
                    getColor(
                        itemView.context,
                        R.color.colorPrimaryDark
                    )
                )
            }

            return backgroundView
        }

        /**
         * The order matters here: the front background is reset, the row is redrawn, the library's
         * own release handling runs, and only then is the outer callback given the position.
         */
        override fun onItemReleased(position: Int) {
            DrawableUtils.setBackgroundCompat(itemView.frontView, R.drawable.ripple_cart_item_rounded_selector)
            with(mAdapter.recyclerView) {
                // RecyclerView throws if it is notified while computing layout, so in that case
                // the redraw is skipped and only the background reset takes effect.
                if (!isComputingLayout) {
                    mAdapter.notifyItemChanged(position)
                }
            }

            super.onItemReleased(position)
            onItemReleased.invoke(position)
        }
    }
}
