/*
 * Base presenter holding its view and model; subclasses add Rx subscriptions to
 * compositeDisposable, and all of them are disposed together in onDestroy.
 */
package ru.qualarex.smartcart.mvp

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenterImpl<out V : BaseView, out M : BaseModel>(
    protected val view: V,
    protected val model: M) : BasePresenter {

    protected val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        compositeDisposable.dispose()
    }
}
