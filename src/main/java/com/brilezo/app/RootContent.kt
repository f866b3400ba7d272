package com.brilezo.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.AppRoot
import com.brilezo.app.ui.ThanksScreen
import com.brilezo.app.ui.WelcomeScreen
import com.brilezo.app.ui.screens.AuthScreen

/** The app's top-level places: Welcome → Auth → Thanks → Main. */
enum class AppDestination { WELCOME, AUTH, THANKS, MAIN }

// Whether the account that reached THANKS was just created. Held outside RootContent because each
// destination is composed anew.
private val joinedState = mutableStateOf(false)

/**
 * Shows the destination in [destinationState] (or [destination], the one an animation shows). A
 * sign-in saves the session and goes through Thanks to the main tabs; logging out clears the
 * saved session and returns to Welcome.
 * [isAuthLoading] is the sign-in screen's busy flag; [openRiotReauthRequested] opens the Riot
 * re-auth modal once the main tabs show.
 */
@Composable
fun RootContent(
    context: Context,
    destinationState: MutableState<AppDestination>,
    savedUserState: MutableState<UserSession?>,
    isAuthLoading: MutableState<Boolean>,
    openRiotReauthRequested: MutableState<Boolean>,
    destination: AppDestination = destinationState.value,
) {
    val sessionManager = remember { SessionManager(context) }
    when (destination) {
        AppDestination.WELCOME -> WelcomeScreen(onStart = { destinationState.value = AppDestination.AUTH })
        AppDestination.AUTH -> AuthScreen(
            onAuthSuccess = { session, joined ->
                sessionManager.saveUser(session)
                savedUserState.value = session
                joinedState.value = joined
                destinationState.value = AppDestination.THANKS
            },
            onBack = { destinationState.value = AppDestination.WELCOME },
            isLoading = isAuthLoading,
        )
        AppDestination.THANKS -> ThanksScreen(
            onFinished = { destinationState.value = AppDestination.MAIN },
            joined = joinedState.value,
        )
        AppDestination.MAIN -> savedUserState.value?.let { user ->
            AppRoot(
                currentUser = user,
                onLogout = {
                    sessionManager.clear()
                    savedUserState.value = null
                    destinationState.value = AppDestination.WELCOME
                },
                onUserUpdated = { savedUserState.value = it },
                initialOpenReauth = openRiotReauthRequested.value,
                onReauthHandled = { openRiotReauthRequested.value = false },
            )
        }
    }
}
