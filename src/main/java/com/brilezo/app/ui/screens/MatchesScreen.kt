/*
 * Shows the Matches tab from the match history stored in the session and a live-match lookup
 * fetched from the backend. On open, MatchesScreen refreshes the session once through getMe, saves
 * it and passes it up through onUserUpdated, so the history redraws from the new user.matchesList.
 * A tapped history card goes into selectedMatch; the screen-level MatchDetailDialog reads it and
 * clears it on dismiss. The live view keeps three states of its own (refreshing, data, error),
 * which refreshLiveMatch fills from a launched coroutine and which the header banner and idle
 * state read.
 */
package com.brilezo.app.ui.screens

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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.LiveMatch
import com.brilezo.app.data.MatchPlayer
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.EmptyState
import com.brilezo.app.ui.L
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.ScreenHeader
import com.brilezo.app.ui.SecondaryButton
import com.brilezo.app.ui.UnlinkedRiotEmptyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Matches tab: the match history of the linked Riot account (user.matchesList) with a detail
 * dialog per match, and the live match scout that asks the backend for the running match. Without
 * a linked Riot account it shows the empty state, whose button opens Settings.
 */
@Composable
fun MatchesScreen(
    user: UserSession,
    onOpenSettings: () -> Unit,
    onUserUpdated: (UserSession) -> Unit = {},
) {
    val context = LocalContext.current
    // Remembered, so one SessionManager serves every recomposition of this screen.
    val sessionManager = remember { SessionManager(context) }
    // Saveable, so the chosen sub-tab survives recreation; selectedMatch below uses plain remember
    // and is lost then.
    var tabIndex by rememberSaveable { mutableIntStateOf(0) }
    val selectedMatch = remember { mutableStateOf<LiveMatch?>(null) }

    // Refresh the match history once when the screen opens, keeping the locally stored wishlist
    // when the backend returns none (as the Shop tab does).
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, not when user
        // changes later; an unlinked account or an empty token skips the request.
        if (user.hasRiotLinked && user.token.isNotEmpty()) {
            // Only a success is handled; on failure the screen keeps showing the user it was
            // given.
            BrilezoApi.getMe(user.token, true).onSuccess { fresh ->
                val merged = fresh.copy(favoriteSkins = fresh.favoriteSkins.ifEmpty { sessionManager.getFavoriteSkins(user.id) })
                // Saved before the callback, so the stored session already matches what the parent
                // receives.
                sessionManager.saveUser(merged)
                onUserUpdated(merged)
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The subtitle is the Riot ID built as gameName#tagLine when an account is linked,
        // otherwise the generic subtitle.
        ScreenHeader(
            L.headerMatches,
            if (user.hasRiotLinked) "${user.riotGameName}#${user.riotTagLine}" else L.headerMatchesSub,
        ) {
            // Tapping anywhere in this 40dp box opens Settings.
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

        // Without a linked account neither the tabs nor the dialog trigger are shown, only the
        // empty state.
        if (!user.hasRiotLinked) {
            UnlinkedRiotEmptyState(
                Icons.Outlined.SportsEsports,
                L.emptyMatchesTitle,
                L.emptyMatchesDesc,
                onOpenSettings,
            )
        } else {
            Row(
                // Scrolls sideways like the Shop tabs, so each tab is as wide as its label.
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(start = 22.dp, end = 22.dp, top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(26.dp),
            ) {
                // The position in this list is the tab index: 0 is history and 1 is live.
                listOf(L.subTabHistory, L.subTabLive).forEachIndexed { index, label ->
                    val active = index == tabIndex
                    Column(modifier = Modifier.clickable { tabIndex = index }) {
                        Text(
                            label,
                            modifier = Modifier.padding(vertical = 12.dp),
                            color = if (active) C.Paper else Color(0xFF707070),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        // The underline takes up 2dp on every tab and is transparent on inactive
                        // ones, so switching tabs does not change the row's height.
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

            // Switching to history removes LiveMatchScoutView from composition, so its states are
            // dropped and each return to the live tab starts a new fetch.
            if (tabIndex == 0) {
                MatchHistory(user.matchesList, selectedMatch)
            } else {
                LiveMatchScoutView(user)
            }
        }
    }

    // Copied to a local so it can be smart-cast; the dialog sits outside the Column and can only
    // open from the history list.
    val match = selectedMatch.value
    if (match != null) {
        MatchDetailDialog(match) { selectedMatch.value = null }
    }
}

@Composable
private fun MatchHistory(matches: List<LiveMatch>, selectedMatch: MutableState<LiveMatch?>) {
    // An empty history shows the empty state with count "0" and returns before any list is built.
    if (matches.isEmpty()) {
        Box(Modifier.fillMaxWidth().padding(22.dp)) {
            EmptyState("Belum ada riwayat match.", "0")
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each row comes from a MatchesItemContent object called with the item scope and the
        // index; it is given selectedMatch, the state the detail dialog reads.
        items(count = matches.size, contentType = MatchesContentTypeAt(MatchesNullContentType, matches)) { index ->
            MatchesItemContent(matches, selectedMatch)(this, index)
        }
    }
}

/**
 * One match of the history: result bar, agent, map, mode and time, KDA, score and RR change. The
 * whole card is one click target.
 */
@Composable
internal fun MatchCardRiotMobile(match: LiveMatch, onClick: () -> Unit) {
    // The result colour is shared by the side bar, the VICTORY/DEFEAT label and the RR change.
    val resultColor = if (match.won) C.green else C.red
    Panel(Modifier.fillMaxWidth().clickable { onClick() }) {
        // The splash is drawn only for a non-empty URL and faintly (alpha 0.22); matchParentSize
        // sizes it to the card the Row defines, so the image never sets the card's height.
        if (match.mapSplash.isNotEmpty()) {
            AsyncImage(
                model = match.mapSplash,
                contentDescription = match.mapName,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.22f,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.width(4.dp).height(52.dp).clip(RoundedCornerShape(2.dp)).background(resultColor))
            AgentIcon(match.agentIcon, match.agentName, 48)
            // The weight makes the text column take the leftover width, which pushes the result
            // column to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(match.mapName, color = C.Paper, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Spacer(Modifier.height(2.dp))
                MonoText("${match.mode} • ${match.timeAgo}", fontSize = 10.5.sp)
                Spacer(Modifier.height(2.dp))
                MonoText("${match.agentName} • ${match.kda}", color = C.soft, fontSize = 11.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(if (match.won) "VICTORY" else "DEFEAT", color = resultColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(match.score, color = C.Paper, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                MonoText(match.rrChange, color = resultColor, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun AgentIcon(url: String, name: String, sizeDp: Int) {
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF141416)),
        contentAlignment = Alignment.Center,
    ) {
        if (url.isNotEmpty()) {
            AsyncImage(model = url, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // Without an icon URL the fallback is the first two letters of the name in upper case,
            // e.g. "Sova" gives "SO"; an empty name shows nothing.
            Text(name.take(2).uppercase(), color = C.soft, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A match's detail in a dialog: map, result and stats, then both teams' players with their KDA.
 */
@Composable
private fun MatchDetailDialog(match: LiveMatch, onDismiss: () -> Unit) {
    val resultColor = if (match.won) C.green else C.red
    // Turning off the platform width lets the dialog span the screen less 16dp padding, up to 92%
    // of its height.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF0C0E12))
                .border(1.dp, Color(0xFF282F3B), RoundedCornerShape(20.dp))
                .verticalScroll(rememberScrollState()),
        ) {
            Box(Modifier.fillMaxWidth().height(150.dp)) {
                if (match.mapSplash.isNotEmpty()) {
                    AsyncImage(model = match.mapSplash, contentDescription = match.mapName, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                // The gradient runs from a light black wash to nearly the dialog's own background,
                // darkening the lower part of the splash where the title sits.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0x33000000), Color(0xF20C0E12)))))
                Column(Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Chip(if (match.won) "VICTORY" else "DEFEAT", resultColor, resultColor.copy(alpha = 0.5f))
                    Spacer(Modifier.height(6.dp))
                    Text(match.mapName, color = C.Paper, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // Blank parts are dropped before joining, so there is no stray separator; mode
                    // "Competitive", blank date and duration "32m" give "Competitive • 32m".
                    MonoText(
                        listOf(match.mode, match.gameDate, match.gameDuration).filter { it.isNotBlank() }.joinToString(" • "),
                        color = C.soft,
                        fontSize = 11.sp,
                    )
                }
            }
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Four equal-width stat columns; acs is converted from a number, and each
                    // value is cut to one line.
                    listOf("SCORE" to match.score, "KDA" to match.kda, "ACS" to match.acs.toString(), "RR" to match.rrChange).forEach { (label, value) ->
                        Column(Modifier.weight(1f)) {
                            MonoText(label, fontSize = 10.sp)
                            Text(value, color = C.Paper, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        }
                    }
                }
                MonoText(match.stats, color = C.soft, fontSize = 11.sp)
                // The player counts are the list sizes, so an empty team shows "0 PLAYERS" and no
                // rows.
                TeamSectionHeader("ALLY TEAM", match.myTeam.size, Color(0xFF00E5FF))
                match.myTeam.forEach { MatchPlayerRow(it) }
                TeamSectionHeader("ENEMY TEAM", match.enemyTeam.size, C.red)
                match.enemyTeam.forEach { MatchPlayerRow(it) }
                Spacer(Modifier.height(8.dp))
                // The close button calls the same onDismiss as a tap outside the dialog, clearing
                // selectedMatch.
                SecondaryButton(text = "Tutup", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
private fun MatchPlayerRow(player: MatchPlayer) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (player.isMe) Color(0xFF1B1F2A) else Color(0xFF12141A))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AgentIcon(player.agentIcon, player.agentName, 34)
        Column(Modifier.weight(1f)) {
            Text(player.name, color = C.Paper, fontSize = 13.sp, fontWeight = if (player.isMe) FontWeight.Bold else FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            MonoText("${player.agentName} • ${player.tierName}", fontSize = 10.sp)
        }
        // The MVP chip is drawn only when the backend sent a non-empty badge.
        if (player.mvpBadge.isNotEmpty()) {
            Chip(player.mvpBadge, C.gold, C.gold.copy(alpha = 0.4f))
        }
        Column(horizontalAlignment = Alignment.End) {
            MonoText("${player.kills} / ${player.deaths} / ${player.assists}", color = C.Paper, fontSize = 11.sp)
            MonoText("${player.score}", fontSize = 10.sp)
        }
    }
}

/**
 * The live match scout. The backend is asked once when the view opens, and again through the
 * header's refresh button or the idle state's scan button.
 */
@Composable
private fun LiveMatchScoutView(user: UserSession) {
    // This scope belongs to this composition, so leaving the live tab cancels a refresh that is
    // still running.
    val coroutineScope = rememberCoroutineScope()
    val isRefreshing = remember { mutableStateOf(false) }
    val liveData = remember { mutableStateOf<BrilezoApi.LiveMatchData?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Only starts the first request in coroutineScope and returns at once; the result arrives
    // through the three states.
    LaunchedEffect(Unit) {
        refreshLiveMatch(user, coroutineScope, isRefreshing, liveData, errorMessage)
    }

    val currentMatch = liveData.value
    // The idle view covers both "nothing loaded yet" and "loaded but not in a match"; a failure
    // before any data keeps liveData null, so the idle view shows the error.
    if (currentMatch == null || !currentMatch.inMatch) {
        LiveMatchIdleState(currentMatch, isRefreshing.value, errorMessage.value) {
            refreshLiveMatch(user, coroutineScope, isRefreshing, liveData, errorMessage)
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header item gets the scope and all three states, the same inputs that
        // refreshLiveMatch takes.
        item { LiveMatchHeaderItem(currentMatch, user, coroutineScope, isRefreshing, liveData, errorMessage)(this) }
        // This row appears only when a refresh fails while a match is already shown, and it stays
        // until a later success clears it.
        errorMessage.value?.let { message ->
            item { MonoText(message, color = C.red, fontSize = 11.sp) }
        }
        item { LiveMatchAllyHeaderItem(currentMatch)(this) }
        items(count = currentMatch.myTeam.size, contentType = LiveMatchAllyItemTypeAt(LiveMatchNullType, currentMatch.myTeam)) { index ->
            LiveMatchAllyPlayerItem(currentMatch.myTeam)(this, index)
        }
        item { LiveMatchEnemyHeaderItem(currentMatch)(this) }
        // When the backend hides the enemy team, one placeholder line replaces its rows while the
        // header still shows the count.
        if (currentMatch.enemyTeamHidden) {
            item { MonoText("Tim musuh belum terlihat.", fontSize = 11.sp) }
        } else {
            items(count = currentMatch.enemyTeam.size, contentType = LiveMatchEnemyItemTypeAt(LiveMatchNullType, currentMatch.enemyTeam)) { index ->
                LiveMatchEnemyPlayerItem(currentMatch.enemyTeam)(this, index)
            }
        }
    }
}

/**
 * Asks the backend for the live match of the user's Riot account. A success replaces the shown
 * match and clears the error; a failure keeps the shown match and sets the error text.
 */
internal fun refreshLiveMatch(
    user: UserSession,
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    liveData: MutableState<BrilezoApi.LiveMatchData?>,
    errorMessage: MutableState<String?>,
) {
    // Returns as soon as the coroutine is launched; nothing here stops a second call, so the
    // banner and idle buttons disable themselves while their refreshing flag is set.
    scope.launch {
        // Set before the request and cleared after it, on both success and failure, so the spinner
        // covers exactly one request.
        isRefreshing.value = true
        BrilezoApi.getLiveMatch(user.token)
            .onSuccess {
                liveData.value = it
                errorMessage.value = null
            }
            .onFailure { errorMessage.value = it.message }
        isRefreshing.value = false
    }
}

/**
 * The top of the live view: map splash, match state, map, mode and server, and the refresh
 * button, which shows a spinner while a refresh runs.
 */
@Composable
internal fun LiveMatchHeaderBanner(match: BrilezoApi.LiveMatchData, refreshing: Boolean, onRefresh: () -> Unit) {
    Panel(Modifier.fillMaxWidth()) {
        if (match.mapSplash.isNotEmpty()) {
            AsyncImage(
                model = match.mapSplash,
                contentDescription = match.mapName,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.3f,
            )
        }
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The backend's state label is shown upper-cased in a green chip.
                Chip(match.stateLabel.uppercase(), C.green, C.green.copy(alpha = 0.4f))
                // Clicks are ignored while a refresh runs, and the spinner replaces the icon.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF080808))
                        .border(1.dp, Color(0xFF262626), RoundedCornerShape(10.dp))
                        .clickable(enabled = !refreshing) { onRefresh() },
                    contentAlignment = Alignment.Center,
                ) {
                    if (refreshing) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Outlined.Refresh, contentDescription = "Refresh", tint = C.soft, modifier = Modifier.size(20.dp))
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // A map name the backend leaves empty is shown as "Unknown Map".
            Text(match.mapName.ifEmpty { "Unknown Map" }, color = C.Paper, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Blank mode or server values are dropped, so a lone value shows without a separator.
            MonoText(listOf(match.modeName, match.serverPod).filter { it.isNotBlank() }.joinToString(" • "), color = C.soft, fontSize = 11.sp)
            // The sync line appears only when the backend sent a time.
            if (match.syncedAt.isNotBlank()) {
                MonoText("Sync ${match.syncedAt}", fontSize = 10.sp)
            }
        }
    }
}

/**
 * A team's title line: a colour bar, the title in the team colour and the player count.
 */
@Composable
internal fun TeamSectionHeader(title: String, count: Int, color: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(3.dp).height(14.dp).background(color))
        MonoText(title, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp)
        // The weighted spacer pushes the player count to the right end.
        Spacer(Modifier.weight(1f))
        MonoText("$count PLAYERS", fontSize = 10.sp)
    }
}

/**
 * One player of the live match: agent, Riot ID (the backend's name for incognito players),
 * agent role and level, current rank with RR and peak rank. Allies are framed in cyan, enemies in
 * red.
 */
@Composable
internal fun LivePlayerCard(player: BrilezoApi.LiveMatchPlayer, isAlly: Boolean) {
    val accent = if (isAlly) Color(0xFF00E5FF) else C.red
    // The Riot ID is shown as gameName#tagLine only for players who are not incognito and have a
    // non-blank game name; otherwise the backend's name is used as is.
    val shownName = if (!player.incognito && player.gameName.isNotBlank()) "${player.gameName}#${player.tagLine}" else player.name
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (player.isMe) Color(0xFF1B1F2A) else Color(0xFF101216))
            .border(1.dp, accent.copy(alpha = if (player.isMe) 0.8f else 0.3f), RoundedCornerShape(14.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AgentIcon(player.agentIcon, player.agentName, 44)
        Column(Modifier.weight(1f)) {
            Text(shownName, color = C.Paper, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            MonoText("${player.agentName} • ${player.agentRole} • Lv ${player.accountLevel}", fontSize = 10.5.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The rank icon is loaded only for a non-empty URL; the rank name is shown either
                // way.
                if (player.currentTierIcon.isNotEmpty()) {
                    AsyncImage(model = player.currentTierIcon, contentDescription = player.currentTierName, modifier = Modifier.size(20.dp))
                }
                Text(player.currentTierName, color = C.Paper, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            MonoText("${player.rr} RR • Peak ${player.peakTierName}", fontSize = 10.sp)
        }
    }
}

/**
 * Shown while no live match is known: the backend's state and message (or the last error) and
 * the scan button, whose content shows a spinner while a scan runs.
 */
@Composable
private fun LiveMatchIdleState(
    match: BrilezoApi.LiveMatchData?,
    isLoading: Boolean,
    error: String?,
    onScan: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(22.dp), contentAlignment = Alignment.Center) {
        Panel(Modifier.fillMaxWidth(), 20.dp) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Outlined.SportsEsports, contentDescription = null, tint = Color(0xFF555562), modifier = Modifier.size(44.dp))
                Spacer(Modifier.height(10.dp))
                // Before any response there is no match, so the title falls back to the default
                // text; after a response it is the backend's state label.
                Text(match?.stateLabel ?: "Tidak Ada Match Aktif", color = C.Paper, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(6.dp))
                // The last error comes first, then the backend's message (ifBlank turns a blank
                // one into null so the chain moves on), then the default prompt.
                Text(
                    error ?: match?.message?.ifBlank { null } ?: "Mulai match di Valorant, lalu pindai untuk melihat tim kawan dan lawan.",
                    color = Color(0xFF8A8A93),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                // The button is disabled while a scan runs, which keeps one tap from starting
                // overlapping requests.
                Button(
                    onClick = onScan,
                    enabled = !isLoading,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = C.red, contentColor = Color.White),
                ) {
                    // The label comes from a LiveMatchIdleButtonContent object built with the
                    // loading flag and called with the button's RowScope.
                    LiveMatchIdleButtonContent(isLoading)(this)
                }
            }
        }
    }
}
