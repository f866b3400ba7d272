/*
 * Hosts the signed-in UI. AppRoot keeps the selected tab, a settings flag and a re-auth modal
 * flag, and shows either the settings screen or an animated tab screen, with BottomNav below. On
 * mount, and on tab changes at most once per 15 seconds, it refetches the user and may run the
 * silent token refresher. Each result gets its favorite skins merged in, is written through
 * SessionManager and is then reported via onUserUpdated, so the caller has to pass the new session
 * back in as currentUser. Tab fixes the bar order and each tab's icon and label.
 */
package com.brilezo.app.ui

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.material.icons.outlined.Newspaper
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.screens.InventoryScreen
import com.brilezo.app.ui.screens.MatchesScreen
import com.brilezo.app.ui.screens.NewsScreen
import com.brilezo.app.ui.screens.ProfileScreen
import com.brilezo.app.ui.screens.RankScreen
import com.brilezo.app.ui.screens.SettingsScreen
import com.brilezo.app.ui.screens.ShopScreen
import com.brilezo.app.util.RiotSilentTokenRefresher

/**
 * AppRoot — tabbed content with a bottom navigation bar, a settings overlay
 * and the Riot re-auth modal.
 */
@Composable
fun AppRoot(
    currentUser: UserSession,
    onLogout: () -> Unit,
    onUserUpdated: (UserSession) -> Unit,
    initialOpenReauth: Boolean = false,
    onReauthHandled: () -> Unit = {}
) {
    // tab and settings survive configuration changes through rememberSaveable, and Tab as an enum
    // can be saved without a custom saver; the modal flag uses plain remember, so recreating the
    // composition closes the modal.
    var tab by rememberSaveable { mutableStateOf(Tab.News) }
    var settings by rememberSaveable { mutableStateOf(false) }
    var showRiotReauthModal by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // remember keeps one SessionManager for this composition instead of building a new one on
    // every recomposition.
    val manager = remember { SessionManager(context) }

    // Keyed on initialOpenReauth, so this reruns whenever the flag changes. When it is true, it
    // opens the modal and then reports through onReauthHandled; a later change back to false
    // reruns the effect, which then does nothing.
    LaunchedEffect(initialOpenReauth) {
        if (initialOpenReauth) {
            showRiotReauthModal = true
            onReauthHandled()
        }
    }

    // Initial fetch and Riot token refresh on mount
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry into composition, using the currentUser
        // captured at that moment; later session updates do not restart it. An empty token skips
        // both the fetch and the refresh.
        if (currentUser.token.isNotEmpty()) {
            // Only the success branch is handled, so a failed fetch leaves the current session and
            // the stored session untouched.
            BrilezoApi.getMe(currentUser.token, true).onSuccess { freshUser ->
                val favSkins = manager.getFavoriteSkins(currentUser.id)
                // Favorites from the server win when non-empty; otherwise the list stored locally
                // for this user id is kept. Example: server [] and local [a, b] gives a session
                // with [a, b].
                val resolvedSession = freshUser.copy(
                    favoriteSkins = if (freshUser.favoriteSkins.isNotEmpty()) freshUser.favoriteSkins else favSkins
                )
                // The session is saved before the parent is notified, so the stored session
                // matches what the parent receives.
                manager.saveUser(resolvedSession)
                onUserUpdated(resolvedSession)
            }

            // Silent Riot token refresh in the background
            if (currentUser.hasRiotLinked) {
                // A null result from the refresher means nothing was refreshed and the session
                // stays as it is.
                RiotSilentTokenRefresher.refresh(context, currentUser.token) { refreshed ->
                    if (refreshed != null) {
                        val favSkins = manager.getFavoriteSkins(currentUser.id)
                        // Three-level fallback: the refreshed list, then the list in the captured
                        // currentUser, then the local store. Example: refreshed [] and currentUser
                        // [x] gives [x], and the local list is ignored.
                        val keptFavorites = if (refreshed.favoriteSkins.isNotEmpty()) refreshed.favoriteSkins else
                            if (currentUser.favoriteSkins.isNotEmpty()) currentUser.favoriteSkins else favSkins
                        val refreshedSession = refreshed.copy(favoriteSkins = keptFavorites)
                        manager.saveUser(refreshedSession)
                        onUserUpdated(refreshedSession)
                    }
                }
            }
        }
    }

    // Plain remember, so this resets to 0 when AppRoot leaves composition; 0 makes the first
    // cooldown check pass, and at mount this sync therefore runs alongside the Unit effect above.
    var lastTabSyncTime by remember { mutableLongStateOf(0L) }

    // Tab sync (15s cooldown, conditional Riot refresh)
    LaunchedEffect(tab) {
        // This effect restarts on every change of tab, including the first composition with the
        // initial tab.
        val now = System.currentTimeMillis()
        // The comparison is strictly greater. Example: after a sync at 10000 ms, a switch at 20000
        // is skipped (10000 elapsed), one at exactly 25000 is also skipped, and one at 25001 runs.
        if (now - lastTabSyncTime > 15000L) {
            // The timestamp only advances for users who pass this check, so users with an empty
            // token or no linked account never start the cooldown and never sync here.
            if (currentUser.token.isNotEmpty() && currentUser.hasRiotLinked) {
                // The stamp is set before any network work, so tab switches made while this sync
                // is running still count against the cooldown.
                lastTabSyncTime = now

                // 1. Sync profile
                BrilezoApi.getMe(currentUser.token, true).onSuccess { freshUser ->
                    val favSkins = manager.getFavoriteSkins(currentUser.id)
                    val resolvedSession = freshUser.copy(
                        favoriteSkins = if (freshUser.favoriteSkins.isNotEmpty()) freshUser.favoriteSkins else favSkins
                    )
                    manager.saveUser(resolvedSession)
                    onUserUpdated(resolvedSession)
                }

                // 2. Silent Riot token refresh, only on the Shop and Profile tabs
                if (tab == Tab.Shop || tab == Tab.Profile) {
                    RiotSilentTokenRefresher.refresh(context, currentUser.token) { refreshed ->
                        if (refreshed != null) {
                            val favSkins = manager.getFavoriteSkins(currentUser.id)
                            val keptFavorites = if (refreshed.favoriteSkins.isNotEmpty()) refreshed.favoriteSkins else
                                if (currentUser.favoriteSkins.isNotEmpty()) currentUser.favoriteSkins else favSkins
                            val refreshedSession = refreshed.copy(favoriteSkins = keptFavorites)
                            manager.saveUser(refreshedSession)
                            onUserUpdated(refreshedSession)
                        }
                    }
                }
            }
        }
    }


    // Back button closes the settings overlay
    BackHandler(enabled = settings) {
        // Back only closes settings; while settings is false the handler is disabled and back
        // falls through to the default handling.
        settings = false
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(C.ink)
            .statusBarsPadding()
    ) {
        // weight(1f) gives the content all the height left over after BottomNav is measured.
        Box(Modifier.weight(1f)) {
            // Settings replaces the tab content but leaves tab unchanged, so closing it returns to
            // the same tab.
            if (settings) {
                SettingsScreen(
                    currentUser,
                    { settings = false },
                    onLogout,
                    onUserUpdated
                )
            } else {
                // Direction comes from ordinal order. Example: News (0) to Rank (4) enters from
                // the right at 35% of the width, which is 350 px on a 1000 px screen, while the
                // old screen leaves to the left. The exit fade (180 ms) ends before the enter fade
                // (260 ms) and the slide (300 ms).
                AnimatedContent(
                    targetState = tab,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = {
                        // Horizontal slide-and-fade transition for tab switching
                        if (targetState.ordinal > initialState.ordinal) {
                            // Moving to next tab: slide in from right, slide out to left
                            (slideInHorizontally(
                                animationSpec = tween(300, easing = FastOutSlowInEasing),
                                initialOffsetX = { fullWidth -> (fullWidth * 0.35f).toInt() }
                            ) + fadeIn(animationSpec = tween(260))) togetherWith
                            (slideOutHorizontally(
                                animationSpec = tween(260, easing = FastOutSlowInEasing),
                                targetOffsetX = { fullWidth -> -(fullWidth * 0.35f).toInt() }
                            ) + fadeOut(animationSpec = tween(180)))
                        } else {
                            // Moving to previous tab: slide in from left, slide out to right
                            (slideInHorizontally(
                                animationSpec = tween(300, easing = FastOutSlowInEasing),
                                initialOffsetX = { fullWidth -> -(fullWidth * 0.35f).toInt() }
                            ) + fadeIn(animationSpec = tween(260))) togetherWith
                            (slideOutHorizontally(
                                animationSpec = tween(260, easing = FastOutSlowInEasing),
                                targetOffsetX = { fullWidth -> (fullWidth * 0.35f).toInt() }
                            ) + fadeOut(animationSpec = tween(180)))
                        }
                    },
                    label = "TabSwitchTransition"
                ) { selectedTab ->
                    when (selectedTab) {
                        // Every screen gets a callback that opens settings; only News and Rank are
                        // not given onUserUpdated.
                        Tab.News     -> NewsScreen(currentUser, { settings = true })
                        Tab.Shop     -> ShopScreen(currentUser, { settings = true }, onUserUpdated)
                        Tab.Matches  -> MatchesScreen(currentUser, { settings = true }, onUserUpdated)
                        Tab.Inventory -> InventoryScreen(currentUser, { settings = true }, onUserUpdated)
                        Tab.Rank     -> RankScreen(currentUser, { settings = true })
                        Tab.Profile  -> ProfileScreen(currentUser, { settings = true }, onUserUpdated)
                    }
                }
            }
        }
        // Picking any tab also closes settings. Picking the tab that is already selected leaves
        // tab unchanged, so the sync effect does not rerun.
        BottomNav(currentTab = tab, onTabSelected = { tab = it; settings = false })
    }

    // Riot Re-auth Modal Overlay
    if (showRiotReauthModal) {
        // The arguments are the token, a dismiss callback and a success callback. On success the
        // modal closes first, then the session goes through the same favorites fallback and
        // save-then-notify order as the other paths.
        RiotAuthModal(
            currentUser.token,
            { showRiotReauthModal = false },
            { updatedSession ->
                showRiotReauthModal = false
                // This lookup uses the returned session's id, while the other paths use
                // currentUser.id.
                val favSkins = manager.getFavoriteSkins(updatedSession.id)
                val keptFavorites = if (updatedSession.favoriteSkins.isNotEmpty()) updatedSession.favoriteSkins else
                    if (currentUser.favoriteSkins.isNotEmpty()) currentUser.favoriteSkins else favSkins
                val finalSession = updatedSession.copy(favoriteSkins = keptFavorites)
                manager.saveUser(finalSession)
                onUserUpdated(finalSession)
                // The toast is shown only after the session has been saved and reported.
                Toast.makeText(context, "Sesi Riot Games berhasil diperbarui!", Toast.LENGTH_SHORT).show()
            }
        )
    }
}

