/*
 * Shows a bottom dialog that creates a new cart product or edits a given one. Each field starts
 * with the product's value or a default. Every text change is copied into a private var, and
 * onDone builds the result only from these vars, not from the views. Pressing Add or the Done key
 * in the comment field runs onDone. Cancel closes the dialog without calling onClick.
 */
package ru.qualarex.smartcart.dialog

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.utils.onTextChanged
import ru.qualarex.smartcart.utils.setOnFocusChanged
import ru.qualarex.smartcart.utils.setSelectionEnd

class ProductBottomDialog(
    context: Context,
    private var product: Product? = null,
    private val onClick: (product: Product) -> Unit,
) : BaseBottomDialog(context) {

    /**
     * Fallback price when the price text does not parse as a number.
     */
    private var defProductPrice = 0.0
    private val defProductCount = 1.0

    /**
     * The fields start from the product passed in. A new product starts with an empty name, count
     * 1.0 and price 0.0.
     */
    private var productName = product?.name ?: ""
    private var productCount = product?.count ?: defProductCount
    private var productPrice = product?.price ?: defProductPrice
    private var productComment = product?.comment ?: ""

    init {
        val view = layoutInflater.inflate(R.layout.dialog_add_to_cart, null)
        view.findViewById<TextInputEditText>(R.id.etProductName).setText(productName)
        // Double.toString renders the default price as "0.0", not "0".
        view.findViewById<TextInputEditText>(R.id.etProductPrice).setText(productPrice.toString())
        view.findViewById<TextInputEditText>(R.id.etProductCount).setText(productCount.toString())
        view.findViewById<TextInputEditText>(R.id.etProductComment).setText(productComment)

        view.findViewById<TextInputEditText>(R.id.etProductName) onTextChanged { productName = it }
        view.findViewById<TextInputEditText>(R.id.etProductName).setSelectionEnd()

        // Unparseable text such as "" or "abc" falls back to 0.0, so productPrice always holds a
        // number.
        view.findViewById<TextInputEditText>(R.id.etProductPrice) onTextChanged { productPrice = it.toDoubleOrNull() ?: defProductPrice }
        view.findViewById<TextInputEditText>(R.id.etProductPrice) setOnFocusChanged defProductPrice.toString()

        // The count falls back to 1.0 in the same way when its text does not parse.
        view.findViewById<TextInputEditText>(R.id.etProductCount) onTextChanged { productCount = it.toDoubleOrNull() ?: defProductCount }
        view.findViewById<TextInputEditText>(R.id.etProductCount) setOnFocusChanged defProductCount.toString()

        view.findViewById<TextInputEditText>(R.id.etProductComment) onTextChanged { productComment = it }
        view.findViewById<TextInputEditText>(R.id.etProductComment).setSelectionEnd()

        view.findViewById<TextInputEditText>(R.id.etProductComment).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onDone()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs.
            return@setOnEditorActionListener false
        }

        view.findViewById<MaterialButton>(R.id.btAdd).setOnClickListener {
            onDone()
        }

        view.findViewById<MaterialButton>(R.id.btCancel).setOnClickListener {
            dismiss()
        }

        // Focus starts on the name, the only field onDone checks.
        view.findViewById<TextInputEditText>(R.id.etProductName).requestFocus()

        setContentView(view)
    }

    /**
     * Only an empty name is rejected: a toast is shown and the dialog stays open. Otherwise
     * onClick receives the product and the dialog closes.
     */
    private fun onDone() {
        if (productName.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.add_product_error_message), Toast.LENGTH_SHORT).show()
        } else {
            // copy keeps the existing id, cartId, purchased and order values, so the result still
            // refers to the same row. A new Product gets id 0, which Room's autoGenerate treats as
            // unset, plus cartId 0 and the default flags.
            onClick.invoke(product?.copy(
                name = productName,
                count = productCount,
                price = productPrice,
                comment = productComment
            ) ?: Product(
                name = productName,
                count = productCount,
                price = productPrice,
                comment = productComment,
            ))
            dismiss()
        }
    }

}
