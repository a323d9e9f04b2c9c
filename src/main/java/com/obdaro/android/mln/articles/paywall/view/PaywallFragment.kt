package com.obdaro.android.mln.articles.paywall.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.articles.paywall.logins.BasicAuthLoginFragment

/** Covers the page once the meter is spent; its login lifts it through the host's listener. */
class PaywallFragment : Fragment(R.layout.paywall_fragment) {

    interface PaywallStatusListener {
        fun onPaywallDismissed(fragment: PaywallFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.paywall_login).setOnClickListener {
            view.findViewById<View>(R.id.paywall_message).visibility = View.GONE
            childFragmentManager.beginTransaction()
                .replace(R.id.paywall_login_container, BasicAuthLoginFragment()).commit()
        }
    }

    /** The listener is the fragment whose page holds this overlay. */
    fun dismiss() {
        ((view?.parent as? View)?.findFragment<Fragment>() as? PaywallStatusListener)?.onPaywallDismissed(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = PaywallFragment()
    }
}
