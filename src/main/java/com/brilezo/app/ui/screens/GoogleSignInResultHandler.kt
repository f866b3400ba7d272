/*
 * Turns the Google account picker's activity result into the app's sign-in flow.
 * GoogleSignInResultHandler is a function object that holds the screen's shared state holders.
 * When it is called with a result, it passes them along with that result to
 * handleGoogleSignInResult. That function drops results that are not OK, reads the picked account,
 * clears the error, sets the loading flag and message, and then launches googleLoginFlow in the
 * given scope. The same holders are passed to googleLoginFlow, so its writes reach the UI that
 * owns them.
 */
package com.brilezo.app.ui.screens

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles an ActivityResult. The MutableState holders are shared references, so a write made
 * through them is visible to whatever holds the same state objects.
 */
class GoogleSignInResultHandler(
    val scope: CoroutineScope,
    val context: Context,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val onResult: (UserSession, Boolean) -> Unit,
    val isTimerRunning: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val email: MutableState<String>,
    val password: MutableState<String>,
    val previousStep: MutableState<AuthStep>,
    val otpTimerSeconds: MutableIntState,
    val currentStep: MutableState<AuthStep>,
    val otp: MutableState<String>,
    val isRegistering: MutableState<Boolean>,
) : Function1<ActivityResult, Unit> {

    /**
     * Because the class implements Function1, an instance can be passed wherever an
     * (ActivityResult) -> Unit callback is expected.
     */
    override fun invoke(pickerResult: ActivityResult) {
        // The result goes in as pickerResult. Scope, context and holders are passed as references, so
        // nothing is snapshotted at this point and later reads see current state values.
        handleGoogleSignInResult(
            scope = scope,
            context = context,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            onResult = onResult,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            errorMessage = errorMessage,
            email = email,
            password = password,
            previousStep = previousStep,
            otpTimerSeconds = otpTimerSeconds,
            currentStep = currentStep,
            otp = otp,
            isRegistering = isRegistering,
            pickerResult = pickerResult,
        )
    }
}

/**
 * The Google account picker's answer: a cancelled picker changes nothing; a picked account signs in
 * through googleLoginFlow (login only, so an unknown account is led to the registration OTP).
 */
internal fun handleGoogleSignInResult(
    scope: CoroutineScope,
    context: Context,
    isLoading: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    verifiedEmail: MutableState<String>,
    regUsername: MutableState<String>,
    onResult: (UserSession, Boolean) -> Unit,
    isTimerRunning: MutableState<Boolean>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    previousStep: MutableState<AuthStep>,
    otpTimerSeconds: MutableIntState,
    currentStep: MutableState<AuthStep>,
    otp: MutableState<String>,
    isRegistering: MutableState<Boolean>,
    pickerResult: ActivityResult,
) {
    // Any result code other than RESULT_OK, such as a cancelled picker, returns before any state
    // is written, so the error, loading and step values stay unchanged.
    if (pickerResult.resultCode != Activity.RESULT_OK) return
    // getResult throws ApiException when the sign-in task failed, and the catch takes any other
    // exception as well. The trailing ?: return leaves without a message if the account is null.
    val account = try {
        GoogleSignIn.getSignedInAccountFromIntent(pickerResult.data).getResult(ApiException::class.java)
    } catch (e: Exception) {
        // If the exception carries no message, a fixed Indonesian fallback text is shown instead.
        errorMessage.value = e.message ?: "Login Google gagal."
        return
    } ?: return
    // The error is cleared and loading is raised before launch, so both are already set when the
    // coroutine starts.
    errorMessage.value = ""
    isLoading.value = true
    loadingMessage.value = "Masuk dengan Akun Google..."
    // The login flow runs in the caller's scope, so it lives only as long as that scope does.
    scope.launch {
        // Nullable account fields become empty strings through orEmpty, so an account with no
        // photo sends "" as the avatar. The handler's email, password and isRegistering holders
        // are passed under the names regEmail, regPassword and isRegistrationOtpFlow.
        googleLoginFlow(
            email = account.email.orEmpty(),
            name = account.displayName.orEmpty(),
            googleId = account.id.orEmpty(),
            avatar = account.photoUrl?.toString().orEmpty(),
            idToken = account.idToken.orEmpty(),
            isLoginOnly = true,
            isLoading = isLoading,
            context = context,
            onAuthSuccess = onResult,
            scope = scope,
            regEmail = email,
            regUsername = regUsername,
            regPassword = password,
            isRegistrationOtpFlow = isRegistering,
            verifiedEmail = verifiedEmail,
            loadingMessage = loadingMessage,
            otpCode = otp,
            otpTimerSeconds = otpTimerSeconds,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            previousStep = previousStep,
            currentStep = currentStep,
            errorMessage = errorMessage,
        )
    }
}
