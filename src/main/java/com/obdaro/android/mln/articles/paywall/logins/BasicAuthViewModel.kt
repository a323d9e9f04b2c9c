package com.obdaro.android.mln.articles.paywall.logins

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.auth.BasicAuthenticationService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class BasicAuthViewModel : ViewModel() {

    /** To use this service must be configured prior to calling [login] */
    var service: BasicAuthenticationService? = null

    /** Credential type for holding a valid credential */
    data class Credential(val username: String, val password: String)

    /** Represents response from an auth attempt */
    sealed class AuthResponse {
        data class Error(val error: Throwable) : AuthResponse()
        data class Result(val auth: PaywallAuthorization) : AuthResponse()
    }

    // region Username
    private val _username: MutableLiveData<String> = MutableLiveData()

    fun setUser(username: String) {
        this._username.value = username
    }
    // endregion

    // region Password
    private val _password: MutableLiveData<String> = MutableLiveData()

    fun setPassword(password: String) {
        this._password.value = password
    }
    // endregion

    // region can submit
    /** Only build credential if valid. Hide validity logic */
    private val _credential: MediatorLiveData<Credential?> = MediatorLiveData<Credential?>().apply {
        // Starts null so canSubmit is false before any input arrives.
        value = null    // value is always loaded with a valid or invalid result

        // These hold the latest value of each source, so every change is validated against both
        // fields.
        var username: String? = null
        var password: String? = null
        addSource(_username) {
            username = it
            value = validate(username, password)
        }
        addSource(_password) {
            password = it
            value = validate(username, password)
        }
    }

    /** True while a valid credential is available */
    val canSubmit: LiveData<Boolean> = _credential.map { it != null }

    private fun validate(username: String?, password: String?): Credential? =
            when {
                // The username must contain a non-whitespace character, but the password only has
                // to be non-empty. For example, a password of " " passes while a username of " "
                // does not.
                username.isNullOrBlank() -> null
                password.isNullOrEmpty() -> null
                else -> Credential(
                        username = username,
                        password = password
                )
            }
    // endregion

    // region submit/request
    private val _isRequesting: MutableLiveData<Boolean> = MutableLiveData()
    val isRequesting: LiveData<Boolean> = _isRequesting

    private val _authResult: MutableLiveData<AuthResponse> = MutableLiveData()
    val authResult: LiveData<AuthResponse> = _authResult

    fun login() {
        // Without a valid credential no request is made and nothing is published.
        val credential = _credential.value ?: return

        // Throws IllegalStateException when no service is set, before the requesting flag is
        // raised.
        val paywallAuth = checkNotNull(service) { "Unable to attempt login without a login service" }
        _isRequesting.value = true

        Timber.w("Authorizing with creds for user ${credential.username}")
        viewModelScope.launch {
            // Any failure from authorize, including one thrown by the service, is published as an
            // Error instead of propagating.
            val authResult: AuthResponse = try {
                authorize(
                        service = paywallAuth,
                        username = credential.username,
                        password = credential.password
                )
            } catch (error: Throwable) {
                AuthResponse.Error(error = error)
            }

            // An Error or an UNAUTHORIZED result clears the requesting flag here. It is cleared
            // before authResult is published, so observers of authResult already see it false.
            if (authResult is AuthResponse.Error ||
                    (authResult as? AuthResponse.Result)?.auth?.status == PaywallAuthorization.Status.UNAUTHORIZED) {
                _isRequesting.value = false
            }
            _authResult.value = authResult
        }
    }
    // endregion

    // region Suspense helper functions
    private suspend fun authorize(service: BasicAuthenticationService,
                                  username: String,
                                  password: String): AuthResponse.Result =
            withContext(Dispatchers.IO) {
                // authorizeRequest runs on the IO dispatcher, and the result returns to the main
                // thread.
                AuthResponse.Result(
                        service.authorizeRequest(
                                username = username,
                                password = password
                        )
                )
            }
    // endregion
}
