/*
 * Bottom sheet for editing a product's price, count and comment, which hands a product to
 * onAddAmount as it closes. Edits go into local copies of the three values. onDone clears cancel
 * and sends a copy carrying them, while any other dismissal, such as the cancel button, sends the
 * original product unchanged. Closing also stores true under NEED_AMOUNT_DIALOG in GlobalSettings
 * when that key is not yet present.
 */
package ru.qualarex.smartcart.dialog

import android.content.Context
import android.view.inputmethod.EditorInfo
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.utils.onTextChanged
import ru.qualarex.smartcart.utils.setOnFocusChanged
import ru.qualarex.smartcart.utils.setSelectionEnd
import ru.qualarex.smartcart.utils.GlobalSettings

class AddPriceDialog(
        context: Context,
        private val product: Product,
        private val onAddAmount: (Product) -> Unit
) : BaseBottomDialog(context) {
    private var productPrice = product.price
    private var productCount = product.count
    private var productComment = product.comment
    // When true, dismissing hands back the unchanged product
    private var cancel = true

    init {
        val dialogView = layoutInflater.inflate(R.layout.dialog_amount, null)

        with(dialogView) {
            findViewById<TextInputEditText>(R.id.etProductPrice).setText(productPrice.toString())
            findViewById<TextInputEditText>(R.id.etProductCount).setText(productCount.toString())
            findViewById<TextInputEditText>(R.id.etProductComment).setText(productComment)

            // Text that does not parse as a double, such as an empty field or "abc", returns early
            // and leaves productPrice at its last valid value.
            findViewById<TextInputEditText>(R.id.etProductPrice).onTextChanged {
                productPrice = it.toDoubleOrNull()
                        ?: return@onTextChanged
            }
            findViewById<TextInputEditText>(R.id.etProductPrice).setOnFocusChanged(product.price.toString())
            // Same rule as the price: unparsable text keeps the previous count.
            findViewById<TextInputEditText>(R.id.etProductCount).onTextChanged {
                productCount = it.toDoubleOrNull()
                        ?: return@onTextChanged
            }
            findViewById<TextInputEditText>(R.id.etProductCount).setOnFocusChanged(product.count.toString())
            findViewById<TextInputEditText>(R.id.etProductComment).onTextChanged { productComment = it }
            findViewById<TextInputEditText>(R.id.etProductComment).setSelectionEnd()

            findViewById<MaterialButton>(R.id.btAdd).setOnClickListener {
                onDone()
            }
            findViewById<MaterialButton>(R.id.btCancel).setOnClickListener {
                dismiss()
            }

            findViewById<TextInputEditText>(R.id.etProductComment).setSelectionEnd()
            findViewById<TextInputEditText>(R.id.etProductComment).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDone()
                }

                false
            }
        }

        dialogView.findViewById<TextInputEditText>(R.id.etProductPrice).requestFocus()

        setContentView(dialogView)
    }

    override fun dismiss() {
        super.dismiss()
        // The key is written only if absent, so later closings leave any stored value as it is.
        if (!GlobalSettings.with(context).contains("NEED_AMOUNT_DIALOG")) {
            GlobalSettings.with(context).save("NEED_AMOUNT_DIALOG", true)
        }
        // After onDone cancel is false, so the edited copy sent there is not followed by the
        // original.
        if (cancel) {
            onAddAmount(product)
        }
    }

    private fun onDone() {
        // Must be cleared before dismiss runs, or the override would also send the unchanged
        // product.
        cancel = false
        // copy keeps every field not named here, so the receiver gets the same product with only
        // these three values replaced.
        onAddAmount(product.copy(
                price = productPrice,
                count = productCount,
                comment = productComment
        ))
        dismiss()
    }
}
