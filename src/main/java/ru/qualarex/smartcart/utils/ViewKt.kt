package ru.qualarex.smartcart.utils

import android.view.View
import android.widget.EditText
import androidx.core.widget.doOnTextChanged

infix fun EditText.onTextChanged(onChanged: (String) -> Unit) =
    doOnTextChanged { text, _, _, _ -> onChanged(text.toString()) }

fun EditText.setSelectionEnd() = setSelection(length())

/**
 * A field that still shows defaultText is cleared when it gets focus, and an empty one gets
 * defaultText back when it loses focus.
 */
infix fun EditText.setOnFocusChanged(defaultText: String) =
    setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus && text.toString() == defaultText) {
            setText("")
        } else if (!hasFocus && text.isNullOrEmpty()) {
            setText(defaultText)
        }
    }

fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
