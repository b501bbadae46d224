/*
 * Base screen that sets up crash reporting and analytics, then builds its presenter, lets the
 * subclass build its views, and finally starts the presenter. Subclasses rely on this order:
 * initPresenter may read firebaseAnalytics, and initUI may use presenter, because each is assigned
 * before the step that needs it.
 */
package ru.qualarex.smartcart.mvp

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric

abstract class BaseActivity<P : BasePresenter> : AppCompatActivity(), BaseView {

    /**
     * Assigned in onCreate before initPresenter runs, so subclasses can hand it to a model there.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    protected lateinit var presenter: P


    protected abstract fun initUI()

    protected abstract fun initPresenter(): P


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fabric = Fabric.Builder(this)
            .kits(Crashlytics())
            .debuggable(true)
            .build()

        Fabric.with(fabric)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        presenter = initPresenter()

        initUI()

        presenter.onInit()
    }

    /**
     * The toolbar Up arrow closes this screen, and the event still reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The presenter is told first, while the activity is still intact.
        presenter.onDestroy()

        super.onDestroy()
    }
}
