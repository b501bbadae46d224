/*
 * Screens the bottom menu can request; MainActivity handles only SHOPPING and SETTINGS.
 */
package ru.qualarex.smartcart.mvp.main

enum class MenuItem { SHOPPING, HISTORY, SETTINGS }
