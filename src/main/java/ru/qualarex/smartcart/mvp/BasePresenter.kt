/*
 * Lifecycle hooks the activity calls: onInit after the UI is built, onDestroy on teardown.
 */
package ru.qualarex.smartcart.mvp

interface BasePresenter {
    fun onInit()
    fun onDestroy()
}
