/*
 * Wraps a block in one database transaction as a lazy Completable run on the IO scheduler; any
 * exception skips the success mark, so its work rolls back.
 */
@file:JvmName("DatabaseKt")

package ru.qualarex.smartcart.db

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

fun Database.transaction(init: Database.(Database) -> Unit): Completable = Completable.create {
    beginTransaction()
    try {
        init(this)
        setTransactionSuccessful()
        it.onComplete()
    } catch (e: Exception) {
        it.onError(e)
    } finally {
        endTransaction()
    }
}.subscribeOn(Schedulers.io())
