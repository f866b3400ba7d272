/*
 * Renders the shop tab for a signed-in user: a header with a settings button, then either an empty
 * state when no Riot account is linked or four sub-tabs showing daily skin offers, bundles, a
 * night market panel and accessories. On entry the screen first fetches the user from BrilezoApi
 * and then runs a silent token refresh. After each step it merges the wishlist, saves the result
 * through SessionManager and hands it upward through onUserUpdated. Two countdowns built from the
 * session's remaining-second fields tick once a second and are formatted into clock strings for
 * the daily shop and accessory headers. The child composables only read the UserSession they are
 * given, so the caller must feed each saved session back in before the screen shows the change.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brilezo.app.data.BundleItem
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.StoreAccessory
import com.brilezo.app.data.StoreBundle
import com.brilezo.app.data.StoreSkin
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.L
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.Price
import com.brilezo.app.ui.ScreenHeader
import com.brilezo.app.ui.SkinImage
import com.brilezo.app.ui.UnlinkedRiotEmptyState
import com.brilezo.app.util.RiotSilentTokenRefresher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
fun ShopScreen(
    user: UserSession,
    onOpenSettings: () -> Unit,
    onUserUpdated: (UserSession) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // SessionManager is built once while this screen stays in composition and is shared by both
    // refresh steps in the effect below.
    val sessionManager = remember { SessionManager(context) }

    // Keyed on Unit, so this runs once each time ShopScreen enters composition, not when user
    // changes. The user and token it reads are the values captured at that moment. Both steps are
    // skipped when no Riot account is linked or the token is empty.
    LaunchedEffect(Unit) {
        if (user.hasRiotLinked && user.token.isNotEmpty()) {
            val result = BrilezoApi.getMe(user.token, true)
            // A failed getMe result is ignored, and the silent refresh below still runs.
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked just above.
                val fresh = result.getOrThrow()
                // Keep the locally stored wishlist when the API returned none
                val localFavs = sessionManager.getFavoriteSkins(user.id)
                val merged = fresh.copy(
                    favoriteSkins = fresh.favoriteSkins.ifEmpty { localFavs }
                )
                sessionManager.saveUser(merged)
                onUserUpdated(merged)
            }
            // This starts only after getMe has returned. A null user in the callback means nothing
            // is saved or reported.
            RiotSilentTokenRefresher.refresh(context, user.token) { latestUser ->
                if (latestUser != null) {
                    // Prefer the refreshed wishlist, then the current one, then local storage
                    val localFavs = sessionManager.getFavoriteSkins(user.id)
                    // For example, if the refreshed user has no favourites but the launch-time
                    // user has two, those two are kept. The list merged in the getMe step is not
                    // consulted here, because user is still the value captured when the effect
                    // started.
                    val merged = when {
                        latestUser.favoriteSkins.isNotEmpty() -> latestUser.favoriteSkins
                        user.favoriteSkins.isNotEmpty() -> user.favoriteSkins
                        else -> localFavs
                    }
                    val fresh = latestUser.copy(favoriteSkins = merged)
                    sessionManager.saveUser(fresh)
                    onUserUpdated(fresh)
                }
            }
        }
    }

    // rememberSaveable keeps the chosen sub-tab across configuration changes and saved-state
    // restoration. Index 0 opens on the daily shop.
    var tabIndex by rememberSaveable { mutableIntStateOf(0) }

    // The remember is keyed on the server value, so the counter resets whenever a new session
    // carries a different remaining-seconds figure. Negative values are clamped to zero, which
    // keeps the loop below from starting and shows 00:00:00.
    var skinSecondsLeft by remember(user.storefrontRemainingSeconds) {
        mutableLongStateOf(user.storefrontRemainingSeconds.toLong().coerceAtLeast(0L))
    }
    // This relaunches with the same key and decrements once per second until zero. The coroutine
    // is cancelled when the screen leaves composition, so on return the counter starts again from
    // the session's value.
    LaunchedEffect(user.storefrontRemainingSeconds) {
        skinSecondsLeft = user.storefrontRemainingSeconds.toLong().coerceAtLeast(0L)
        while (skinSecondsLeft > 0L) {
            delay(1000L)
            skinSecondsLeft -= 1L
        }
    }
    // Worked example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05. Hours
    // are not wrapped here, so 30 hours left reads 30:00:00.
    val skinHours = skinSecondsLeft / 3600L
    val skinMins = (skinSecondsLeft % 3600L) / 60L
    val skinSecs = skinSecondsLeft % 60L
    val skinTimestamp = String.format("%02d:%02d:%02d", skinHours, skinMins, skinSecs)

    var accSecondsLeft by remember(user.accessoryRemainingSeconds) {
        mutableLongStateOf(user.accessoryRemainingSeconds.toLong().coerceAtLeast(0L))
    }
    LaunchedEffect(user.accessoryRemainingSeconds) {
        accSecondsLeft = user.accessoryRemainingSeconds.toLong().coerceAtLeast(0L)
        while (accSecondsLeft > 0L) {
            delay(1000L)
            accSecondsLeft -= 1L
        }
    }
    val accHours = accSecondsLeft / 3600L
    val accMins = (accSecondsLeft % 3600L) / 60L
    val accSecs = accSecondsLeft % 60L
    // From one full day upward the accessory clock adds a day count and wraps hours by 24. For
    // example, 97265 seconds gives 1 day, 27 hours wrapped to 3, 1 minute and 5 seconds, shown as
    // 1d 03:01:05. Below 86400 seconds it uses the plain hh:mm:ss form.
    val accDays = accSecondsLeft / 86400L
    val accTimestamp = if (accDays > 0L) {
        String.format("%dd %02d:%02d:%02d", accDays, accHours % 24L, accMins, accSecs)
    } else {
        String.format("%02d:%02d:%02d", accHours, accMins, accSecs)
    }

    // The order of this list sets the tab indices used by the when below: 0 is the daily shop, 1
    // bundles, 2 night market and 3 accessories.
    val subTabs = listOf(L.subTabShop, L.subTabBundles, L.subTabNightMarket, L.subTabAccessories)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When an account is linked, the subtitle is built from riotGameName; otherwise it is the
        // generic shop subtitle. The trailing slot holds the settings button.
        ScreenHeader(
            L.headerShop,
            if (user.hasRiotLinked) "${user.riotGameName}'s Daily Store" else L.headerShopSub,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF080808))
                    .border(1.dp, Color(0xFF262626), RoundedCornerShape(12.dp))
                    .clickable { onOpenSettings() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Settings, contentDescription = "Settings", tint = C.soft, modifier = Modifier.size(22.dp))
            }
        }

        // Without a linked Riot account no tabs are built, and the empty state's action reuses
        // onOpenSettings.
        if (!user.hasRiotLinked) {
            UnlinkedRiotEmptyState(
                Icons.Outlined.ShoppingBag,
                L.emptyShopTitle,
                L.emptyShopDesc,
                onOpenSettings,
            )
        } else {
            Column(
                modifier = Modifier.padding(top = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The tab strip scrolls sideways so every label fits on narrow screens. Each tab
                // is a label over a 2 dp underline that is transparent unless that tab is
                // selected.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp),
                    horizontalArrangement = Arrangement.spacedBy(26.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    subTabs.forEachIndexed { index, label ->
                        val active = index == tabIndex
                        Column(
                            modifier = Modifier.clickable { tabIndex = index },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                label,
                                modifier = Modifier.padding(vertical = 12.dp),
                                color = if (active) C.Paper else Color(0xFF707070),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                            )
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(2.dp)
                                    .background(if (active) C.Paper else Color.Transparent),
                            )
                        }
                    }
                }
                HorizontalDivider(color = Color(0xFF1C1C1C))
            }

            // Any index above 2 falls to the accessories tab, which also receives the formatted
            // accessory clock and the user's kingdomCredits balance.
            when (tabIndex) {
                0 -> DailyShop(user, skinTimestamp, onUserUpdated)
                1 -> Bundles(user.storefrontBundles)
                2 -> NightMarketView()
                else -> AccessoriesShop(user.storefrontAccessories, accTimestamp, user.kingdomCredits)
            }
        }
    }
}

/**
 * Lists the session's storefrontOffers under a header showing the daily refresh clock, and lets
 * each card toggle that skin in the wishlist. A toggle builds a copied UserSession with the new
 * favourites list, saves it locally and reports it upward. Then, only when a token is present, it
 * calls BrilezoApi.toggleFavoriteSkin inside a coroutine tied to this composable.
 */