/**
 * Draws one equal-width item per Tab in declaration order; the selected item gets its own tint and
 * a visible underline, and both colors animate on change.
 */
@Composable
private fun BottomNav(currentTab: Tab, onTabSelected: (Tab) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(C.ink)
    ) {
        HorizontalDivider(color = Color(0x1C, 0x1C, 0x1C))
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(72.dp)
        ) {
            // values() follows declaration order. Adding an entry adds a bar item, and it must
            // also be covered by the label getter's when expression and the when in AppRoot.
            Tab.values().forEach { t ->
                val selected = t == currentTab
                // The animated color states are tracked by call position within this loop, which
                // stays stable because the set and order of entries are fixed.
                val tint by animateColorAsState(
                    targetValue = if (selected) C.paper else C.dim,
                    label = "TabTint"
                )
                // Fades the indicator between paper and transparent.
                val indicatorColor by animateColorAsState(
                    targetValue = if (selected) C.paper else androidx.compose.ui.graphics.Color.Transparent,
                    label = "TabIndicator"
                )
                // One interaction source is remembered per item; with indication set to null, taps
                // show no ripple or highlight.
                val interactionSource = remember { MutableInteractionSource() }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { onTabSelected(t) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Underline indicator above the icon
                    Box(
                        Modifier
                            .width(22.dp)
                            .height(2.dp)
                            .background(indicatorColor)
                    )
                    // The underline sits above the icon, then 14 dp of space, the 22 dp icon, 6 dp
                    // of space and the label, all top-aligned within the 72 dp row.
                    Spacer(Modifier.height(14.dp))
                    Icon(
                        imageVector = t.icon,
                        contentDescription = t.label,
                        modifier = Modifier.size(22.dp),
                        tint = tint
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = t.label,
                        color = tint,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/** The bottom bar's tabs, in bar order; the label follows the app's language. */
enum class Tab(val icon: ImageVector) {
    /**
     * Declaration order is both the bar order and the ordinal that sets the slide direction in
     * AppRoot.
     */
    News(Icons.Outlined.Newspaper),
    Shop(Icons.Outlined.Storefront),
    Matches(Icons.Outlined.SportsEsports),
    Inventory(Icons.Outlined.Inventory2),
    Rank(Icons.Outlined.Leaderboard),
    Profile(Icons.Outlined.Person);

    /**
     * label is a getter, so it is read again on every access rather than fixed when the entry is
     * created.
     */
    val label: String
        get() = when (this) {
            News -> L.headerNews
            Shop -> L.headerShop
            Matches -> L.headerMatches
            Inventory -> L.headerInventory
            Rank -> L.headerRank
            Profile -> L.headerProfile
        }
}
