/*
 * Binds the settings screen to its presenter. Switch changes and taps go to the presenter, which
 * logs them and then calls back into this fragment to set the switch, open the tour, or open a
 * link. The presenter is built with a model that wraps app preferences and the analytics instance.
 */
package ru.qualarex.smartcart.mvp.main.settings

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import ru.qualarex.smartcart.R
import ru.qualarex.smartcart.mvp.BaseFragment
import ru.qualarex.smartcart.screen.TourActivity
import ru.qualarex.smartcart.utils.GlobalSettings

class SettingsFragment : BaseFragment<SettingsPresenter>(), SettingsView {

    override val layoutId = R.layout.activity_settings

    /**
     * context!! throws if the fragment is not yet attached when the presenter is built.
     */
    override fun initPresenter(): SettingsPresenter = SettingsPresenterImpl(
        this,
        SettingsModelImpl(
            GlobalSettings.with(context!!),
            analytics
        )
    )

    override fun initUI(view: View) {
        requireView().findViewById<SwitchCompat>(R.id.cbAmountDialogEnabled)
                .setOnCheckedChangeListener { _, isChecked -> presenter.onAmountStateChanged(isChecked) }
        requireView().findViewById<AppCompatTextView>(R.id.tvShowTour)
                .setOnClickListener { presenter.onLearningClick() }
        requireView().findViewById<ConstraintLayout>(R.id.vgMoneyMyApp)
                .setOnClickListener { presenter.onMoneyMyAppClick() }
    }

    override fun showLearning() {
        val intent = Intent(activity, TourActivity::class.java)
        startActivity(intent)
    }

    /**
     * Setting isChecked fires the listener from initUI when the state changes, so the presenter
     * logs the value and saves it again.
     */
    override fun setAmountDialogEnabled(enabled: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.cbAmountDialogEnabled)
                .isChecked = enabled
    }

    override fun goToMoneyMy() {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_moneymy_app))))
    }

}
