/*
 * Draws a scrollable profile page for a UserSession: a card banner, the avatar and identity, the
 * Riot link status and rank, currency balances, and a paged wishlist of favourite skins. The
 * wishlist lives in one piece of Compose state, favoriteSkinsState. That state is fed from the
 * passed-in user, from SessionManager storage, from a backend refresh and from a silent Riot
 * refresh, and it changes again when a skin is removed. Each source that writes the state also
 * saves the resulting user through SessionManager and hands it to onUserUpdated, so the caller can
 * pass a fresher user back in. Removal updates local storage first and then asks the backend to
 * toggle the same skin.
 */
package com.brilezo.app.ui.screens

import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brilezo.app.R
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.StoreSkin
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.ScreenHeader
import com.brilezo.app.ui.SectionLabel
import com.brilezo.app.util.RiotSilentTokenRefresher
import kotlinx.coroutines.launch

/**
 * Shows one user's profile and keeps the favourite-skin list on screen in step with storage and
 * the backend. All three routes to settings call onOpenSettings: the gear, the link button and the
 * bottom button. onUserUpdated receives each rebuilt user and defaults to doing nothing, so a
 * caller that ignores it still gets a working screen but never sees refreshed data come back
 * through the user parameter.
 */
@Composable
fun ProfileScreen(
    user: UserSession,
    onOpenSettings: () -> Unit,
    onUserUpdated: (UserSession) -> Unit = {}
) {
    // The context is used for SessionManager, image requests, the Riot refresher and toasts.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // One SessionManager is kept across recompositions; it is created again only if this
    // composable leaves and re-enters composition.
    val sessionManager = remember { SessionManager(context) }
    
    // Prefer the user's favourite skins; fall back to the locally stored ones
    val favoriteSkins = remember(user.favoriteSkins, user.id) {
        // Storage is read on every recalculation, even when the user's own list wins; the stored
        // list is used only when user.favoriteSkins is empty.
        val fromSession = sessionManager.getFavoriteSkins(user.id)
        if (user.favoriteSkins.isNotEmpty()) user.favoriteSkins else fromSession
    }
    // This state is keyed on user.id only, so its initial value is taken again only for a
    // different user. Changes to the list for the same id reach this state through the effect
    // below.
    var favoriteSkinsState by remember(user.id) { mutableStateOf(favoriteSkins) }

    // Re-sync favoriteSkinsState when the user's list or id changes
    LaunchedEffect(user.favoriteSkins, user.id) {
        // This makes the same choice as the remembered value above: an empty user list with two
        // skins in storage puts those two skins on screen. The key includes user.favoriteSkins, so
        // a parent that passes back the hydrated user from onUserUpdated restarts this effect with
        // the new list.
        val localSkins = sessionManager.getFavoriteSkins(user.id)
        val chosenSkins = if (user.favoriteSkins.isNotEmpty()) {
            user.favoriteSkins
        } else {
            localSkins
        }
        // The state is written even when the chosen list equals the one already shown.
        favoriteSkinsState = chosenSkins
    }

    // Refresh the user from the backend and from Riot on first composition
    LaunchedEffect(Unit) {
        // Both refreshes need a linked Riot account and a non-empty token; otherwise nothing is
        // fetched and the screen shows only what the user object and storage already hold. The
        // block is keyed on Unit, so it runs once while the screen stays in composition and works
        // with the user captured on that first run.
        if (user.hasRiotLinked && user.token.isNotEmpty()) {
            // 1. Fetch the latest user from the backend
            BrilezoApi.getMe(user.token, true).onSuccess { freshSession ->
                val localSkins = sessionManager.getFavoriteSkins(user.id)
                // An empty backend list never clears the screen by itself; storage is used
                // instead. A backend with no favourites and storage with three skins keeps the
                // three.
                val chosenSkins = if (freshSession.favoriteSkins.isNotEmpty()) {
                    freshSession.favoriteSkins
                } else {
                    localSkins
                }
                favoriteSkinsState = chosenSkins
                // The fresh session is given the chosen list, so storage and the caller receive
                // the same list that is shown.
                val hydratedUser = freshSession.copy(favoriteSkins = chosenSkins)
                sessionManager.saveUser(hydratedUser)
                // The user is saved before onUserUpdated is called, so the caller's new user
                // matches what storage holds.
                onUserUpdated(hydratedUser)
            }

            // 2. Silently refresh the Riot session
            RiotSilentTokenRefresher.refresh(context, user.token) { freshRiotSession ->
                if (freshRiotSession != null) {
                    // Storage is read only when a non-null Riot session arrives. A null result
                    // leaves the state, storage and the caller unchanged.
                    val localSkins = sessionManager.getFavoriteSkins(user.id)
                    // This has three levels of fallback: the Riot session's list, then the list
                    // shown now (the backend step above may have refreshed it), then local
                    // storage. The backend step above skips the middle level.
                    val chosenSkins = when {
                        freshRiotSession.favoriteSkins.isNotEmpty() -> freshRiotSession.favoriteSkins
                        // favoriteSkinsState is read at the moment the callback runs. If the
                        // backend step has already written a list, that list is kept when the Riot
                        // session has none.
                        favoriteSkinsState.isNotEmpty() -> favoriteSkinsState
                        else -> localSkins
                    }
                    favoriteSkinsState = chosenSkins
                    
                    // As in the backend step, one list is written to state, saved and sent to the
                    // caller. The Riot session supplies every other field of the new user.
                    val hydratedUser = freshRiotSession.copy(favoriteSkins = chosenSkins)
                    sessionManager.saveUser(hydratedUser)
                    onUserUpdated(hydratedUser)
                }
            }
        }
    }

    // Initials of the first two words of the name
    val initials = if (user.name.isNotEmpty()) {
        // This splits on single spaces and takes the first letter of at most two words. For
        // example, "neon agent x" gives "NA". Empty pieces from repeated or leading spaces are
        // dropped before the two words are taken.
        user.name.split(" ").filter { it.isNotEmpty() }.take(2).mapNotNull { it.firstOrNull()?.toString() }.joinToString("").uppercase()
    } else {
        "VS"
    }

    // The whole page scrolls vertically, and the header scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Header
        ScreenHeader(
            title = L.headerProfile,
            subtitle = L.headerProfileSub
        ) {
            // Settings gear button
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF080808))
                    .border(1.dp, Color(0xFF262626), RoundedCornerShape(12.dp))
                    .clickable { onOpenSettings() },
                contentAlignment = Alignment.Center
            ) {
                // The whole 40dp box around the gear is clickable, not only the icon.
                Icon(
                    Icons.Outlined.Settings,
                    contentDescription = "Settings",
                    modifier = Modifier.size(22.dp),
                    tint = C.soft
                )
            }
        }

        // The padding is split over three modifiers; together they give 22dp at the sides, 16dp
        // above and 32dp below.
        Column(
            modifier = Modifier
                .padding(horizontal = 22.dp)
                .padding(top = 16.dp)
                .padding(bottom = 32.dp)
        ) {
            // Equipped player card banner
            if (user.cardUrl.isNotEmpty()) {
                // The banner and its trailing spacer both sit inside this check. With an empty
                // cardUrl, the identity row starts right below the padding with no extra gap.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(130.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .border(1.dp, Color(0xFF2E2E2E), RoundedCornerShape(18.dp))
                ) {
                    // Player card image
                    val imageRequest = ImageRequest.Builder(context)
                        .data(user.cardUrl)
                        .crossfade(true)
                        .build()

                    coil.compose.AsyncImage(
                        model = imageRequest,
                        contentDescription = "Equipped Player Card",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )

                    // Overlay gradient mask over card banner
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color(0xCC080808),
                                        Color(0xFF0A0A0A)
                                    )
                                )
                            )
                    )

                    // Tag on card
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The chip sits bottom-right, over the darkest end of the gradient.
                        Chip(text = "EQUIPPED PLAYER CARD", textColor = Color.White, borderColor = Color.White.copy(alpha = 0.3f))
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            // Avatar & Identity
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // User Profile Icon (Loads directly from URL)
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF0E0E0E))
                        .border(2.dp, C.Paper, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A non-empty avatar URL wins; the initials appear only when there is no
                    // avatar URL.
                    if (user.avatar.isNotEmpty()) {
                        val imageRequest = ImageRequest.Builder(context)
                            .data(user.avatar)
                            .crossfade(true)
                            .build()
                            
                        coil.compose.AsyncImage(
                            model = imageRequest,
                            contentDescription = user.name,
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // initials can be empty even for a non-empty name. A name made only of
                        // spaces leaves no words after filtering, so "VS" is used here as well.
                        Text(
                            initials.ifEmpty { "VS" },
                            color = C.Paper,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Column {
                    // An empty name shows "BrileZo Agent"; the same emptiness check decides the
                    // initials above.
                    Text(
                        text = user.name.ifEmpty { "BrileZo Agent" },
                        color = C.Paper,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.5).sp
                    )
                    Spacer(Modifier.height(4.dp))
                    // Only the username has a fallback. An empty email still prints the separator,
                    // which with an empty username gives "@agent • ".
                    MonoText(
                        text = "@${user.username.ifEmpty { "agent" }} • ${user.email}",
                        color = Color(0xFFA0A0A0),
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(6.dp))
                    Row(
                        modifier = Modifier
                            .border(1.dp, Color(0xFF2E2E2E), RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp)
                    ) {
                        Icon(Icons.Outlined.Language, null, Modifier.size(13.dp), Color(0xFFA8A8A8))
                        // The region line is shown whether or not Riot is linked, using riotShard
                        // as it stands.
                        MonoText("${user.riotShard} Region", color = Color(0xFFA8A8A8), fontSize = 11.sp)
                    }
                }
            }

            // Riot Account Level
            if (user.hasRiotLinked) {
                Spacer(Modifier.height(20.dp))
                // The level row and its bar appear only for linked accounts, along with the spacer
                // above them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    MonoText("Level ${user.accountLevel}")
                    MonoText(
                        text = L.verifiedInGame,
                        color = C.soft
                    )
                }
                Spacer(Modifier.height(8.dp))
                // Bar
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Color(0xFF1A1A1A))
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.65f)
                            .fillMaxHeight()
                            .background(C.Paper)
                    )
                }
            }

            // Linked Ranked Profile (if logged in)
            Spacer(Modifier.height(20.dp))
            
            // Linked users get their Riot ID and rank card; other users get a prompt whose button
            // opens settings.
            if (user.hasRiotLinked) {
                Panel(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Player's rank icon loaded from its URL
                        Box(
                            modifier = Modifier
                                .size(56.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(Color(0xFF141416))
                                .border(1.dp, Color(0xFF2E2E32), RoundedCornerShape(14.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // A non-empty rank icon URL is loaded at 46dp inside the 56dp box.
                            // Without one, the Riot logo stands in, tinted red.
                            val isActualImg = user.riotRankIcon.isNotEmpty()
                            if (isActualImg) {
                                coil.compose.AsyncImage(
                                    model = ImageRequest.Builder(context).data(user.riotRankIcon).crossfade(true).build(),
                                    contentDescription = user.riotRankTier,
                                    modifier = Modifier.size(46.dp),
                                    contentScale = ContentScale.Fit
                                )
                            } else {
                                // Fallback icon when no rank icon URL is set
                                Icon(
                                    painterResource(R.drawable.ic_riot_games),
                                    contentDescription = "Riot Games",
                                    modifier = Modifier.size(24.dp),
                                    tint = C.red
                                )
                            }
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            MonoText(
                                text = L.riotIdLinked,
                                color = Color(0xFF888888),
                                fontSize = 10.sp,
                                letterSpacing = 1.4.sp
                            )
                            Spacer(Modifier.height(4.dp))
                            // The Riot ID is built as gameName#tagLine with no check on either
                            // part, so empty parts show as a bare "#".
                            Text(
                                text = "${user.riotGameName}#${user.riotTagLine}",
                                color = C.Paper,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(3.dp))
                            // Tier and RR are printed as given, so tier "Gold 2" with 45 RR gives
                            // "Gold 2 (45 RR)".
                            MonoText(
                                text = "${user.riotRankTier} (${user.riotRr} RR)",
                                color = C.Green,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        // An empty peak rank falls back to the current tier: peak "" with tier
                        // "Gold 2" gives "Peak: Gold 2".
                        Chip(
                            text = "Peak: ${user.riotPeakRank.takeIf { it.isNotEmpty() } ?: user.riotRankTier}",
                            textColor = C.gold,
                            borderColor = C.gold.copy(alpha = 0.4f)
                        )
                    }
                }
            } else {
                Panel(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.fillMaxWidth().padding(18.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Color(0xFF1C1316))
                                    .border(1.dp, C.red.copy(alpha = 0.5f), RoundedCornerShape(10.dp)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painterResource(R.drawable.ic_riot_games),
                                    contentDescription = "Riot Games",
                                    modifier = Modifier.size(22.dp),
                                    tint = C.red
                                )
                            }
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = L.riotNotLinked,
                                    color = C.Paper,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(Modifier.height(3.dp))
                                Text(
                                    text = L.emptyShopDesc,
                                    color = Color(0xFF888888),
                                    fontSize = 12.sp,
                                    lineHeight = 17.sp
                                )
                            }
                        }
                        Spacer(Modifier.height(14.dp))
                        // Linking is not done here; the button only calls onOpenSettings.
                        Button(
                            onClick = onOpenSettings,
                            modifier = Modifier.fillMaxWidth().height(44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = C.red,
                                contentColor = Color.White
                            )
                        ) {
                            Text("Link Riot ID")
                        }
                    }
                }
            }

            // In-Game Wallet
            Spacer(Modifier.height(20.dp))
            SectionLabel(L.inGameWallet)
            // Each balance has weight 1, so the three panels share the row equally. Amounts are
            // grouped with String.format("%,d"), whose separator comes from the default locale,
            // and any comma is then replaced with a dot. Under an English locale, 1234567 becomes
            // 1.234.567. Under a locale with a different separator, the replace finds no comma and
            // leaves the amount as formatted.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // VP
                Balance(
                    iconRes = R.drawable.ic_vp,
                    value = String.format("%,d", user.vp).replace(',', '.'),
                    label = L.vp,
                    modifier = Modifier.weight(1f)
                )
                // RP
                Balance(
                    iconRes = R.drawable.ic_rad,
                    value = String.format("%,d", user.radianite).replace(',', '.'),
                    label = L.rad,
                    modifier = Modifier.weight(1f)
                )
                // KC
                Balance(
                    iconRes = R.drawable.ic_kc,
                    value = String.format("%,d", user.kingdomCredits).replace(',', '.'),
                    label = L.kc,
                    modifier = Modifier.weight(1f)
                )
            }

            // Wishlist / Favorite Skins
            Spacer(Modifier.height(24.dp))

            // Skins are cut into pages of five, recomputed only when the list changes. For
            // example, 12 skins give pages of 5, 5 and 2.
            val skinsPages = remember(favoriteSkinsState) { favoriteSkinsState.chunked(5) }
            // The pager needs at least one page, so an empty list still yields a count of 1. The
            // pager itself is shown only when the list is non-empty.
            val totalPages = skinsPages.size.coerceAtLeast(1)
            // pagerState survives recomposition, and its page count is supplied through the lambda
            // rather than fixed as a number.
            val pagerState = rememberPagerState(pageCount = { totalPages })

            // Ensure pagerState is always within bounds if skins are removed
            LaunchedEffect(skinsPages.size) {
                // Keeps the current page valid after a removal shrinks the page count. With 6
                // skins on page index 1, removing one leaves 5 skins on one page; since 1 >= 1,
                // the pager moves to index 0. The isNotEmpty check stops a scroll to index -1 when
                // the list becomes empty.
                if (pagerState.currentPage >= skinsPages.size && skinsPages.isNotEmpty()) {
                    pagerState.scrollToPage(skinsPages.size - 1)
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                MonoText(
                    text = "SKIN FAVORIT (WISHLIST)",
                    color = Color(0xFF6A6A6A),
                    fontSize = 11.sp,
                    letterSpacing = 1.8.sp
                )
                // The page counter appears only with more than one page and shows a 1-based index,
                // so index 1 of 3 reads "HAL 2 / 3".
                if (skinsPages.size > 1) {
                    Chip(
                        text = "HAL ${pagerState.currentPage + 1} / ${skinsPages.size}",
                        textColor = C.red,
                        borderColor = C.red.copy(alpha = 0.4f)
                    )
                }
            }

            // This reads the same state that skinsPages is cut from, so the empty check and the
            // pages agree.
            val listOfSkins = favoriteSkinsState
            if (listOfSkins.isNotEmpty()) {
                // animateContentSize eases the height change when a page has fewer items or the
                // list shrinks.
                Column(modifier = Modifier.fillMaxWidth().animateContentSize()) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) { pageIndex ->
                        val pageSkins = skinsPages.getOrNull(pageIndex) ?: emptyList()
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // A skin counts as in today's store if any offer has the same id or
                            // the same name ignoring case. An offer named "prime vandal" matches a
                            // skin named "Prime Vandal" even when the ids differ.
                            pageSkins.forEach { skin ->
                                val isAvailableToday = user.storefrontOffers.any { offer ->
                                    offer.id == skin.id || offer.name.equals(skin.name, ignoreCase = true)
                                }
                                // Removal runs in this order: toggle in storage, reread storage
                                // into state, save a copy of user with that list, tell the caller,
                                // start the backend sync, then show a toast. The list is reread
                                // rather than edited in place, so the screen shows whatever
                                // storage holds after the toggle. The copy is based on the user
                                // passed into this composition.
                                FavoriteSkinItem(
                                    skin = skin,
                                    isAvailableToday = isAvailableToday,
                                    onRemove = {
                                        sessionManager.toggleFavoriteSkin(skin, user.id)
                                        val updatedFav = sessionManager.getFavoriteSkins(user.id)
                                        favoriteSkinsState = updatedFav
                                        
                                        val updatedUser = user.copy(favoriteSkins = updatedFav)
                                        sessionManager.saveUser(updatedUser)
                                        onUserUpdated(updatedUser)
                                        
                                        if (user.token.isNotEmpty()) {
                                            // The sync runs in the screen's remembered scope, so
                                            // it is cancelled if the screen leaves composition
                                            // before it finishes. By then the local removal has
                                            // already happened and is not undone.
                                            coroutineScope.launch {
                                                syncRemovedSkin(user, skin)
                                            }
                                        }
                                        Toast.makeText(context, "${skin.name} dihapus dari favorit.", Toast.LENGTH_SHORT).show()
                                    }
                                )
                            }
                        }
                    }

                    // The navigation row appears only with more than one page.
                    if (skinsPages.size > 1) {
                        Spacer(Modifier.height(14.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The button is disabled on the first page, and onClick checks the
                            // page again before scrolling back.
                            IconButton(
                                onClick = {
                                    if (pagerState.currentPage > 0) {
                                        coroutineScope.launch {
                                            // scrollToPage jumps without animation, while swiping
                                            // the pager by hand still animates.
                                            pagerState.scrollToPage(pagerState.currentPage - 1)
                                        }
                                    }
                                },
                                modifier = Modifier.size(32.dp),
                                enabled = pagerState.currentPage > 0
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.ChevronLeft,
                                    contentDescription = "Halaman Sebelumnya",
                                    modifier = Modifier.size(20.dp),
                                    tint = if (pagerState.currentPage > 0) Color.White else Color(0xFF333333)
                                )
                            }

                            Spacer(modifier = Modifier.width(8.dp))

                            Row(
                                modifier = Modifier.padding(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(7.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // There is one dot per page; the current dot is larger and red,
                                // and tapping any dot jumps to its page.
                                repeat(skinsPages.size) { iteration ->
                                    val isSelected = pagerState.currentPage == iteration
                                    Box(
                                        modifier = Modifier
                                            .size(if (isSelected) 8.dp else 6.dp)
                                            .clip(CircleShape)
                                            .background(if (isSelected) C.red else Color(0xFF404040))
                                            .clickable {
                                                coroutineScope.launch {
                                                    pagerState.scrollToPage(iteration)
                                                }
                                            }
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.width(8.dp))

                            // This mirrors the back button: it is disabled on the last page, whose
                            // index is skinsPages.size - 1.
                            IconButton(
                                onClick = {
                                    if (pagerState.currentPage < skinsPages.size - 1) {
                                        coroutineScope.launch {
                                            pagerState.scrollToPage(pagerState.currentPage + 1)
                                        }
                                    }
                                },
                                modifier = Modifier.size(32.dp),
                                enabled = pagerState.currentPage < skinsPages.size - 1
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.ChevronRight,
                                    contentDescription = "Halaman Berikutnya",
                                    modifier = Modifier.size(20.dp),
                                    tint = if (pagerState.currentPage < skinsPages.size - 1) Color.White else Color(0xFF333333)
                                )
                            }
                        }
                    }
                }
            } else {
                // Empty Wishlist
                Panel(Modifier.fillMaxWidth(), 14.dp) {
                    // The empty-wishlist panel replaces both the pager and its navigation.
                    Column(
                        modifier = Modifier
                            .padding(40.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            Icons.Outlined.Favorite,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = Color(0xFF34343D)
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = "Belum ada skin favorit.",
                            color = Color(0xFFA5A5AA),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "Sentuh ikon hati di ekstensi atau katalog skin.",
                            color = Color.Gray,
                            fontSize = 11.sp
                        )
                    }
                }
            }

            // Settings Action
            Spacer(Modifier.height(24.dp))
            // This is a third way to open settings, alongside the gear and the link button.
            Button(
                onClick = onOpenSettings,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF141414),
                    contentColor = C.Paper
                ),
                border = BorderStroke(1.dp, Color(0xFF2A2A2A))
            ) {
                Text("Pengaturan")
            }
        }
    }
}

