/*
 * Login form for the paywall overlay. The text fields feed a view model, which runs the login and
 * reports whether submit is possible, whether a request is in flight, and the outcome. The model
 * gets an authentication service that takes a username and password: either the session paywall's
 * own basic service, or an adapter over an Auth0 service. An authorized result records a login
 * event and asks the enclosing PaywallFragment to close.
 */
package com.obdaro.android.mln.articles.paywall.logins

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.paywall.view.PaywallFragment
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.paywall.AuthenticationService
import com.obdaro.paywall.AuthenticationService.ProcessType
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.auth.Auth0AuthenticationService
import com.obdaro.paywall.auth.BasicAuthenticationService
import stubs.paywall.Auth0HostedLogin

/** BasicAuthViewModel's name for BasicAuthenticationService.authorize (Kotlin, so it takes named args). */
fun BasicAuthenticationService.authorizeRequest(username: String, password: String): PaywallAuthorization =
    authorize(username, password)

/** Username/password login of the paywall overlay; a successful login lifts the overlay. */
class BasicAuthLoginFragment : Fragment(R.layout.paywall_login_fragment) {
    private val model: BasicAuthViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val session = MLNSession.getExistingInstance(requireContext())
        // Null when the session has no paywall, and model.service is then null too.
        val auth = session.paywall?.authService
        // With Auth0 the login goes through its hosted login, and the subject it gives is authorized.
        model.service = if (auth is Auth0AuthenticationService && auth.type == ProcessType.AUTH0) {
            // Delegates every AuthenticationService member to auth and replaces only authorize,
            // which signs in with the username and authorizes the subject it returns; the password
            // is not used.
            object : BasicAuthenticationService, AuthenticationService by auth {
                override fun authorize(username: String, password: String) =
                    auth.authorizeSubject(Auth0HostedLogin.signIn(username))
            }
        } else auth as? BasicAuthenticationService
        val submit = view.findViewById<View>(R.id.paywall_submit)
        val progress = view.findViewById<View>(R.id.paywall_progress)
        val result = view.findViewById<TextView>(R.id.paywall_result)
        view.findViewById<EditText>(R.id.paywall_username).doAfterTextChanged { model.setUser(it.toString()) }
        view.findViewById<EditText>(R.id.paywall_password).doAfterTextChanged { model.setPassword(it.toString()) }
        submit.setOnClickListener { model.login() }
        // Each observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        model.canSubmit.observe(viewLifecycleOwner) { submit.isEnabled = it }
        model.isRequesting.observe(viewLifecycleOwner) { progress.isVisible = it }
        model.authResult.observe(viewLifecycleOwner) { response ->
            when (response) {
                is BasicAuthViewModel.AuthResponse.Error -> result.text = response.error.message
                is BasicAuthViewModel.AuthResponse.Result -> {
                    result.text = response.auth.message
                    // The event is recorded only for AUTHORIZED, and the overlay closes only when
                    // this fragment sits inside a PaywallFragment.
                    if (response.auth.status == PaywallAuthorization.Status.AUTHORIZED) {
                        session.recordEvent(PaywallEvent(MobileLocalNews.getClock().instant(), PaywallEvent.Status.LOGIN))
                        (parentFragment as? PaywallFragment)?.dismiss()
                    }
                }
            }
        }
    }
}
