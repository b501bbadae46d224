/*
 * Bottom sheet that asks for a cart name, optionally prefilled, and hands a non-empty name to
 * onCartNameAdd before closing. The text field keeps cartListName current on each edit. Both the
 * keyboard's Done action and the add button go through onDone, which shows a toast and keeps the
 * dialog open when the name is empty.
 */
package ru.qualarex.smartcart.dialog

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.utils.onTextChanged
import ru.qualarex.smartcart.utils.setSelectionEnd

class AddCartDialog(
        context: Context,
        private var cartListName: String = "",
        private val onCartNameAdd: (String) -> Unit
) : BaseBottomDialog(context) {
    init {
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_cart, null)

        with(dialogView) {
            findViewById<AppCompatEditText>(R.id.etCartName).setText(cartListName)
            // Registered after setText, so the prefilled text never passes through this listener;
            // cartListName already holds it.
            findViewById<AppCompatEditText>(R.id.etCartName).onTextChanged { cartListName = it }
            // With horizontal scrolling off, a long name wraps onto a second line instead of
            // scrolling sideways.
            findViewById<AppCompatEditText>(R.id.etCartName).setHorizontallyScrolling(false)
            findViewById<AppCompatEditText>(R.id.etCartName).maxLines = 2

            findViewById<AppCompatEditText>(R.id.etCartName).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDone()
                }

                // Returning false leaves the Done action to the default handling as well.
                false
            }
            findViewById<AppCompatEditText>(R.id.etCartName).setSelectionEnd()
            findViewById<MaterialButton>(R.id.btAdd).setOnClickListener {
                onDone()
            }
            findViewById<MaterialButton>(R.id.btCancel).setOnClickListener {
                dismiss()
            }
        }
        dialogView.findViewById<AppCompatEditText>(R.id.etCartName).requestFocus()
        setContentView(dialogView)
    }

    private fun onDone() {
        // Only an empty string is refused, so a name made of spaces is accepted.
        if (cartListName.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.add_cart_error_message), Toast.LENGTH_SHORT).show()
        } else {
            onCartNameAdd(cartListName)
            dismiss()
        }
    }
}