@Composable
private fun DailyShop(session: UserSession, skinTimestamp: String, onUserUpdated: (UserSession) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sessionManager = remember { SessionManager(context) }
    var favoritesVersion by remember { mutableIntStateOf(0) }

    val skins = session.storefrontOffers

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(L.dailyShopTitle, color = C.Paper, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(L.dailyShopDesc, color = Color(0xFF707070), fontSize = 12.5.sp)
                }
                Spacer(Modifier.width(12.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    MonoText(L.refreshesIn, fontSize = 10.5.sp)
                    Spacer(Modifier.height(3.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(C.Gold))
                        Spacer(Modifier.width(5.dp))
                        MonoText(skinTimestamp, color = C.Paper, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }

        // Wishlist membership is matched by skin name, not by object, so two offers with the same
        // name share one star state.
        items(skins) { skin ->
            val isFavorite = session.favoriteSkins.any { it.name == skin.name }
            SkinCard(skin, isFavorite) {
                // Removing drops every wishlist entry with this name, and adding appends the
                // StoreSkin as offered. Both are computed from the session this composition
                // received, so the star flips only after the caller passes in the updated session.
                val updated = if (isFavorite) {
                    session.favoriteSkins.filter { it.name != skin.name }
                } else {
                    session.favoriteSkins + skin
                }
                val updatedSession = session.copy(favoriteSkins = updated)
                favoritesVersion += 1
                // The local save and the caller update happen before the backend call in the same
                // coroutine. The local wishlist has therefore changed before the backend call
                // starts, whatever that call returns.
                scope.launch {
                    sessionManager.saveUser(updatedSession)
                    onUserUpdated(updatedSession)
                    // The backend keeps the wishlist too (Profile removes from it), so the toggle
                    // is sent there as well; without a token only the local list changes.
                    if (session.token.isNotEmpty()) BrilezoApi.toggleFavoriteSkin(session.token, skin)
                }
            }
        }
    }
}

/**
 * Draws one offer with its artwork, name, upper-cased weapon and price. A tier chip sits at the
 * top-left and a wishlist star at the top-right, overlaid with Modifier.align, which requires
 * Panel's content to be a BoxScope. Tapping the star only calls onToggleFavorite; the filled or
 * outlined look comes from isFavorite as passed in.
 */
@Composable
private fun SkinCard(skin: StoreSkin, isFavorite: Boolean, onToggleFavorite: () -> Unit) {
    Panel(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SkinImage(
                skin.icon,
                Modifier.fillMaxWidth().height(120.dp),
                skin.name,
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(skin.name, color = C.Paper, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(3.dp))
                    MonoText(skin.weapon.uppercase(Locale.ROOT), color = Color(0xFF888888), fontSize = 10.sp)
                }
                // Cost is grouped with the default locale's separator, and any comma is swapped
                // for a dot. For example, 1775 becomes 1.775 under an English locale; in locales
                // that group with another character the replace changes nothing.
                Price(String.format("%,d", skin.cost).replace(',', '.'))
            }
        }
        // The tier colour string is parsed twice, once for the chip colour and once for its 40%
        // alpha companion. An unparseable string gives the parseColor fallback for both.
        Chip(
            skin.tierName.uppercase(Locale.ROOT),
            parseColor(skin.tierColor),
            parseColor(skin.tierColor).copy(alpha = 0.4f),
            Modifier.align(Alignment.TopStart).padding(14.dp),
        )

        Icon(
            imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarOutline,
            contentDescription = "Wishlist",
            tint = if (isFavorite) C.Gold else Color(0xFF555555),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(12.dp)
                .size(24.dp)
                .clickable { onToggleFavorite() }
        )
    }
}

