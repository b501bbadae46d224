/*
 * Gives each screen fragment a layout inflated from layoutId, a FirebaseAnalytics instance from
 * onCreate on, and a presenter tied to the view's lifetime. Each onViewCreated builds a new
 * presenter, lets initUI wire the views to it, and only then calls onInit; onDestroyView ends that
 * presenter before the view goes.
 */
package ru.qualarex.smartcart.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Fragment twin of BaseActivity. The presenter lives as long as the fragment's view, which
 * MainActivity may create again for the same fragment instance.
 */
abstract class BaseFragment<P : BasePresenter> : Fragment(), BaseView {

    lateinit var analytics: FirebaseAnalytics

    protected lateinit var presenter: P

    protected abstract val layoutId: Int

    protected abstract fun initUI(view: View)

    protected abstract fun initPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(requireContext())
    }

    /**
     * attachToRoot stays false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = initPresenter()
        initUI(view)
        presenter.onInit()
    }

    override fun onDestroyView() {
        presenter.onDestroy()
        super.onDestroyView()
    }
}
