/*
 * Marker type for views; it has no members and only bounds presenter generics.
 */
package ru.qualarex.smartcart.mvp

interface BaseView