/**
 * Shows each StoreBundle as a card: a gradient banner in the tier colour, the tier chip, name,
 * item count and total price, then one BundleRow per item in list order.
 */
@Composable
private fun Bundles(list: List<StoreBundle>) {
    val context = LocalContext.current
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        items(list) { bundle ->
            Panel(Modifier.fillMaxWidth(), 0.dp) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(110.dp)
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(
                                        parseColor(bundle.tierColor),
                                        parseColor(bundle.tierColor).copy(alpha = 0.4f),
                                    ),
                                ),
                            ),
                    ) {
                        // Only the first item's icon is drawn over the banner. An empty bundle
                        // shows the gradient alone and reports 0 items.
                        bundle.items.firstOrNull()?.let { item ->
                            SkinImage(
                                item.icon,
                                Modifier
                                    .fillMaxWidth()
                                    .height(110.dp),
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Chip(
                                bundle.tierName.uppercase(Locale.ROOT),
                                parseColor(bundle.tierColor),
                                parseColor(bundle.tierColor).copy(alpha = 0.4f),
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(bundle.name, color = C.Paper, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(4.dp))
                            MonoText(bundle.items.size.toString() + " items", fontSize = 10.5.sp)
                        }
                        // The total uses the same dot-grouped formatting as single prices, at a
                        // larger size.
                        Price(String.format("%,d", bundle.totalPrice).replace(',', '.'), 16.sp)
                    }
                    Column(
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        bundle.items.forEach { item ->
                            BundleRow(item)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one bundle item as a bordered 72 by 52 dp thumbnail, its name and weapon, and a price
 * chosen by the rule below.
 */
@Composable
private fun BundleRow(item: BundleItem) {
    Panel(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkinImage(
                item.icon,
                Modifier
                    .size(width = 72.dp, height = 52.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, Color(0xFF333333), RoundedCornerShape(12.dp)),
            )
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(item.name, color = C.Paper, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                MonoText(item.weapon, color = Color(0xFF777777), fontSize = 11.sp)
            }
            // Melee items priced at 2500 or less are shown at the melee price
            val price = if (!(item.name.contains("knife", true) || item.name.contains("melee", true) || item.weapon.contains("knife", true) || item.weapon.contains("melee", true)) || item.cost > 2500) {
                // The else branch is taken when the name or weapon contains knife or melee,
                // ignoring case, and the cost is 2500 or less. For example, a weapon named Melee
                // costing 1775 is shown as 4350. The same item at 3550, or any other item at 875,
                // shows its own cost.
                item.cost
            } else {
                4350
            }
            // The chosen price, not item.cost, is formatted with dot grouping, so 4350 displays as
            // 4.350 under an English locale.
            Price(String.format("%,d", price).replace(',', '.'), 14.sp)
        }
    }
}

/**
 * Shows only the night market title in a centred panel; it reads no session data.
 */
@Composable
private fun NightMarketView() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Panel(Modifier.fillMaxWidth(), 20.dp) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(L.subTabNightMarket, color = C.Paper, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Lists accessory offers under a header showing the rotating clock and the user's credit balance.
 * When the list is empty, a single explanatory panel is shown instead of cards.
 */
@Composable
private fun AccessoriesShop(list: List<StoreAccessory>, timestamp: String, credits: Int) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(L.subTabAccessories, color = C.Paper, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text("Rotating daily selection", color = Color(0xFF707070), fontSize = 12.5.sp)
                    Spacer(Modifier.height(4.dp))
                    MonoText(timestamp, color = C.Paper, fontSize = 12.sp)
                }
                Spacer(Modifier.width(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painter = painterResource(com.brilezo.app.R.drawable.ic_kc),
                        contentDescription = "KC",
                        tint = Color.Unspecified,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    // The credit balance uses the same comma-to-dot grouping as prices, so 12500
                    // shows as 12.500 under an English locale.
                    MonoText(String.format("%,d", credits).replace(',', '.'), color = C.Paper, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (list.isEmpty()) {
            item {
                Panel(Modifier.fillMaxWidth(), 24.dp) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Spacer(Modifier.height(8.dp))
                        MonoText("NO ACCESSORIES IN STORE", color = Color(0xFF707070))
                        Spacer(Modifier.height(8.dp))
                        Text("Connect or refresh your Riot session, then open the store again.", color = Color(0xFF707070), fontSize = 13.sp)
                    }
                }
            }
        } else {
            items(list) { accessory ->
                AccessoryCard(accessory)
            }
        }
    }
}

/**
 * Draws one accessory with its image, name, upper-cased type and cost in KC, plus a type chip
 * overlaid at the top-left. The chip colour comes from the lower-cased type, so type matching
 * ignores case.
 */
@Composable
internal fun AccessoryCard(accessory: StoreAccessory) {
    // buddy and gun buddy share a colour, as do card and player card. Any type not listed here
    // after lower-casing gets the else colour.
    val typeColor = when (accessory.type.lowercase(Locale.ROOT)) {
        "card" -> Color(0xFFD1548D)
        "buddy" -> Color(0xFF5A9FE2)
        "spray" -> Color(0xFFEED855)
        "gun buddy" -> Color(0xFF5A9FE2)
        "player card" -> Color(0xFFD1548D)
        else -> Color(0xFF009587)
    }
    Panel(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(130.dp)
                    .background(Color(0xFF0C0C0C)),
                contentAlignment = Alignment.Center,
            ) {
                // Coil's AsyncImage loads the icon only when the string is non-empty; otherwise a
                // grey outlined star is drawn with no content description.
                if (accessory.icon.isNotEmpty()) {
                    AsyncImage(
                        model = accessory.icon,
                        contentDescription = accessory.name,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(12.dp),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit,
                    )
                } else {
                    Icon(Icons.Outlined.StarOutline, contentDescription = null, tint = Color(0xFF444444), modifier = Modifier.size(48.dp))
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(accessory.name, color = C.Paper, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(3.dp))
                    MonoText(accessory.type.uppercase(Locale.ROOT), color = Color(0xFF888888), fontSize = 10.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Image(
                        painterResource(com.brilezo.app.R.drawable.ic_kc),
                        "KC",
                        Modifier.size(16.dp)
                    )
                    // The cost is dot-grouped and suffixed with KC, next to the same KC drawable
                    // used in the header.
                    MonoText(String.format("%,d", accessory.cost).replace(',', '.') + " KC", color = C.Paper, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Chip(
            accessory.type.uppercase(Locale.ROOT),
            typeColor,
            typeColor.copy(alpha = 0.4f),
            Modifier.align(Alignment.TopStart).padding(14.dp),
        )
    }
}

/**
 * Turns a hex colour string, with or without a leading #, into a Compose Color. It is used for the
 * tier colours of skins and bundles.
 */
private fun parseColor(hex: String): Color {
    return try {
        val clean = hex.removePrefix("#")
        // The whole string is read as one base-16 number. Text that is not hexadecimal, or that
        // overflows a Long, throws here and lands in the catch.
        val r = clean.toLong(16)
        // Six digits are read as RGB and made fully opaque by OR-ing in 0xFF000000, so 1E90FF
        // becomes 0xFF1E90FF. Any other length goes to Color(Long) unchanged, which reads an
        // eight-digit value as AARRGGBB.
        if (clean.length == 6) Color(0xFF000000L or r) else Color(r)
    } catch (e: Exception) {
        // Every parse failure returns this single fixed colour, so chips and banners still draw.
        Color(0xFFFF7AB0)
    }
}