/**
 * Draws one wishlist row: the skin image or a star placeholder, the name with an in-store badge,
 * the VP price and weapon, a store-chance line, and a star button that calls onRemove. The caller
 * works out isAvailableToday, which turns the image border green and shows the badge. The row
 * keeps no state of its own.
 */
@Composable
internal fun FavoriteSkinItem(
    skin: StoreSkin,
    isAvailableToday: Boolean,
    onRemove: () -> Unit
) {
    // The Panel receives 14dp of padding, and the Row adds another 14dp inside it.
    Panel(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Skin icon visual
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF141416))
                    .border(1.dp, if (isAvailableToday) C.green.copy(alpha = 0.6f) else Color(0xFF2E2E32), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                // An empty icon URL shows a gold star. Otherwise the URL string goes to AsyncImage
                // directly, without the crossfade request used for the screen's other images.
                if (skin.icon.isNotEmpty()) {
                    AsyncImage(
                        model = skin.icon,
                        contentDescription = skin.name,
                        modifier = Modifier.fillMaxSize().padding(6.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Icon(Icons.Filled.Star, null, Modifier.size(26.dp), C.gold)
                }
            }

            // Skin details
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name is cut to one line and takes the leftover width, so the badge keeps
                    // its place next to long names.
                    Text(
                        skin.name,
                        fontSize = 14.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                        color = C.paper,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )
                    if (isAvailableToday) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(5.dp))
                                .background(Color(0x3322C55E))
                                .border(1.dp, C.green, RoundedCornerShape(5.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                "TERSEDIA DI STORE!",
                                fontSize = 9.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                                color = Color(0xFF4ADE80)
                            )
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This uses the same grouping as the wallet: a cost of 1775 becomes "1.775 VP"
                    // under an English locale.
                    MonoText("${"%,d".format(skin.cost).replace(',', '.')} VP", size = 11.sp, weight = androidx.compose.ui.text.font.FontWeight.SemiBold, color = C.paper)
                    MonoText("•", size = 10.sp, color = Color(0xFF555555))
                    // An empty weapon shows "SKIN" after uppercasing.
                    MonoText(skin.weapon.ifEmpty { "Skin" }.uppercase(), size = 10.sp, color = Color(0xFF888888))
                }
                
                Spacer(Modifier.height(5.dp))
                
                // Store chance info
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Outlined.Info, null, Modifier.size(12.dp), Color(0xFF888888))
                    // The chance text is a constant, the same for every skin.
                    MonoText("Peluang toko: ~0.9% / hari (~6.1% / minggu)", size = 10.sp, color = Color(0xFFA0A0A0))
                }
            }

            // Remove Button
            IconButton(
                onClick = onRemove,
                modifier = Modifier.size(32.dp)
            ) {
                // Tapping the star calls onRemove straight away, with no confirmation step.
                Icon(Icons.Filled.Star, contentDescription = "Remove Favorite", tint = C.gold, modifier = Modifier.size(18.dp))
            }
        }
    }
}

// Panel with a currency icon, its amount and a caption below.
@Composable
internal fun Balance(iconRes: Int, value: String, label: String, modifier: Modifier) = Panel(modifier, 16.dp) {
    // The content is centred horizontally: icon, then amount, then caption.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caption also serves as the image's content description.
        Image(painterResource(iconRes), label, Modifier.size(24.dp))
        Spacer(Modifier.height(8.dp))
        MonoText(value, color = C.paper, sizeSp = 15.sp, weight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        // Modifier, colour and size are passed by position here, unlike the named arguments on the
        // amount above.
        MonoText(label, Modifier.padding(horizontal = 4.dp), Color(0xFF888888), 10.sp)
    }
}

/**
 * Tells the backend that a favourite was removed on this device, so the wishlist there matches
 * the local one. The backend call toggles, and the skin is still listed there, so it is removed.
 */
internal suspend fun syncRemovedSkin(user: UserSession, skin: StoreSkin): Result<Boolean> =
    BrilezoApi.toggleFavoriteSkin(user.token, skin)
